/*
 * Creates and uploads resources for the current user over HTTP. addResource posts the metadata and
 * returns the decoded Resource. uploadResource calls addResource first, then posts the file
 * content to a URL built from the new resource's id.
 */
package me.pelvarex.client.remote.builder;

import java.io.InputStream;

import me.pelvarex.client.api.builder.ResourceApi;
import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.remote.builder.links.ResourceLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.builder.transform.EncoderBuilder;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteResourceApi extends RemoteApiSupport implements ResourceApi {

    private ResourceLinks links;

    /**
     * Built from getApiInfo() on first use and cached; this getter is public.
     */
    public ResourceLinks getLinks() {
        if (links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), ResourceLinks.class);
        }
        return links;
    }

    @Override
    public Resource addResource(Resource data) {
        String url = getLinks().addResource(getUserId()).toString();
        HttpResult<Resource> result = getHttpProvider().processor()
                .httpPost(url, data, EncoderBuilder.type(Resource.class).build(),
                        DecoderBuilder.type(Resource.class).build());
        return result.get();
    }

    @Override
    public Resource uploadResource(Resource data, InputStream in, String fileName) {
        // The metadata has to be created first, because the upload URL needs the resource id
        // returned by addResource.
        Resource resource = api(this).addResource(data);
        String url = getLinks().uploadResource(getUserId(), resource.getResourceId()).toString();
        HttpResult<Resource> result = getHttpProvider().processor()
                .httpPost(url, DecoderBuilder.type(Resource.class).build(), in, fileName);
        return result.get();
    }

}
