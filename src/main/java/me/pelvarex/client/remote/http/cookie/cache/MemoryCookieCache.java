/*
 * Backs the cookie jar with a plain list. addAll and clear are synchronized on the cache, and
 * iterator returns the list's own iterator, so its remove deletes from the stored list.
 */
package me.pelvarex.client.remote.http.cookie.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * In-memory cookie cache; a cookie replaces the one with the same name, domain and path.
 */
public class MemoryCookieCache implements CookieCache {

    private final List<Cookie> cookies = new ArrayList<>();

    @Override
    public synchronized void addAll(Collection<Cookie> newCookies) {
        // Scans the whole list once for each new cookie. Within one call, a later duplicate
        // replaces an earlier one: two cookies named sid with the same domain and path leave only
        // the second.
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.iterator();
    }
}
