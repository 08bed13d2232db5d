/*
 * Declares resource links under the component name resource. ErrorInfoLinks shares that name and
 * so the same endpoint.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("resource")
public interface ResourceLinks {


    /**
     * Both ids fill path placeholders, with userId first and resourceId second.
     */
    @LinkMapping("/{userId}/{resourceId}")
    public UrlBuilder uploadResource(@LinkParameter(type = "path", value = "userId") String userId,
                                     @LinkParameter(type = "path", value = "resourceId") String resourceId);

    @LinkMapping("/addResource")
    public UrlBuilder addResource(@LinkParameter(value = "u") String userId);

}
