package me.pelvarex.client.api.builder;

import java.io.InputStream;

import me.pelvarex.client.api.model.Resource;

/**
 * Resource api builder used in
 * {@link UtuiClientApi.resourceApi()}
 */
public interface ResourceApi {

    /**
     * add resource (allow uploading resume)
     *
     * @return Resource added
     */
    public Resource addResource(Resource resource);

    /**
     * directly upload resource stream
     *
     * @return Resource added
     */
    public Resource uploadResource(Resource resource, InputStream inputStream, String name);
}
