package me.pelvarex.client.api.builder;

import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.Job;

/**
 * Job api builder used in
 * {@link UtuiClientApi.jobApi()}
 */
public interface JobApi {
    /**
     * Single job by id. The listing methods page their results.
     */
    public Job getJob(String id);

    /**
     * list all published jobs of mine
     *
     * @return               pageable result
     */
    public PageableResource<Job> listMyPublishedJobs();

    /**
     * list all public jobs of specific company
     *
     * @return               pageable result
     */
    public PageableResource<Job> listCompanyPublishedJobs(String companyId);

    /**
     * Returns the new job's id as a string.
     */
    public String createJob(Job job);

    /**
     * Identified by id only; nothing is returned.
     */
    public void cancelJob(String jobId);
}
