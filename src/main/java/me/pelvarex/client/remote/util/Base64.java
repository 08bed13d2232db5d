package me.pelvarex.client.remote.util;

/**
 * Base64 with the java.util.Base64 call shape.
 */
public class Base64 {

    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }
}
