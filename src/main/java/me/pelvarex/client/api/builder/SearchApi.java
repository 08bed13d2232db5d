package me.pelvarex.client.api.builder;

import java.util.List;

import me.pelvarex.client.api.builder.search.FeedBuilder;
import me.pelvarex.client.api.data.FilterableResource;
import me.pelvarex.client.api.model.Job;

/**
 * Search api builder used in
 * {@link UtuiClientApi.searchApi()}
 */
public interface SearchApi {
    /**
     * search
     *
     * @return FeedBuilder
     */
    public FeedBuilder feed();

    /**
     * user's feed
     *
     * @return FeedBuilder
     */
    public FeedBuilder userFeed();

    /**
     * Hot keywords for user
     *
     * @return hot keywords
     */
    public List<String> hotSearch(String keyword, int size);

    /**
     * search job with keyword (advanced search)
     *
     * @return filterable jobs
     */
    public FilterableResource<Job> searchWithFilter(String keyword, String criteria);
}
