/*
 * Mutable URL builder: a base URI grows by path segments through slash, while query parameters
 * collect in a separate map until toUri merges them into the URI. Query and queryOptional encode
 * single values and keep arrays for expansion into repeated keys; pageOptional adds paging fields.
 * ToString, createNew and getQuery all go through toUri.
 */
package me.pelvarex.client.remote.link;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import me.pelvarex.client.api.data.PageRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(UrlBuilder.class);

    private URI uri;

    /**
     * Values are encoded strings or raw arrays; HashMap gives no set order for the written
     * parameters.
     */
    private Map<String, Object> queryMap = new HashMap<>();

    private UrlBuilder(String url) {
        this.uri = URI.create(url);
    }

    public static UrlBuilder fromUrl(String url) {
        return new UrlBuilder(url);
    }

    public UrlBuilder slash(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("required path fragment is null");
        }
        String uriStr = uri.toASCIIString();
        if (!uriStr.endsWith("/")) {
            uriStr += "/";
        }
        String pathStr = String.valueOf(object);
        if (pathStr.startsWith("/")) {
            pathStr = pathStr.substring(1);
        }
        this.uri = URI.create(uriStr).resolve(pathStr);
        return this;
    }

    public URI toUri() {
        // The URI is rewritten but queryMap is kept, so later calls merge the same keys again and
        // give the same query.
        if (!queryMap.isEmpty()) {
            if (uri.getQuery() != null) {
                try {
                    URI noQueryUri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, null);
                    Map<String, Object> allQueryMap = new LinkedHashMap<>();
                    // Add original query parameters
                    String queryStr = uri.getRawQuery();
                    StringTokenizer st = new StringTokenizer(queryStr, "&");
                    String token;
                    while (st.hasMoreTokens()) {
                        token = st.nextToken();
                        int idx = token.indexOf('=');
                        // Tokens with nothing before "=" are dropped; existing values stay raw,
                        // and built parameters replace any with the same key.
                        if (idx > 0) {
                            String key = token.substring(0, idx), value = token.substring(idx + 1);
                            allQueryMap.put(key, value);
                        }
                    }

                    // Add just built query parameters
                    allQueryMap.putAll(queryMap);

                    uri = URI.create(noQueryUri + "?" + toPairString(allQueryMap));
                } catch (URISyntaxException e) {
                    LOGGER.warn("Create no query URI failed, try use default implementation", e);
                    // The fallback keeps the old query and appends the built pairs after it.
                    uri = URI.create(uri + "&" + toPairString(queryMap));
                }
            } else {
                uri = URI.create(uri + "?" + toPairString(queryMap));
            }
        }
        return uri;
    }

    private String toPairString(Map<String, Object> queryMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : queryMap.entrySet()) {
            Object value = entry.getValue();
            // An array expands to a repeated key: "id" with {1, 2} gives "id=1&id=2".
            if (value.getClass().isArray()) {
                int n = Array.getLength(value);
                for (int i = 0; i < n; i++) {
                    String arrayItem = String.valueOf(Array.get(value, i));
                    sb.append(entry.getKey()).append("=").append(arrayItem);
                    sb.append("&");
                }
            } else {
                sb.append(entry.getKey()).append("=").append(value);
                sb.append("&");
            }
        }
        // Removes the trailing "&"; an empty array as the only value leaves nothing to remove.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toUri().toASCIIString();
    }

    public UrlBuilder createNew() {
        // The copy starts with the current query folded into its URI and has an empty parameter
        // map of its own.
        return fromUrl(toString());
    }

    public UrlBuilder queryOptional(String name, Object value) {
        // Null means the parameter is left out, whereas query throws on null.
        return value != null ? query(name, value) : this;
    }

    public UrlBuilder pageOptional(PageRequest page) {
        if (page != null && page.wasRequestSet()) {
            queryMap.put("pageNumber", String.valueOf(page.getNumber()));
            queryMap.put("pageSize", String.valueOf(page.getPageSize()));
        }
        return this;
    }

    public UrlBuilder query(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("required query parameter '" + name + "' is null");
        }
        if (value.getClass().isArray()) {
            // Arrays are stored as is and expanded when the URI is built.
            queryMap.put(name, value);
        } else {
            queryMap.put(name, encode(value));
        }
        return this;
    }

    /**
     * Percent-encodes a query or path value as UTF-8; a space becomes "%20", which both accept.
     */
    static String encode(Object value) {
        try {
            // Encoding turns a literal "+" into "%2B" first, so only spaces become "%20": "a b+c"
            // becomes "a%20b%2Bc".
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getQuery(String name) {
        URI uri = toUri();
        String queryStr = uri.getRawQuery();
        if (queryStr != null) {
            StringTokenizer st = new StringTokenizer(queryStr, "&");
            String queryKey = name + "=";
            String token;
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                // Matching on "name=" keeps "ab=2" from answering "a". The first match wins, and
                // its value is returned still encoded, or null if there is no match.
                if (token.startsWith(queryKey)) {
                    return token.substring(queryKey.length());
                }
            }
        }
        return null;
    }
}
