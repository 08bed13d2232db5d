/*
 * Factory that creates RemoteClient instances, giving each one the factory's API selector along
 * with its config and callback, and reports its client type as "remote".
 */
package me.pelvarex.client.remote;

import me.pelvarex.client.api.ClientApiConfig;
import me.pelvarex.client.api.UtuiApiCallback;
import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.UtuiClientApiFactory;

/**
 * 远程客户端工厂。
 *
 */
public class RemoteClientFactory extends UtuiClientApiFactory {

    @Override
    protected UtuiClientApi newClient(ClientApiConfig apiConfig, UtuiApiCallback apiCallback) {
        return new RemoteClient(apiConfig, getApiSelector(), apiCallback);
    }

    @Override
    protected String getClientType() {
        return "remote";
    }

}
