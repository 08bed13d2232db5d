/*
 * Implements OkHttp's CookieJar over an in-memory cache, optionally mirrored to a CookiePersistor.
 * The constructor seeds the cache from the persistor, and each response adds every cookie to the
 * cache but only persistent ones to the persistor. Each request drops expired cookies from both
 * stores before returning those that match the URL. Both jar methods are synchronized on the jar,
 * so their cache updates do not interleave.
 */
package me.pelvarex.client.remote.http.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.pelvarex.client.remote.http.cookie.cache.CookieCache;
import me.pelvarex.client.remote.http.cookie.cache.MemoryCookieCache;
import me.pelvarex.client.remote.http.cookie.persistence.CookiePersistor;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory, and persistent ones also through the persistor when one is given.
 */
public class OkHttpCookieJar implements CookieJar {

    private final CookieCache cache = new MemoryCookieCache();
    private final CookiePersistor persistor;

    public OkHttpCookieJar() {
        this(null);
    }

    /**
     * A null persistor gives a memory-only jar; every later persistor call sits behind the same
     * null check.
     */
    public OkHttpCookieJar(CookiePersistor persistor) {
        this.persistor = persistor;
        if (persistor != null) {
            cache.addAll(persistor.loadAll());
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        if (persistor != null) {
            List<Cookie> persistent = new ArrayList<>();
            for (Cookie cookie : cookies) {
                // Session cookies stay in memory only, so they are not in a jar built later from
                // the persistor.
                if (cookie.persistent()) {
                    persistent.add(cookie);
                }
            }
            persistor.saveAll(persistent);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expired cookies are removed through the cache's iterator, which deletes them from
            // the cache itself, and are collected so the persistor can drop them as well.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        if (persistor != null) {
            persistor.removeAll(expired);
        }
        return valid;
    }
}
