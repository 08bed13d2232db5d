/*
 * Holds the error and message strings of a server error reply; both stay null until set.
 */
package me.pelvarex.client.api.model;

/**
 * 服务器返回的错误。
 */
public class Error {

    private String error;
    private String message;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
