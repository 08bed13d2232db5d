package me.pelvarex.client.remote.http;

/**
 * Http request result handler, to get the response value.
 *
 */
public interface HttpResult<T> {
    /**
     * Get the response value.
     *
     * @return response value
     */
    T get();
}
