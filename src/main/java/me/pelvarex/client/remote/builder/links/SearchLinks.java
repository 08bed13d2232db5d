/*
 * Declares search and feed links for the search component. Most of them take a locationCode and,
 * where results are paged, a PageRequest.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("search")
public interface SearchLinks {

    /**
     * locationCode is explicitly required, and filterKeys and filterValues are explicitly
     * optional. query, page and userId keep the annotation default.
     */
    @LinkMapping("/search/jobsWithFilters")
    public UrlBuilder findJobsWithFilters(@LinkParameter(required = true, value = "locationCode") String fromLocationCode, @LinkParameter("query") String query, @LinkParameter(required = false, value = "filterKeys") String filterKeys, @LinkParameter(required = false, value = "filterValues") String filterValues, @LinkParameter("page") PageRequest page, @LinkParameter("userId") String userId);

    @LinkMapping("/histories/hots")
    public UrlBuilder getHotHistoryByType(@LinkParameter("type") String type, @LinkParameter("limit") int limit);

    @LinkMapping("/feed")
    public UrlBuilder primaryFeed(@LinkParameter(required = true, value = "locationCode") String fromLocationCode, @LinkParameter("page") PageRequest page);

    /**
     * userId fills the path placeholder, while locationCode and page go out as named parameters,
     * as in primaryFeed.
     */
    @LinkMapping("/feed/users/{userId}")
    public UrlBuilder userPrimaryFeed(@LinkParameter(required = true, type = "path", value = "userId") String userId, @LinkParameter(required = true, value = "locationCode") String fromLocationCode, @LinkParameter("page") PageRequest page);
}
