/*
 * Fetches pages of the job feed for an optional location and user, building on the paging request
 * and location held by AbstractFeedBuilder. getPage and getNextPage build the URL from SearchLinks
 * and that shared request, and each fetched page can replace the current location with the one
 * named in its self link. Subclasses supply how a location code is turned into a Location.
 */
package me.pelvarex.client.remote.builder;

import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.api.builder.search.AbstractFeedBuilder;
import me.pelvarex.client.api.builder.search.FeedBuilder;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.remote.builder.links.SearchLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.data.RemotePage;
import me.pelvarex.client.remote.http.HttpProcessorProvider;
import me.pelvarex.client.remote.http.HttpResult;
import me.pelvarex.client.remote.link.UrlBuilder;

abstract class RemoteFeedBuilder extends AbstractFeedBuilder implements FeedBuilder {
    private final HttpProcessorProvider httpProvider;
    private final SearchLinks searchLinks;
    /**
     * Null selects the public feed; otherwise the feed for this user is fetched.
     */
    private final String userId;

    public RemoteFeedBuilder(HttpProcessorProvider httpProvider, UtuiApiInfo apiInfo) {
        this(httpProvider, apiInfo, null);
    }

    public RemoteFeedBuilder(HttpProcessorProvider httpProvider, UtuiApiInfo apiInfo, String userId) {
        this.httpProvider = httpProvider;
        this.searchLinks = UtuiLinks.getApiComponent(apiInfo, SearchLinks.class);
        this.userId = userId;
    }

    @Override
    public Page<Job> getPage(int pageNo) {
        // Writes the page number into the shared pageRequest, which getNextPage also passes when
        // it resets a next link.
        pageRequest.setNumber(pageNo);

        String locationCode;
        if(location == null) {
            locationCode = null;
        } else {
            locationCode = location.getCode();
        }
        return httpGetPage(userId == null?
                searchLinks.primaryFeed(locationCode, pageRequest).toString()
                :searchLinks.userPrimaryFeed(userId, locationCode, pageRequest).toString());
    }

    /**
     * After decoding, adopts the location named in the page's self link so later pages follow the
     * server's location; a page without one leaves the current location unchanged.
     */
    private Page<Job> httpGetPage(String url) {
        HttpResult<Page<Job>> result = this.httpProvider.processor().httpGet(url, DecoderBuilder.type(Job.class).withPage().build());
        Page<Job> ret = result.get();
        Location queryLocation = getLocationFromPage(ret);
        if(queryLocation != null) {
            this.location = queryLocation;
        }
        return ret;
    }

    /**
     * Follows the page's next link with its parameters reset from pageRequest; when the page has
     * no next link it asks for the page after its number, for example page 2 when the current page
     * is 1.
     */
    @Override
    public Page<Job> getNextPage(Page<Job> currentPage) {
        String nextLink = RemotePage.getNextLink(currentPage);
        if(nextLink == null) {
            return getPage(currentPage.getNumber() + 1);
        } else {
            return httpGetPage(RemotePage.resetParameters(nextLink, pageRequest));
        }
    }

    /**
     * Returns null when there is no self link or the link has no locationCode query. When the code
     * matches the current location, that object is reused and no lookup through
     * getLocationByLocationCode is made.
     */
    @Override
    public Location getLocationFromPage(Page<Job> currentPage) {
        String selfLink = RemotePage.getSelfLink(currentPage);
        if(selfLink != null) {
            String queryLocationCode = UrlBuilder.fromUrl(selfLink).getQuery("locationCode");
            if(queryLocationCode != null) {
                return location != null && queryLocationCode.equals(location.getCode())? location:
                        getLocationByLocationCode(queryLocationCode);
            }
        }
        return null;
    }

    protected abstract Location getLocationByLocationCode(String locationCode);
}
