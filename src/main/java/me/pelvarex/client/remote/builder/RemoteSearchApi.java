/*
 * Provides job search over HTTP: feed builders for general and per-user feeds, a list of popular
 * search terms, and a filterable job search whose pages are fetched on demand. Both feed builders
 * resolve location codes through the master data API of this outer instance. The filtered search
 * builds each page URL from the location, query, filters, page request and current user id.
 */
package me.pelvarex.client.remote.builder;

import java.util.List;

import me.pelvarex.client.api.builder.MasterDataApi;
import me.pelvarex.client.api.builder.SearchApi;
import me.pelvarex.client.api.builder.search.FeedBuilder;
import me.pelvarex.client.api.data.FilterableResource;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.remote.builder.links.SearchLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.data.AbstractFilterableResource;
import me.pelvarex.client.remote.data.FilteredPage;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteSearchApi extends RemoteApiSupport implements SearchApi {
    /**
     * Type key sent with the hot-search request to select job searches.
     */
    private static final String SEARCH_JOB = "SEARCHJOB";

    private SearchLinks links;

    private SearchLinks getLinks() {
        if (links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), SearchLinks.class);
        }
        return links;
    }

    @Override
    public FeedBuilder feed() {
        return new RemoteFeedBuilder(getHttpProvider(), getApiInfo()) {
            @Override
            protected Location getLocationByLocationCode(String queryLocationCode) {
                return RemoteSearchApi.this.api(MasterDataApi.class).locationByCode(queryLocationCode);
            }
        };
    }

    @Override
    public FeedBuilder userFeed() {
        // Same as feed(), except that the builder is also given the current user id.
        return new RemoteFeedBuilder(getHttpProvider(), getApiInfo(), getUserId()) {
            @Override
            protected Location getLocationByLocationCode(String queryLocationCode) {
                return RemoteSearchApi.this.api(MasterDataApi.class).locationByCode(queryLocationCode);
            }
        };
    }

    @Override
    public List<String> hotSearch(String locationCode, int limit) {
        // The type key and limit are passed to the link builder, and the response is decoded as a
        // list of plain strings.
        String url = getLinks().getHotHistoryByType(SEARCH_JOB, limit).toString();
        HttpResult<List<String>> result = getHttpProvider()
                .processor()
                .httpGet(url, DecoderBuilder.type(String.class).name("/api/hotSearch").withResourceList().build());
        return result.get();
    }

    @Override
    public FilterableResource<Job> searchWithFilter(final String locationCode, final String query) {
        return new AbstractFilterableResource<Job>() {
            @Override
            protected FilteredPage<Job> httpGetPage(String pageableLink) {
                return getHttpProvider().processor()
                        .httpGet(pageableLink, DecoderBuilder.type(Job.class).withFilteredPage().build()).get();
            }

            @Override
            protected String createFilterableLink(String filterKeys, String filterValues, PageRequest pageRequest) {
                return getLinks().findJobsWithFilters(locationCode, query, filterKeys, filterValues, pageRequest,
                        getUserId()).toString();
            }
        };
    }
}
