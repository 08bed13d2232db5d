package me.pelvarex.client.api.builder;

import java.io.InputStream;

/**
 * Error info api builder used in
 * {@link UtuiClientApi.errorInfoApi()}
 */
public interface ErrorInfoApi {

    /**
     * Name is the file name sent with the stream; returns a string result.
     */
    public String upload(InputStream inputStream, String name);

}
