/*
 * Hooks that may throw UtuiApiException for data errors, discovery redirect loops and unexpected
 * errors.
 */
package me.pelvarex.client.api.error;

/**
 * api 错误处理器
 */
public interface UtuiApiErrorHandler {

    void convertDataError(UtuiApiDataException dataException) throws UtuiApiException;


    void discoveryManyRedirect() throws UtuiApiException;

    void reportUnexpectedError(String message) throws UtuiApiException;
}
