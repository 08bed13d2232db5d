/*
 * Client for the remote service. It fetches API info over HTTP on demand and hands out API
 * builders wired to it. discoveryIfRequired runs discovery while no info is cached, following at
 * most 20 redirects. It then passes any app version to the callback and replaces the stored user
 * token when the server reports a different user. Each accessor, such as jobApi, creates and wires
 * a new builder whenever needRefresh says so. All builders share this client's config, selector,
 * error handler and one HTTP processor.
 */
package me.pelvarex.client.remote;

import me.pelvarex.client.api.ClientApiConfig;
import me.pelvarex.client.api.UtuiApiCallback;
import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.api.UtuiApiSelector;
import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.builder.AccountApi;
import me.pelvarex.client.api.builder.CompanyApi;
import me.pelvarex.client.api.builder.ErrorInfoApi;
import me.pelvarex.client.api.builder.JobApi;
import me.pelvarex.client.api.builder.MasterDataApi;
import me.pelvarex.client.api.builder.RatingApi;
import me.pelvarex.client.api.builder.RecmdApi;
import me.pelvarex.client.api.builder.ResourceApi;
import me.pelvarex.client.api.builder.ResumeApi;
import me.pelvarex.client.api.builder.SearchApi;
import me.pelvarex.client.api.builder.UserApi;
import me.pelvarex.client.api.error.DefaultUtuiApiErrorHandler;
import me.pelvarex.client.api.error.UtuiApiErrorHandler;
import me.pelvarex.client.api.model.AppVersion;
import me.pelvarex.client.api.security.UtuiApiAuth;
import me.pelvarex.client.api.security.UtuiUserToken;
import me.pelvarex.client.remote.builder.RemoteAccountApi;
import me.pelvarex.client.remote.builder.RemoteApiSupport;
import me.pelvarex.client.remote.builder.RemoteCompanyApi;
import me.pelvarex.client.remote.builder.RemoteDiscoveryApi;
import me.pelvarex.client.remote.builder.RemoteErrorInfoApi;
import me.pelvarex.client.remote.builder.RemoteJobApi;
import me.pelvarex.client.remote.builder.RemoteMasterDataApi;
import me.pelvarex.client.remote.builder.RemoteRatingApi;
import me.pelvarex.client.remote.builder.RemoteRecmdApi;
import me.pelvarex.client.remote.builder.RemoteResourceApi;
import me.pelvarex.client.remote.builder.RemoteResumeApi;
import me.pelvarex.client.remote.builder.RemoteSearchApi;
import me.pelvarex.client.remote.builder.RemoteUserApi;
import me.pelvarex.client.remote.http.HttpProcessor;
import me.pelvarex.client.remote.http.HttpProcessorProvider;
import me.pelvarex.client.remote.http.OkHttpProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 http 的远程调用客户端, 基于 OkHttp。
 *
 */
public class RemoteClient implements UtuiClientApi, HttpProcessorProvider {


    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteClient.class);
    /**
     * Number of discovery redirects followed before giving up.
     */
    private static final int MAX_REDIRECT = 20;
    private final ClientApiConfig apiConfig;
    private final UtuiApiCallback apiCallback;
    private HttpProcessor httpProcessor;
    /**
     * Cached discovery result. It is null until discovery succeeds, or again after a forced
     * refresh, and initRemoteApi copies it into each builder.
     */
    private UtuiApiInfo apiInfo;
    private UtuiApiErrorHandler errorHandler;
    private final UtuiApiSelector apiSelector;

    /**
     * One cached builder per API, replaced whenever needRefresh returns true for it.
     */
    private RemoteAccountApi accountApi;
    private RemoteCompanyApi companyApi;
    private RemoteErrorInfoApi errorInfoApi;
    private RemoteJobApi jobApi;
    private RemoteMasterDataApi masterDataApi;
    private RemoteRatingApi ratingApi;
    private RemoteRecmdApi recmdApi;
    private RemoteResourceApi resourceApi;
    private RemoteResumeApi resumeApi;
    private RemoteSearchApi searchApi;
    private RemoteUserApi userApi;

    /**
     * Creates one OkHttpProcessor from the config and uses the config's error handler when set,
     * otherwise the default. Discovery does not run here; it waits for the first getApiInfo or
     * builder request.
     */
    public RemoteClient(ClientApiConfig apiConfig,
                        UtuiApiSelector apiSelector,
                        UtuiApiCallback callback) {
        this.apiConfig = apiConfig;
        this.apiCallback = callback;
        httpProcessor = new OkHttpProcessor(this.apiConfig);
        errorHandler = apiConfig.getApiErrorHandler()==null
                ? DefaultUtuiApiErrorHandler.create()
                : apiConfig.getApiErrorHandler();
        this.apiSelector = apiSelector;
    }

    @Override
    public UtuiApiInfo getApiInfo() {
        return getApiInfo(false);
    }

    @Override
    public UtuiApiInfo getApiInfo(boolean forceRefresh) {
        // Clearing apiInfo makes the next step contact the service again. Builders holding the old
        // info then differ from it by identity.
        if (forceRefresh) {
            // 强制刷新则清空缓存
            apiInfo = null;
        }
        discoveryIfRequired();
        // May be null if discovery stopped on too many redirects and the error handler did not
        // throw.
        return apiInfo;
    }

    @Override
    public JobApi jobApi() {

        // Builds and wires a fresh builder when needRefresh is true. All eleven accessors below
        // follow this same pattern.
        if (needRefresh(jobApi)) {
            jobApi = new RemoteJobApi();
            initRemoteApi(jobApi);
        }
        return jobApi;
    }

    @Override
    public UserApi userApi() {
        if (needRefresh(userApi)) {
            userApi = new RemoteUserApi();
            initRemoteApi(userApi);
        }
        return userApi;
    }

    @Override
    public CompanyApi companyApi() {
        if (needRefresh(companyApi)) {
            companyApi = new RemoteCompanyApi();
            initRemoteApi(companyApi);
        }
        return companyApi;
    }

    @Override
    public RecmdApi recmdApi() {
        if (needRefresh(recmdApi)) {
            recmdApi = new RemoteRecmdApi();
            initRemoteApi(recmdApi);
        }
        return recmdApi;
    }

    @Override
    public RatingApi ratingApi() {
        if (needRefresh(ratingApi)) {
            ratingApi = new RemoteRatingApi();
            initRemoteApi(ratingApi);
        }
        return ratingApi;
    }

    @Override
    public MasterDataApi masterDataApi() {
        if (needRefresh(masterDataApi)) {
            masterDataApi = new RemoteMasterDataApi();
            initRemoteApi(masterDataApi);
        }
        return masterDataApi;
    }

    @Override
    public SearchApi searchApi() {
        if (needRefresh(searchApi)) {
            searchApi = new RemoteSearchApi();
            initRemoteApi(searchApi);
        }
        return searchApi;
    }

    @Override
    public ResourceApi resourceApi() {
        if (needRefresh(resourceApi)) {
            resourceApi = new RemoteResourceApi();
            initRemoteApi(resourceApi);
        }
        return resourceApi;
    }

    @Override
    public ErrorInfoApi errorInfoApi() {
        if (needRefresh(errorInfoApi)) {
            errorInfoApi = new RemoteErrorInfoApi();
            initRemoteApi(errorInfoApi);
        }
        return errorInfoApi;
    }

    @Override
    public ResumeApi resumeApi() {

        if (needRefresh(resumeApi)) {
            resumeApi = new RemoteResumeApi();
            initRemoteApi(resumeApi);
        }
        return resumeApi;
    }

    @Override
    public AccountApi accountApi() {

        if (needRefresh(accountApi)) {
            accountApi = new RemoteAccountApi();
            initRemoteApi(accountApi);
        }
        return accountApi;
    }

    /**
     * Runs discovery only while apiInfo is null. It returns whether apiInfo is non-null
     * afterwards, so once info is cached it returns true on every call, not only when info was
     * just fetched.
     */
    protected boolean discoveryIfRequired() {
        boolean result = false;
        if (apiInfo == null) {
            RemoteDiscoveryApi discoveryApi = new RemoteDiscoveryApi();
            // The discovery builder is wired while apiInfo is still null.
            initRemoteApi(discoveryApi);
            UtuiApiInfo info = discoveryApi.discovery();
            int redirectNumAvailable = MAX_REDIRECT;
            // Example: a first response that redirects twice uses two of the 20 follows. The third
            // response has no redirect URL, so the loop breaks with 18 left.
            while (redirectNumAvailable > 0) {
                if (info.getRedirectUrl() != null) {
                    info = discoveryApi.discovery(info.getRedirectUrl());
                } else {
                    break;
                }
                redirectNumAvailable--;
            }

            // The counter reaches zero only after 20 redirects have been followed. apiInfo then
            // stays null, and the handler decides whether to throw.
            if (redirectNumAvailable <= 0) {
                LOGGER.error("Many redirect in discovery api");
                errorHandler.discoveryManyRedirect();
            } else {
                // apiInfo is stored before the upgrade and auth handlers run, so a call from them
                // back into this client finds it cached instead of starting discovery again.
                apiInfo = info;
                if (info != null && info.getAppVersion() != null) {
                    handleUpgrade(info.getAppVersion());
                }
                if (info != null && info.getAuth() != null) {
                    handleAuth(info.getAuth());
                }
            }

        }
        if (apiInfo != null) {
            result = true;
        }

        return result;
    }

    /**
     * Passes the server's app version to the callback, and does nothing when no callback was
     * given.
     */
    private void handleUpgrade(AppVersion appVersion) {
        if (apiCallback != null) {
            apiCallback.upgrade(appVersion);
        }
    }

    /**
     * Replaces the stored token when it is missing, lacks an id or token, or names another user.
     * Example: stored ("u1", "abc") with auth user "u2" becomes ("u2", null), while stored ("u2",
     * "abc") is kept.
     */
    private void handleAuth(final UtuiApiAuth auth) {
        UtuiUserToken userToken = this.apiConfig.getUserToken();
        if (userToken == null
                || userToken.getUserToken() == null
                || userToken.getUserId() == null
                || !userToken.getUserId().equals(auth.getUserId())) {

            // 刷新用户 token
            UtuiUserToken newUserToken = new UtuiUserToken(auth.getUserId(), null);
            // Only the user id is kept and the token is left null, so a later discovery that
            // returns an auth section replaces it again.
            this.apiConfig.setUserToken(newUserToken);
            LOGGER.info("Refresh local user token to {}", newUserToken);

        }
    }

    /**
     * The single processor shared by all builders, which reach it through this client as their
     * HTTP provider.
     */
    @Override
    public HttpProcessor processor() {
        return httpProcessor;
    }

    /**
     * Gives the builder the current apiInfo, which may be null, together with this client's
     * config, selector and error handler. The builder reaches the HTTP processor through this
     * client.
     */
    protected void initRemoteApi(RemoteApiSupport remoteApi) {
        remoteApi.setApiInfo(apiInfo);
        remoteApi.setApiConfig(this.apiConfig);
        remoteApi.setHttpProvider(this);
        remoteApi.setApiSelector(this.apiSelector);
        remoteApi.setErrorHandler(this.errorHandler);
    }


    /**
     * 判断构造器是否要重新刷新缓存 apiInfo。
     * <p>
     * 这样可以避免多次使用构造器时新老apiInfo 不一致。
     */
    protected boolean needRefresh(RemoteApiSupport apiSupport) {

        // Runs discovery first, so it may make a network request. The result is true whenever
        // apiInfo is non-null afterwards. Otherwise it is true when the builder is missing or
        // holds an info object other than the current one, compared by reference.
        return discoveryIfRequired()
                || apiSupport==null
                || apiSupport.getApiInfo() != apiInfo;

    }
}
