/*
 * Fetches the API info from a discovery endpoint and tracks when its session ends. discovery reads
 * the API url and channel from the config properties, sends the request, and records both the url
 * and a local expiry time. As the processor's session expire handler, the class lets the processor
 * ask isExpired and call refreshSession, which repeats discovery against the last url that
 * succeeded.
 */
package me.pelvarex.client.remote.builder;

import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.api.builder.DiscoveryApi;
import me.pelvarex.client.remote.builder.links.DiscoveryLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.http.ApiSessionExpireHandler;
import me.pelvarex.client.remote.http.HttpResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDiscoveryApi extends RemoteApiSupport implements DiscoveryApi, ApiSessionExpireHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteDiscoveryApi.class);

    /**
     * Local clock time in milliseconds when the session ends; it is zero until the first
     * successful discovery, so isExpired starts out true.
     */
    private long expireTime;
    /**
     * Set only after a successful discovery, so a failed call keeps the previous url.
     */
    private String lastApiUrl;

    @Override
    public UtuiApiInfo discovery() {
        return discovery(getApiConfig().getApiProperties().getProperty("api.url"));
    }

    @Override
    public UtuiApiInfo discovery(String apiUrl) {
        // Stays null when the url is missing; that error goes to the error handler instead of
        // being thrown.
        UtuiApiInfo apiInfo = null;
        if(apiUrl == null) {
            errorHandler().reportUnexpectedError("api url is null");
        } else {
            String apiChannel = getApiConfig().getApiProperties().getProperty("api.channel");
            String url = UtuiLinks.createApiComponent(apiUrl, DiscoveryLinks.class).discovery(apiChannel).toString();

            // The old session is cleared and the expire handler detached first, so the discovery
            // request itself cannot trigger a refresh back into this method. The handler is set
            // again even when discovery fails, so a later call refreshes the cleared session.
            getHttpProvider().processor().clearSession();
            getHttpProvider().processor().setSessionExpireHandler(null);

            try {
                // Taken before the request, so the local expiry is counted from the moment the
                // request was sent.
                long clientTime = System.currentTimeMillis();
                HttpResult<UtuiApiInfo> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(UtuiApiInfo.class).build());
                apiInfo = result.get();
                lastApiUrl = apiUrl;
                // Uses only the server's lifetime, expire minus issued, added to the local clock,
                // so a skew between client and server clocks does not shift it. For example issued
                // 1000 and expire 3601000 give a lifetime of 3600000 ms, ending one hour after
                // clientTime.
                expireTime = apiInfo.getAuth().getExpireTime().getTime() - apiInfo.getAuth().getIssuedTime().getTime() + clientTime;
            } finally {
                getHttpProvider().processor().setSessionExpireHandler(this);
            }
        }
        return apiInfo;
    }

    /**
     * Treats the session as expired one minute early: with expireTime T this turns true once the
     * clock reaches T minus 60000.
     */
    @Override
    public boolean isExpired() {
        return expireTime <= System.currentTimeMillis() + 60 * 1000L;
    }

    @Override
    public void refreshSession() {
        LOGGER.info("Refresh session on {}", lastApiUrl);
        discovery(lastApiUrl);
    }

}
