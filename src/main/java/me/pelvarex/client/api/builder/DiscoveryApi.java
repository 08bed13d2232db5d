/*
 * Runs API discovery, with or without an access token, and returns a UtuiApiInfo.
 */
package me.pelvarex.client.api.builder;

import me.pelvarex.client.api.UtuiApiInfo;

public interface DiscoveryApi {
    /**
     * API discovery
     *
     * @return               discovery result
     */
    public UtuiApiInfo discovery();

    public UtuiApiInfo discovery(String accessToken);
}
