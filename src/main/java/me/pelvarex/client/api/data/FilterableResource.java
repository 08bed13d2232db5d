/*
 * Adds chainable key-value filters to a pageable resource and lists the filters set so far.
 */
package me.pelvarex.client.api.data;

import java.util.List;

public interface FilterableResource<T> extends PageableResource<T> {

    FilterableResource<T> filter(String key, String value);

    List<ResourceFilter> getResourceFilters();

    FilterableResource<T> pageSize(int pageSize);
}
