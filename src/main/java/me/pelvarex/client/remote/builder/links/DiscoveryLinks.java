/*
 * Declares the discovery link with an optional channel. It has no LinkApiComponent annotation, so
 * it can only be built through UtuiLinks.createApiComponent with an explicit base URL.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

public interface DiscoveryLinks {

    @LinkMapping("/discovery")
    public UrlBuilder discovery(@LinkParameter(required = false, value = "channel") String channel);
}
