/*
 * Declares a collection that accepts a new item and returns its identifier.
 */
package me.pelvarex.client.api.data;

public interface AccessibleResourceCollection<T, ID> {
    ID post(T res);
}
