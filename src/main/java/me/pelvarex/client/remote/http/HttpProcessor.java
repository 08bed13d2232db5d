/*
 * Defines the HTTP layer used by callers. A session value and an expiry handler are set on the
 * processor first. Then GET, POST, PUT, DELETE and a stream upload each send to a URL, encode any
 * body with the given encoder, and return the decoded response as an HttpResult.
 */
package me.pelvarex.client.remote.http;

import java.io.InputStream;

public interface HttpProcessor {

    void setSessionExpireHandler(ApiSessionExpireHandler sessionExpireHandler);

    /**
     * Store the session
     *
     * @param session the session value
     */
    void storeSession(String session);

    void clearSession();

    <T> HttpResult<T> httpGet(String url, HttpResponseDecoder<T> responseDecoder);

    <T, R> HttpResult<R> httpPost(String url, T data, HttpRequestEncoder<T> requestEncoder, HttpResponseDecoder<R> responseDecoder);

    <T, R> HttpResult<R> httpPut(String url, T data, HttpRequestEncoder<T> requestEncoder, HttpResponseDecoder<R> responseDecoder);

    <T> HttpResult<T> httpDelete(String url, HttpResponseDecoder<T> responseDecoder);

    <T> HttpResult<T> httpPost(String url, HttpResponseDecoder<T> responseDecoder, InputStream in, String fileName);

}
