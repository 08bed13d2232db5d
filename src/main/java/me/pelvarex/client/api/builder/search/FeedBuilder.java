/*
 * Declares a chainable job feed query that pages Job results, narrows them by location code and
 * can read a location back from a fetched page.
 */
package me.pelvarex.client.api.builder.search;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Location;

/**
 * 动态条件构造器。
 *
 */
public interface FeedBuilder extends PageableResource<Job> {


    Location getLocationFromPage(Page<Job> page);

    @Override
    Page<Job> getNextPage(Page<Job> page);

    @Override
    Page<Job> getPage(int page);

    FeedBuilder location(String locationCode);

    Location location();

    FeedBuilder pageSize(int pageSize);
}
