/*
 * Unchecked base exception for this client. Besides a message and cause, it can carry an Error
 * model from the service, set through its constructor or setter.
 */
package me.pelvarex.client.api.error;

/**
 * utui api 异常。
 *
 */
public class UtuiApiException extends RuntimeException {

    /**
     * Stays null unless the Error constructor or setError supplies it.
     */
    private me.pelvarex.client.api.model.Error error;

    public UtuiApiException() {
    }

    public UtuiApiException(me.pelvarex.client.api.model.Error error) {
        this.error = error;
    }

    public me.pelvarex.client.api.model.Error getError() {
        return error;
    }

    public void setError(me.pelvarex.client.api.model.Error error) {
        this.error = error;
    }

    public UtuiApiException(String message) {
        super(message);
    }

    public UtuiApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public UtuiApiException(Throwable cause) {
        super(cause);
    }
}
