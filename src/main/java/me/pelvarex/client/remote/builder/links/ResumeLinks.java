/*
 * Declares resume links for the resume component. Most address one resume through the {resumeId}
 * path segment.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("resume")
public interface ResumeLinks {

    @LinkMapping("/{resumeId}")
    public UrlBuilder getResume(@LinkParameter(type = "path", value = "resumeId") String resumeId);

    /**
     * Several ids go out as an array under the singular name resumeId.
     */
    @LinkMapping("")
    public UrlBuilder getResumesByIds(@LinkParameter("resumeId") String[] resumeIds);

    /**
     * The send, request and forward email links share the {resumeId} placeholder. Request and
     * forward also take the recipient under the name for.
     */
    @LinkMapping("/{resumeId}/email/send")
    public UrlBuilder emailSendResume(@LinkParameter(type = "path", value = "resumeId") String resumeId);

    @LinkMapping("/{resumeId}/email/request")
    public UrlBuilder emailRequestResume(@LinkParameter(type = "path", value = "resumeId") String resumeId, @LinkParameter("for") String recipient);

    @LinkMapping("/{resumeId}/email/forward")
    public UrlBuilder emailForwardResume(@LinkParameter(type = "path", value = "resumeId") String resumeId, @LinkParameter("for") String recipient);

    /**
     * This uses the same mapping as getResume, so only the method name tells the two apart.
     */
    @LinkMapping("/{resumeId}")
    public UrlBuilder uploadResourceContent(@LinkParameter(type = "path", value = "resumeId") String resumeId);

    /**
     * This is mapped to a single slash, unlike the empty mapping used by other empty-path links.
     */
    @LinkMapping("/")
    public UrlBuilder createResume();

    @LinkMapping("/{resumeId}/addResource")
    public UrlBuilder addResourceInResume(@LinkParameter(type = "path", value = "resumeId") String resumeId);
}
