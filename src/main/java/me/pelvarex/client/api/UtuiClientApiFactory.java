/*
 * Finds and builds client API instances by client type. When the class loads, each factory found
 * by ServiceLoader is stored under its getClientType() and given one shared UtuiApiSelector.
 * getClient looks up the factory for the config's type, creates a client and registers it in that
 * selector.
 */
package me.pelvarex.client.api;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Logger;

/**
 * ClientApiFactory created the client api instance
 */
public abstract class UtuiClientApiFactory {

    private static final Logger LOG = Logger.getLogger(UtuiClientApiFactory.class.getName());
    private static Map<String, UtuiClientApiFactory> loadedFactory = new HashMap<String, UtuiClientApiFactory>();
    private UtuiApiSelector apiSelector;

    static {
        UtuiApiSelector apiSelector = new UtuiApiSelector();
        // Factories reporting the same client type overwrite each other, and only the last one
        // loaded is kept.
        for (UtuiClientApiFactory factory : ServiceLoader.load(UtuiClientApiFactory.class)) {
            factory.apiSelector = apiSelector;
            loadedFactory.put(factory.getClientType(), factory);
        }
    }

    protected abstract String getClientType();

    protected abstract UtuiClientApi newClient(ClientApiConfig config, UtuiApiCallback callback);

    protected static UtuiClientApiFactory findClientApiFactory(String clientType) {
        return loadedFactory.get(clientType);
    }

    public static UtuiClientApi getClient(ClientApiConfig config, UtuiApiCallback callback) {
        if (config == null) {
            throw new IllegalArgumentException("api config requires not null");
        }
        String clientType = config.getClientType();
        LOG.config("Create client by type: " + clientType);
        UtuiClientApiFactory factory = findClientApiFactory(clientType);
        if (factory == null) {
            throw new IllegalArgumentException("No client factory found for type: " + clientType);
        }
        UtuiClientApi client = factory.newClient(config, callback);
        // The selector is shared by all factories, so each call makes it serve this newest client
        // and drop the previous one.
        factory.apiSelector.registerApi(client);
        return client;
    }

    protected UtuiApiSelector getApiSelector() {
        return apiSelector;
    }
}
