/*
 * Unchecked subtype of UtuiApiException for security failures. Its constructors forward message
 * and cause unchanged and set no Error model.
 */
package me.pelvarex.client.api.error;

/**
 * api 安全性异常。
 *
 */
public class UtuiApiSecurityException extends UtuiApiException {

    public UtuiApiSecurityException() {
    }

    public UtuiApiSecurityException(String message) {
        super(message);
    }

    public UtuiApiSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public UtuiApiSecurityException(Throwable cause) {
        super(cause);
    }
}
