/*
 * Turns a response body string into a value of type T.
 */
package me.pelvarex.client.remote.http;

import me.pelvarex.client.api.error.UtuiApiDataException;

public interface HttpResponseDecoder<T> {
    T decode(String jsonData) throws UtuiApiDataException;
}
