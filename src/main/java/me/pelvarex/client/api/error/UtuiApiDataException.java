/*
 * Unchecked exception for data validation failures. It is a subtype of UtuiApiException, and each
 * constructor passes its message and cause straight up.
 */
package me.pelvarex.client.api.error;

/**
 * api 数据验证异常。
 *
 */
public class UtuiApiDataException extends UtuiApiException {

    public UtuiApiDataException() {
    }

    public UtuiApiDataException(String message) {
        super(message);
    }

    public UtuiApiDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public UtuiApiDataException(Throwable cause) {
        super(cause);
    }
}
