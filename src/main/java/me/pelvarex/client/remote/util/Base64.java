package me.pelvarex.client.remote.util;

/**
 * Base64 with the java.util.Base64 call shape, encoding through android.util.Base64: Android has
 * java.util.Base64 only from API 26.
 */
public class Base64 {

    public static Encoder getEncoder() {
        return new Encoder();
    }

    public static class Encoder {

        public String encodeToString(byte[] src) {
            // NO_WRAP keeps the output on one line, as java.util.Base64's basic encoder does.
            return android.util.Base64.encodeToString(src, android.util.Base64.NO_WRAP);
        }
    }
}
