package me.pelvarex.client.remote.http.cookie.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * A cache for storing and retrieving HTTP cookies.
 */
public interface CookieCache extends Iterable<Cookie> {

  /**
   * Adds cookies into the cache.
   *
   * @param cookies a {@link Collection} of {@link Cookie}s to add.
   */
  void addAll(Collection<Cookie> cookies);

  /**
   * Clears the contents of the cache.
   */
  void clear();

}
