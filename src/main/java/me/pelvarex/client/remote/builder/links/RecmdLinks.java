/*
 * Declares links for the recmd component. Four methods share the empty mapping, and one status
 * update targets a single record by its {recmdId} segment.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("recmd")
public interface RecmdLinks {

    /**
     * Each empty-mapped method targets the component base URL and is told apart only by its
     * parameters.
     */
    @LinkMapping("")
    public UrlBuilder createRecmdByUser(@LinkParameter("u") String userId);

    @LinkMapping("")
    public UrlBuilder getRecmdsByJobId(@LinkParameter("jobId") String jobId, @LinkParameter("page") PageRequest page);

    @LinkMapping("")
    public UrlBuilder getRecmdsByRecmderUserId(@LinkParameter("recmderUserId") String recmderUserId, @LinkParameter("page") PageRequest page);

    /**
     * jobIds goes out as an array under a single parameter name, with limit as a long.
     */
    @LinkMapping("")
    public UrlBuilder getRecmdCountsByJobs(@LinkParameter("jobIds") String[] jobIds, @LinkParameter("limit") long limit);

    @LinkMapping("/{recmdId}/status")
    public UrlBuilder updateRecmdStatus(@LinkParameter(value = "recmdId", type = "path") String recmdId, @LinkParameter("u") String userId, @LinkParameter("comment") String comment);
}
