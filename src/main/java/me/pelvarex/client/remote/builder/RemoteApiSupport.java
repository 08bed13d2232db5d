/*
 * Base for the remote API classes: holds the HTTP provider, API info, config, API selector and
 * error handler, each injected through a setter and read by subclasses when they build and send
 * requests. No setter checks its argument, so each collaborator a subclass uses must be set before
 * that subclass makes its first call. The api methods hand lookups to the selector, letting
 * subclasses reach sibling APIs, or themselves, through it.
 */
package me.pelvarex.client.remote.builder;

import me.pelvarex.client.api.ClientApiConfig;
import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.api.UtuiApiSelector;
import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.error.UtuiApiErrorHandler;
import me.pelvarex.client.api.security.UtuiUserToken;
import me.pelvarex.client.remote.http.HttpProcessorProvider;

public abstract class RemoteApiSupport {

    private HttpProcessorProvider httpProvider;
    private UtuiApiInfo apiInfo;
    private ClientApiConfig apiConfig;
    private UtuiApiSelector apiSelector;
    private UtuiApiErrorHandler errorHandler;

    public HttpProcessorProvider getHttpProvider() {
        return httpProvider;
    }

    public void setHttpProvider(HttpProcessorProvider httpProvider) {
        this.httpProvider = httpProvider;
    }

    public UtuiApiInfo getApiInfo() {
        return apiInfo;
    }

    public void setApiInfo(UtuiApiInfo apiInfo) {
        this.apiInfo = apiInfo;
    }

    public ClientApiConfig getApiConfig() {
        return apiConfig;
    }

    public void setApiConfig(ClientApiConfig apiConfig) {
        this.apiConfig = apiConfig;
    }

    /**
     * Yields null when the config has no token or the token has no user id; the config itself must
     * already be set.
     */
    protected final String getUserId() {
        UtuiUserToken token = getApiConfig().getUserToken();
        if (token != null) {
            String userId = token.getUserId();
            if (userId != null) {
                return userId;
            }
        }
        return null;
    }

    protected final <T> T api(Class<T> apiClass) {
        return apiSelector.select(apiClass);
    }

    /**
     * Returns whatever the selector gives back for this API object; subclasses call their own
     * methods through it instead of on this directly.
     */
    protected final <T> T api(T thisApi) {
        return apiSelector.selectThis(thisApi);
    }

    protected final UtuiClientApi api() {
        return apiSelector.selectApi();
    }

    public final void setApiSelector(UtuiApiSelector apiSelector) {
        this.apiSelector = apiSelector;
    }

    protected final UtuiApiErrorHandler errorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(UtuiApiErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
