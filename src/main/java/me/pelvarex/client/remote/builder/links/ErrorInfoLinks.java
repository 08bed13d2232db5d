/*
 * Declares the error upload link under the component name resource. ResourceLinks uses the same
 * name, so both resolve against the same endpoint.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("resource")
public interface ErrorInfoLinks {

    @LinkMapping("/errors/upload")
    public UrlBuilder upload();
}
