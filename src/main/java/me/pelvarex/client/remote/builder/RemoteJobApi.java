/*
 * Implements the job API over HTTP with JobLinks created once from the API info. Single jobs are
 * read and created with plain GET and POST calls, cancelling posts a status value, and the two
 * list methods return lazy pagers that build a link for each page request and decode a page of
 * jobs. User-scoped links read the user id from the token when each URL is built.
 */
package me.pelvarex.client.remote.builder;

import me.pelvarex.client.api.builder.JobApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.remote.builder.links.JobLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.builder.transform.EncoderBuilder;
import me.pelvarex.client.remote.data.AbstractPageableResource;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteJobApi extends RemoteApiSupport implements JobApi {
    private JobLinks links;

    private JobLinks getLinks() {
        if(links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), JobLinks.class);
        }
        return links;
    }

    @Override
    public Job getJob(String jobId) {
        String url = getLinks().getJob(jobId).toString();
        HttpResult<Job> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Job.class).build());
        return result.get();
    }

    /**
     * Posts the job to the current user's create link and returns the reply body as a plain
     * string, not a decoded Job.
     */
    @Override
    public String createJob(Job data) {
        String url = getLinks().createJobByUser(getUserId()).toString();
        HttpResult<String> result = getHttpProvider().processor().httpPost(url, data,
                EncoderBuilder.type(Job.class).build(),
                DecoderBuilder.asResourceString());
        return result.get();
    }

    /**
     * companyId is captured by the pager and used for every page it loads; no request is sent
     * until a page is asked for.
     */
    @Override
    public PageableResource<Job> listCompanyPublishedJobs(String companyId) {
        return new AbstractPageableResource<Job>() {
            @Override
            protected Page<Job> httpGetPage(String pageableLink) {
                return getHttpProvider().processor().httpGet(pageableLink,
                        DecoderBuilder.type(Job.class).withPage().build()).get();
            }

            @Override
            protected String createPageableLink(PageRequest pageRequest) {
                return getLinks().getCompanyPublishedJobs(companyId, pageRequest).toString();
            }
        };
    }

    /**
     * Cancels by posting the CANCEL status to the status link for this job and user; the reply
     * body is decoded as ignored and the value from get() is dropped.
     */
    @Override
    public void cancelJob(String jobId) {
        String url = getLinks().updateJobStatus(jobId, getUserId()).toString();
        HttpResult<Void> result = getHttpProvider().processor().httpPost(url,
                Job.Status.CANCEL, EncoderBuilder.type(Job.Status.class).build(),
                DecoderBuilder.asIgnored());
        result.get();
    }

    /**
     * Like the company pager, but reads the user id each time a page link is built, so a token
     * changed between pages changes the user in later links.
     */
    @Override
    public PageableResource<Job> listMyPublishedJobs() {
        return new AbstractPageableResource<Job>() {
            @Override
            protected Page<Job> httpGetPage(String pageableLink) {
                return getHttpProvider().processor().httpGet(pageableLink, DecoderBuilder.type(Job.class).withPage().build()).get();
            }

            @Override
            protected String createPageableLink(PageRequest pageRequest) {
                return getLinks().getJobsByUserId(getUserId(), pageRequest).toString();
            }
        };
    }
}
