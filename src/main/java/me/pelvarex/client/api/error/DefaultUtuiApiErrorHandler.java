/*
 * Error handler that turns every reported problem into a thrown exception, so none of its
 * callbacks returns normally.
 */
package me.pelvarex.client.api.error;

/**
 * 默认错误处理器, 所有错误都抛出 UtuiApiException。
 */
public class DefaultUtuiApiErrorHandler implements UtuiApiErrorHandler {

    public static UtuiApiErrorHandler create() {
        return new DefaultUtuiApiErrorHandler();
    }

    @Override
    public void convertDataError(UtuiApiDataException dataException) throws UtuiApiException {
        // Rethrows the given exception itself, keeping its own type and message.
        throw dataException;
    }

    @Override
    public void discoveryManyRedirect() throws UtuiApiException {
        throw new UtuiApiException("Too many redirects in discovery");
    }

    @Override
    public void reportUnexpectedError(String message) throws UtuiApiException {
        throw new UtuiApiException(message);
    }
}
