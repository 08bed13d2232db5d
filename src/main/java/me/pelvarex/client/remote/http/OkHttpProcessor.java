/*
 * Sends JSON and multipart requests through one OkHttp client, decodes each reply, and turns
 * failures into the API's exception types. The constructor builds the client once and stacks two
 * application interceptors. The outer one refreshes the session before a request, or after a
 * matching 401, and then resends. The inner one adds identity, auth and session or token headers,
 * and captures session and diagnostic ids from successful replies. A network interceptor logs
 * header names and timing, and the config supplies the proxy, connect timeout, cookie storage and
 * trust store. The session field is shared state: storeSession and reply headers write it, and
 * every request reads it.
 */
package me.pelvarex.client.remote.http;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import me.pelvarex.client.api.ClientApiConfig;
import me.pelvarex.client.api.error.UtuiApiException;
import me.pelvarex.client.api.error.UtuiApiIOException;
import me.pelvarex.client.api.error.UtuiApiSecurityException;
import me.pelvarex.client.api.model.Error;
import me.pelvarex.client.api.security.UtuiUserToken;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.data.RemoteApiParameter;
import me.pelvarex.client.remote.http.cookie.OkHttpCookieJar;
import me.pelvarex.client.remote.http.cookie.persistence.SharedPrefsCookiePersistor;
import me.pelvarex.client.remote.util.Base64;
import me.pelvarex.client.remote.util.JavaMD5TokenUtil;
import me.pelvarex.diagnostic.monitor.DiagErrorReport;

import okhttp3.Challenge;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkHttpProcessor implements HttpProcessor {

    /**
     * Agent name used in the User-Agent header when the api.agent property is absent.
     */
    private static final String AGENT_NAME = "UtuiClient";
    /**
     * Base name of the classpath resource; the default keystore type is appended as its extension
     * when loading.
     */
    private static final String UTUI_TRUSTSTORE_RESOURCE = "/utui_me-truststore";
    private static final String UTUI_TRUSTSTORE_PASSWORD = "changeit";
    private static final Logger LOGGER = LoggerFactory.getLogger(OkHttpProcessor.class);
    private static final MediaType JSON_UTF8 = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Hosts that the proxy selector always reaches directly, bypassing the configured proxy.
     */
    private static final Set<String> NO_PROXY = new HashSet<>(Arrays.asList("127.0.0.1", "localhost"));
    private final OkHttpClient httpClient;
    private final ClientApiConfig apiConfig;
    /**
     * Local IPv4 address read at construction; it stays null if the lookup fails, and then no
     * proxy is set up.
     */
    private String currentHost;
    /**
     * Read by the session-expire interceptor on every call; when null, no refresh happens before
     * sending, and a matching 401 is resent without a refresh.
     */
    private ApiSessionExpireHandler sessionExpireHandler;
    /**
     * When non-null, this is sent in place of the token header. Written by storeSession, which
     * reply headers also trigger, and read per request by the header interceptor.
     */
    private String session;
    /**
     * Last diagnostic id carried in a successful reply's headers.
     */
    private String diagnosticId;


    public OkHttpProcessor(ClientApiConfig apiConfig) {
        try {
            // Must be set before setProxy runs, because the proxy only applies when this address
            // is known.
            currentHost = Inet4Address.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.debug("cannot get current local host address " + e);
        }

        // Assigned before setHeaders, setCookieJar, setProxy and setTimeout, which all read it.
        this.apiConfig = apiConfig;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Order matters: OkHttp runs application interceptors in the order they are added. So this
        // one wraps the header interceptor, and a resend from here gets fresh headers, including a
        // refreshed session.
        setSessionExpire(clientBuilder);
        setHeaders(clientBuilder);
        setCookieJar(clientBuilder);
        setProxy(clientBuilder, apiConfig.getApiProperties().getProperty("http.proxy"));
        setTimeout(clientBuilder, apiConfig.getApiProperties().getProperty("http.timeout"));
        addLogging(clientBuilder);
        addSSLSupport(clientBuilder);
        httpClient = clientBuilder.build();
    }

    private void setCookieJar(OkHttpClient.Builder clientBuilder) {
        // With an application context, cookies persist through a shared-preferences persistor;
        // otherwise the jar is built without one.
        if (apiConfig.getApplicationContext() != null) {
            clientBuilder.cookieJar(new OkHttpCookieJar(new SharedPrefsCookiePersistor(apiConfig.getApplicationContext())));
        } else {
            clientBuilder.cookieJar(new OkHttpCookieJar());
        }
    }

    private void setSessionExpire(OkHttpClient.Builder clientBuilder) {
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Response response = null;
                // When the handler already reports expiry, the session is refreshed before
                // sending; the request then goes out once, with no 401 check.
                if (sessionExpireHandler != null && sessionExpireHandler.isExpired()) {
                    sessionExpireHandler.refreshSession();
                    response = chain.proceed(request);
                } else {
                    // Otherwise the request is sent first. A 401 is then checked for a
                    // WWW-Authenticate challenge with scheme ApiSession and realm INVALID, both
                    // compared ignoring case.
                    response = chain.proceed(request);
                    if (response.code() == 401) {
                        List<Challenge> challenges = response.challenges();
                        for (Challenge c : challenges) {
                            if ("ApiSession".equalsIgnoreCase(c.scheme()) && "INVALID".equalsIgnoreCase(c.realm())) {
                                // With no handler, the request is still resent once, carrying
                                // whatever session is stored at that moment.
                                if (sessionExpireHandler != null) {
                                    sessionExpireHandler.refreshSession();
                                }
                                LOGGER.warn("Retry request due to session refreshed: {} {}", request.method(), request.url());
                                // The 401 reply is closed to free its connection before proceeding
                                // again. The resend passes through the header interceptor anew, so
                                // it carries the current session.
                                response.close();
                                response = chain.proceed(request);
                                // Only one retry is made, even if several challenges match or the
                                // retry also gets a 401.
                                break;
                            }
                        }
                    }
                }
                return response;
            }
        });
    }

    private void addSSLSupport(OkHttpClient.Builder clientBuilder) {
        // For example, a default keystore type of JKS gives the resource /utui_me-truststore.jks.
        InputStream caInput = getClass().getResourceAsStream(UTUI_TRUSTSTORE_RESOURCE + "." + KeyStore.getDefaultType().toLowerCase());
        // Without the resource, the builder keeps the platform's default TLS setup.
        if (caInput == null) {
            LOGGER.warn("NO utui trust store found, the https may not fully supported.");
            return;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The same keystore supplies the certificates the trust manager accepts.
            keyStore.load(caInput, UTUI_TRUSTSTORE_PASSWORD.toCharArray());

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, UTUI_TRUSTSTORE_PASSWORD.toCharArray());

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Only a lone X509TrustManager can be passed on. Any other result throws, and the
            // catch below logs it, leaving default TLS in place.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source make JSSE fall back to its installed
            // defaults for those.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            clientBuilder.sslSocketFactory(sslContext.getSocketFactory());

        } catch (Exception e) {
            // Any failure here, such as a bad keystore format or password, is only logged; the
            // client is still built with default TLS.
            LOGGER.error("Cannot initial ssl socket factory", e);
        }
    }

    private void addLogging(OkHttpClient.Builder clientBuilder) {
        // As a network interceptor, it sees the request as actually sent, with the headers added
        // by the application interceptors. It runs once per network attempt, so a resent request
        // is logged twice.
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                long t1 = System.nanoTime();
                // only header names are logged, the values carry credentials and session
                LOGGER.debug("Sending request {} on {}\n{}", request.url(), chain.connection(), request.headers().names());

                Response response = chain.proceed(request);

                long t2 = System.nanoTime();
                // Elapsed nanoseconds divided by 1e6 give milliseconds; for example, 2,500,000 ns
                // is logged as 2.5.
                LOGGER.debug(" --- Received response for {} in {}ms\n{}", response.request().url(), (t2 - t1) / 1e6d, response.headers().names());

                return response;
            }
        });
    }

    private void setTimeout(OkHttpClient.Builder clientBuilder, String timeoutStr) {
        // -1 means no usable value. For example, "5000" sets a 5-second connect timeout, while
        // null, "abc" or "-1" leave OkHttp's default.
        int timeout = -1;
        if (timeoutStr != null) {
            try {
                timeout = Integer.parseInt(timeoutStr);
            } catch (NumberFormatException ex) {
            }
        }
        // Zero passes this check, and OkHttp treats it as no connect timeout. Only the connect
        // timeout is set; read and write timeouts keep their defaults.
        if (timeout >= 0) {
            clientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        }

    }

    private void setProxy(OkHttpClient.Builder clientBuilder, String proxyUrl) {
        // A proxy is set up only when a proxy URL is configured and the local address starts with
        // 15. or 16.; otherwise OkHttp's default proxy selection applies.
        if (proxyUrl != null && currentHost != null && (currentHost.startsWith("15.") || currentHost.startsWith("16."))) {
            try {
                final URL proxy = new URL(proxyUrl);
                // One mutable list is shared by both callbacks: select hands it out, and
                // connectFailed removes entries from it.
                final List<Proxy> proxyList = new ArrayList<>();
                proxyList.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
                // A direct connection follows the HTTP proxy as the fallback.
                proxyList.add(Proxy.NO_PROXY);
                clientBuilder.proxySelector(new ProxySelector() {
                    public List<Proxy> select(URI uri) {
                        // local hosts bypass the proxy
                        if (NO_PROXY.contains(uri.getHost())) {
                            return Collections.singletonList(Proxy.NO_PROXY);
                        }

                        // The list itself is returned, so a proxy removed later is no longer
                        // offered.
                        return proxyList;
                    }

                    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                        LOGGER.warn("connect failed on " + uri + " with proxy " + sa + ": " + ioe);
                        // remove this bad proxy from the list
                        for (int i = proxyList.size() - 1; i >= 0; --i) {
                            Proxy proxy = proxyList.get(i);
                            if (proxy.address() == sa) {
                                proxyList.remove(i);
                                LOGGER.info("Remove bad proxy: " + proxy);
                                break;
                            }
                        }

                    }
                });
            } catch (MalformedURLException e) {
            }
        }
    }

    private void setHeaders(OkHttpClient.Builder clientBuilder) {

        // Computed once. The http.agent property replaces it entirely; otherwise, with api.agent
        // unset, release 2.1, agent id A and agent version 3, it becomes UtuiClient/2.1 (A 3).
        final String userAgent = apiConfig.getApiProperties().getProperty("http.agent", String.format("%s/%s (%s %s)",
                apiConfig.getApiProperties().getProperty("api.agent", AGENT_NAME), apiConfig.getReleaseVersion(), apiConfig.getAgentId(), apiConfig.getAgentVersion()));
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder reqBuilder = request.newBuilder();
                // addHeader appends, so a header of the same name already on the request is kept
                // alongside this one.
                reqBuilder.addHeader("Accept", "application/json");
                reqBuilder.addHeader(RemoteApiParameter.DeviceId.getHeaderName(), apiConfig.getDeviceId());
                reqBuilder.addHeader(RemoteApiParameter.AgentId.getHeaderName(), apiConfig.getAgentId());
                reqBuilder.addHeader(RemoteApiParameter.AgentVersion.getHeaderName(), apiConfig.getAgentVersion());
                reqBuilder.addHeader(RemoteApiParameter.ReleaseVersion.getHeaderName(), apiConfig.getReleaseVersion());
                reqBuilder.addHeader("User-Agent", userAgent);
                // Basic credentials join the agent id and the api.security property with a colon;
                // the property is empty when absent. The result is taken as ISO-8859-1 bytes, then
                // Base64 encoded.
                reqBuilder.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((apiConfig.getAgentId() + ":" + apiConfig.getApiProperties().getProperty("api.security", "")).getBytes("ISO-8859-1")));
                UtuiUserToken userToken = apiConfig.getUserToken();

                // The user id header is added only when the token carries an id.
                if (userToken != null && userToken.getUserId() != null) {
                    reqBuilder.addHeader(RemoteApiParameter.UserId.getHeaderName(), userToken.getUserId());
                }
                // Without a session, requests authenticate with the user token, or with a token
                // generated from the device id. Once a session exists, only the session header is
                // sent.
                if (session == null) {
                    if (userToken != null && userToken.getUserToken() != null) {
                        reqBuilder.addHeader(RemoteApiParameter.Token.getHeaderName(), userToken.getUserToken());
                    } else {
                        reqBuilder.addHeader(RemoteApiParameter.Token.getHeaderName(), JavaMD5TokenUtil.generateToken(apiConfig.getDeviceId()));
                    }
                } else {
                    reqBuilder.addHeader(RemoteApiParameter.Session.getHeaderName(), session);
                }
                Response response = chain.proceed(reqBuilder.build());
                // Only successful replies update the session and diagnostic id, so a 401 never
                // overwrites the stored session.
                if (response.isSuccessful()) {
                    handleResponseHeaders(response.headers());
                }
                return response;
            }

        });
    }

    @Override
    public void storeSession(String session) {
        LOGGER.debug("Update session");
        this.session = session;
    }

    @Override
    public void clearSession() {
        this.session = null;
    }

    @Override
    public void setSessionExpireHandler(ApiSessionExpireHandler sessionExpireHandler) {
        this.sessionExpireHandler = sessionExpireHandler;
    }

    @Override
    public <T> HttpResult<T> httpGet(String url, HttpResponseDecoder<T> responseDecoder) {
        LOGGER.info("Perform GET {}", url);
        Request request = new Request.Builder().url(url).get().build();
        return executeHttp(responseDecoder, request);
    }

    /**
     * Runs the request synchronously on the calling thread and passes 2xx bodies through the
     * decoder. Every failure becomes a thrown exception, so get() on the returned result cannot
     * fail.
     */
    private <T> HttpResult<T> executeHttp(HttpResponseDecoder<T> responseDecoder, Request request) {
        try {
            Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                // string() reads the whole body and closes it.
                String rawJsonData = response.body().string();
                LOGGER.info("Get response json: {}", rawJsonData);
                T responseObj = responseDecoder.decode(rawJsonData);

                LOGGER.info("success response as {}", responseObj);
                // The result only holds the value that was already decoded.
                return new HttpResult<T>() {
                    @Override
                    public T get() {
                        return responseObj;
                    }
                };
            } else if (response.code() == 401) {
                // A 401 that reaches this point was either not retried by the interceptor or
                // failed again after the retry.
                String errorJsonData = response.body().string();
                LOGGER.error("Failure with status: {} - {}", response.code(), response.message());
                LOGGER.info(errorJsonData);
                try {
                    // The server's Error body supplies the message. The next catch rethrows this
                    // exception, so the generic catch does not replace it with a status message.
                    Error error = DecoderBuilder.type(Error.class).build().decode(errorJsonData);
                    throw new UtuiApiSecurityException(error.getMessage());

                } catch (UtuiApiSecurityException e) {
                    throw e;
                } catch (Exception ex) {
                    // When the body does not decode as an Error, the exception falls back to the
                    // status code and reason phrase.
                    LOGGER.error("cannot pass error", ex);
                    throw new UtuiApiSecurityException(String.format("Failure with status: %s - %s", response.code(),
                            response.message()));
                }
            } else {
                String errorJsonData = response.body().string();
                LOGGER.error("Failure with status: {} - {}", response.code(), response.message());
                LOGGER.info(errorJsonData);
                try {
                    // Any other non-2xx code becomes an IO exception that carries the decoded
                    // Error when the body parses.
                    Error error = DecoderBuilder.type(Error.class).build().decode(errorJsonData);
                    throw new UtuiApiIOException(error, String.format("Failure with status: %s - %s", response.code(),
                            response.message()));

                } catch (UtuiApiIOException e) {
                    throw e;
                } catch (Exception ex) {
                    LOGGER.error("cannot pass error", ex);

                    throw new UtuiApiIOException(String.format("Failure with status: %s - %s", response.code(),
                            response.message()));
                }
            }
        } catch (UtuiApiException e) {
            // Every failure is reported to diagnostics before leaving; exceptions that are already
            // of the base API type pass through unchanged.
            DiagErrorReport.reportError(e);
            throw e;
        } catch (IOException e) {
            DiagErrorReport.reportError(e);
            // Transport failures, such as timeouts or refused connections, are wrapped in the
            // API's IO exception.
            throw new UtuiApiIOException(e);
        } catch (Exception e) {
            DiagErrorReport.reportError(e);
            // Anything else is wrapped in the base API exception.
            throw new UtuiApiException(e);
        }
    }
    @Override
    public <T, R> HttpResult<R> httpPost(String url, T data, HttpRequestEncoder<T> requestEncoder, HttpResponseDecoder<R> responseDecoder) {
        LOGGER.info("Perform POST {}", url);
        // The body is encoded before the request exists, so an encoder exception reaches the
        // caller directly, without the diagnostic report that executeHttp makes.
        RequestBody entity = RequestBody.create(JSON_UTF8, requestEncoder.encode(data));
        Request request = new Request.Builder().url(url).post(entity).build();

        return executeHttp(responseDecoder, request);
    }

    @Override
    public <T, R> HttpResult<R> httpPut(String url, T data, HttpRequestEncoder<T> requestEncoder, HttpResponseDecoder<R> responseDecoder) {
        LOGGER.info("Perform PUT {}", url);
        RequestBody entity = RequestBody.create(JSON_UTF8, requestEncoder.encode(data));
        Request request = new Request.Builder().url(url).put(entity).build();

        return executeHttp(responseDecoder, request);
    }

    @Override
    public <T> HttpResult<T> httpDelete(String url, HttpResponseDecoder<T> responseDecoder) {
        LOGGER.info("Perform DELETE {}", url);
        Request request = new Request.Builder().url(url).delete().build();

        return executeHttp(responseDecoder, request);
    }

    @Override
    public <T> HttpResult<T> httpPost(String url, HttpResponseDecoder<T> responseDecoder, InputStream in, String fileName) {
        LOGGER.info("Perform POST Resource {}", url);
        // The file goes out as form part resourceFile, with the given name and an octet-stream
        // type. The part declares no length, so the body is sent chunked.
        RequestBody entity = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("resourceFile", fileName, new RequestBody() {
                    // What the stream gave so far; a resend, after the session was refreshed,
                    // writes it again, as the stream can't be read twice.
                    private final Buffer read = new Buffer();

                    @Override
                    public MediaType contentType() {
                        return OCTET_STREAM;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // A null stream fails the send with an IOException, which executeHttp
                        // wraps as an API IO exception.
                        if (in == null) {
                            throw new EOFException("null stream");
                        }

                        // On the first write the buffer is empty. On a resend it replays every
                        // byte read so far, after which the drained stream returns -1 at once.
                        sink.write(read.snapshot());
                        // Copies in 8 KiB chunks, writing each chunk to the wire and to the replay
                        // buffer.
                        byte[] buf = new byte[8192];
                        while (true) {
                            int len = in.read(buf);
                            if (len == -1) {
                                return;
                            }
                            sink.write(buf, 0, len);
                            read.write(buf, 0, len);
                        }
                    }
                }).build();

        Request request = new Request.Builder().url(url).post(entity).build();
        return executeHttp(responseDecoder, request);
    }

    /**
     * Called only for successful replies. Headers named X-Utui-Api-Session or
     * X-Utui-Api-DiagnosticId, matched ignoring case, update the stored values; get returns the
     * last value when a header repeats.
     */
    private void handleResponseHeaders(Headers headers) {
        if (headers != null) {
            for (String headerName : headers.names()) {
                if (headerName.equalsIgnoreCase("X-Utui-Api-Session")) {
                    String sessionValue = headers.get(headerName);
                    // Stored through storeSession, so the next request carries this session
                    // instead of a token.
                    storeSession(sessionValue);

                } else if (headerName.equalsIgnoreCase("X-Utui-Api-DiagnosticId")) {
                    String diagnosticId = headers.get(headerName);
                    storeDiagnosticId(diagnosticId);
                }
            }
        }
    }

    private void storeDiagnosticId(String diagnosticId) {
        this.diagnosticId = diagnosticId;
    }

    /**
     * Null until a successful reply has carried the diagnostic header.
     */
    public String getDiagnosticId() {
        return diagnosticId;
    }


}
