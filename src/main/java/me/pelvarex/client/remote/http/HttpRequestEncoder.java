package me.pelvarex.client.remote.http;

import me.pelvarex.client.api.error.UtuiApiDataException;

/**
 * Transform an object to string presented data.
 *
 */
public interface HttpRequestEncoder<T> {

    /**
     * Encode the object to string presented data.
     *
     * @param t the object to encode
     * @return string presented data
     * @throws UtuiApiDataException
     */
    String encode(T t) throws UtuiApiDataException;
}
