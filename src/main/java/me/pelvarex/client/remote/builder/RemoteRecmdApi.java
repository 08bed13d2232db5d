/*
 * Implements the recommendation API over HTTP: every request URL comes from lazily loaded
 * RecmdLinks, goes through the HTTP provider's processor with an encoder and decoder for the
 * payload, and the decoded response is returned where there is one. The two listing methods return
 * pageable resources. Their page fetch decodes a page of Recommend items and then replaces each
 * item's recommender, candidate and, for the caller's own list, job with full objects fetched
 * through the user and job APIs, so each page costs extra remote calls per item. Accept and reject
 * post a status to the same per-recommendation URL.
 */
package me.pelvarex.client.remote.builder;

import java.util.List;

import me.pelvarex.client.api.builder.JobApi;
import me.pelvarex.client.api.builder.RecmdApi;
import me.pelvarex.client.api.builder.UserApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.RecmdSum;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.remote.builder.links.RecmdLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.builder.transform.EncoderBuilder;
import me.pelvarex.client.remote.data.AbstractPageableResource;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteRecmdApi extends RemoteApiSupport implements RecmdApi {
    private RecmdLinks links;
    private UserApi userApi;

    /**
     * Builds the links from getApiInfo() on first use and keeps them; every later call reuses the
     * cached instance.
     */
    private RecmdLinks getLinks() {
        if (links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), RecmdLinks.class);
        }
        return links;
    }

    @Override
    public String createRecmd(Recommend recmd) {
        // The recommender is set to the full current user before encoding, so any recommender
        // already on the argument is overwritten.
        recmd.setRecommender(api(UserApi.class).currentUser());
        String url = getLinks().createRecmdByUser(getUserId()).toString();
        HttpResult<String> result = getHttpProvider().processor()
                .httpPost(url, recmd, EncoderBuilder.type(Recommend.class).build(), DecoderBuilder.asResourceString());
        return result.get();
    }

    @Override
    public List<RecmdSum> listRecmdCount(String[] jobIds) {
        // All job ids go into one request, and the response is decoded as a resource list of
        // RecmdSum entries.
        String url = getLinks().getRecmdCountsByJobs(jobIds, 10L).toString();
        HttpResult<List<RecmdSum>> result = getHttpProvider().processor()
                .httpGet(url, DecoderBuilder.type(RecmdSum.class).withResourceList().build());
        return result.get();
    }

    @Override
    public PageableResource<Recommend> listRecmds(final String jobId) {
        return new AbstractPageableResource<Recommend>() {
            @Override
            protected Page<Recommend> httpGetPage(String pageableLink) {
                Page<Recommend> page = getHttpProvider().processor()
                        .httpGet(pageableLink, DecoderBuilder.type(Recommend.class).withPage().build()).get();
                // Each item on the page is enriched in place before the page is handed back, which
                // costs two user lookups per recommendation.
                for (Recommend recmd : page.getContent()) {
                    setMoreFields(recmd);
                }
                return page;
            }

            @Override
            protected String createPageableLink(PageRequest pageRequest) {
                return getLinks().getRecmdsByJobId(jobId, pageRequest).toString();
            }
        };
    }

    @Override
    public PageableResource<Recommend> listMyRecmds() {
        return new AbstractPageableResource<Recommend>() {
            @Override
            protected Page<Recommend> httpGetPage(String pageableLink) {
                Page<Recommend> page = getHttpProvider().processor()
                        .httpGet(pageableLink, DecoderBuilder.type(Recommend.class).withPage().build()).get();
                for (Recommend recmd : page.getContent()) {
                    setMyRecmdMoreFields(recmd);
                }
                return page;
            }

            @Override
            protected String createPageableLink(PageRequest pageRequest) {
                // Pages are selected by the current user's id as recommender, whereas listRecmds
                // selects by job id.
                return getLinks().getRecmdsByRecmderUserId(getUserId(), pageRequest).toString();
            }
        };
    }

    /**
     * Needs recommender, candidate and job set on each item, each with its id. The candidate is
     * fetched as a friend of the recommender, and that id is read after the recommender was
     * replaced, so it comes from the fetched user.
     */
    private void setMyRecmdMoreFields(Recommend recmd) {
        recmd.setRecommender(api(UserApi.class).getUserWithoutRestriction(recmd.getRecommender().getId()));
        recmd.setCandidate(api(UserApi.class).getUserFriendWithoutRestriction(recmd.getRecommender().getId(), recmd
                .getCandidate().getId()));
        recmd.setJob(api(JobApi.class).getJob(recmd.getJob().getJobId()));
    }

    private void setMoreFields(Recommend recmd) {
        recmd.setRecommender(api(UserApi.class).getUserWithoutRestriction(recmd.getRecommender().getId()));
        recmd.setCandidate(api(UserApi.class).getUserFriendWithoutRestriction(recmd.getRecommender().getId(), recmd
                .getCandidate().getId()));
    }

    @Override
    public void acceptRecmd(Recommend recmd, String comment) {
        // Accept and reject build the same URL; only the posted status differs, SUCCESS here and
        // REJECT in rejectRecmd. The comment is passed to the link builder, while the body carries
        // only the status.
        String url = getLinks().updateRecmdStatus(recmd.getId(), getUserId(), comment).toString();
        HttpResult<Void> result = getHttpProvider().processor()
                .httpPost(url, Recommend.Status.SUCCESS, EncoderBuilder.type(Recommend.Status.class).build(),
                        DecoderBuilder.asIgnored());
        result.get();
    }

    @Override
    public void rejectRecmd(Recommend recmd, String comment) {
        String url = getLinks().updateRecmdStatus(recmd.getId(), getUserId(), comment).toString();
        HttpResult<Void> result = getHttpProvider().processor()
                .httpPost(url, Recommend.Status.REJECT, EncoderBuilder.type(Recommend.Status.class).build(),
                        DecoderBuilder.asIgnored());
        result.get();
    }

}
