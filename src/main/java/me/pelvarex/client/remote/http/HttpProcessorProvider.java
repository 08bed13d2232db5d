/*
 * Supplies the HttpProcessor that callers send their requests through.
 */
package me.pelvarex.client.remote.http;

public interface HttpProcessorProvider {
    HttpProcessor processor();
}
