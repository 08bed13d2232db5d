/*
 * Holds the shared state of a job feed query: an optional location picked by code and a paging
 * request sized through pageSize. Subclasses do the page fetching, and the setters return this so
 * calls chain.
 */
package me.pelvarex.client.api.builder.search;

import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.model.Location;

public abstract class AbstractFeedBuilder implements FeedBuilder {

    protected Location location;
    protected final PageRequest pageRequest = new PageRequest();

    private final String userId;

    public AbstractFeedBuilder() {
        this.userId = null;
    }

    public AbstractFeedBuilder(String userId) {
        this.userId = userId;
    }

    @Override
    public FeedBuilder pageSize(int pageSize) {
        // PageRequest turns a size of zero or less into its default of 10.
        pageRequest.setPageSize(pageSize);
        return this;
    }

    @Override
    public FeedBuilder location(String locationCode) {
        // Each call builds a new Location and drops any earlier one.
        this.location = new Location();
        location.setCode(locationCode);
        return this;
    }

    @Override
    public Location location() {
        return location;
    }
}
