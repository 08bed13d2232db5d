/*
 * Unchecked subtype of UtuiApiException. One constructor attaches both an Error model and a
 * message, and the others forward message and cause.
 */
package me.pelvarex.client.api.error;

/**
 * 发送或者接收数据时失败，原因是客户端出现异常。
 *
 */
public class UtuiApiIOException extends UtuiApiException {

    public UtuiApiIOException() {
    }

    public UtuiApiIOException(me.pelvarex.client.api.model.Error error, String message) {
        super(message);
        // The parent has no constructor that takes both an Error and a message, so the error is
        // set after super(message).
        this.setError(error);
    }

    public UtuiApiIOException(String message) {
        super(message);
    }

    public UtuiApiIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public UtuiApiIOException(Throwable cause) {
        super(cause);
    }
}
