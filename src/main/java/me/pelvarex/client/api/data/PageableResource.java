/*
 * Declares fetching a resource by page number, or the page after a given one.
 */
package me.pelvarex.client.api.data;

public interface PageableResource<T> {

    PageableResource<T> pageSize(int pageSize);

    Page<T> getPage(int page);

    Page<T> getNextPage(Page<T> current);
}
