/*
 * Uploads error information: upload posts a stream under a file name to the link from
 * ErrorInfoLinks and returns the reply body as a string.
 */
package me.pelvarex.client.remote.builder;

import java.io.InputStream;

import me.pelvarex.client.api.builder.ErrorInfoApi;
import me.pelvarex.client.remote.builder.links.ErrorInfoLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteErrorInfoApi extends RemoteApiSupport  implements ErrorInfoApi {

    private ErrorInfoLinks links;

    /**
     * Creates the links from the API info on first call and reuses them afterwards.
     */
    public ErrorInfoLinks getLinks() {
        if(links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), ErrorInfoLinks.class);
        }
        return links;
    }

    @Override
    public String upload(InputStream in, String fileName) {
        String url = getLinks().upload().toString();
        HttpResult<String> result = getHttpProvider().processor().httpPost(url, DecoderBuilder.asResourceString(), in, fileName);
        return result.get();
    }
}
