/*
 * Declares job link shapes for the job component. Jobs are addressed by a {jobId} or {companyId}
 * path segment, and the acting user is passed under the short name u.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("job")
public interface JobLinks {

    @LinkMapping("/{jobId}")
    public UrlBuilder getJob(@LinkParameter(value = "jobId", type = "path") String jobId);

    @LinkMapping("/byCompany/{companyId}/in_progress")
    public UrlBuilder getCompanyPublishedJobs(@LinkParameter(value = "companyId", type = "path") String companyId, @LinkParameter("page") PageRequest page);

    /**
     * The user id goes out as u, as in every other job link here that takes a user.
     */
    @LinkMapping("/{jobId}/status")
    public UrlBuilder updateJobStatus(@LinkParameter(value = "jobId", type = "path") String jobId, @LinkParameter("u") String userId);

    /**
     * getJobsByUserId and createJobByUser share the empty mapping, so both target the component
     * base URL. They differ only in the parameters they add.
     */
    @LinkMapping("")
    public UrlBuilder getJobsByUserId(@LinkParameter("u") String userId, @LinkParameter("page") PageRequest page);

    @LinkMapping("")
    public UrlBuilder createJobByUser(@LinkParameter("u") String userId);
}
