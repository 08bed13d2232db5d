/*
 * Declares a resource that yields one value through get.
 */
package me.pelvarex.client.api.data;

public interface AccessibleResource<T> {

    T get();
}
