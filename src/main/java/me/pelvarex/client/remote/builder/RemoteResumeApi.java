/*
 * Calls the resume endpoints over HTTP, one request per method: create a resume and get its id,
 * attach resource metadata or upload file content to a resume, fetch one or several resumes, and
 * trigger three email actions. Every URL comes from ResumeLinks, which are loaded from
 * getApiInfo() on first use and then cached. The email methods post an empty string with the
 * "simple" String encoder and discard the response, so they return nothing.
 */
package me.pelvarex.client.remote.builder;

import java.io.InputStream;
import java.util.List;

import me.pelvarex.client.api.builder.ResumeApi;
import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.Resume;
import me.pelvarex.client.remote.builder.links.ResumeLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.builder.transform.EncoderBuilder;
import me.pelvarex.client.remote.http.HttpResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteResumeApi extends RemoteApiSupport implements ResumeApi {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteResumeApi.class);

    private ResumeLinks links;

    @Override
    public String createResume(Resume data) {
        // The create URL takes no user or resume id; the new id comes back as the response string.
        String url = getLinks().createResume().toString();
        HttpResult<String> result = getHttpProvider().processor()
                .httpPost(url, data, EncoderBuilder.type(Resume.class).build(), DecoderBuilder.asResourceString());
        return result.get();
    }

    @Override
    public Resume addResourceInResume(String resumeId, Resource data) {
        String url = getLinks().addResourceInResume(resumeId).toString();
        HttpResult<Resume> result = getHttpProvider().processor()
                .httpPost(url, data, EncoderBuilder.type(Resource.class).build(),
                        DecoderBuilder.type(Resume.class).build());
        return result.get();
    }

    @Override
    public Resume uploadResourceContent(String resumeId, InputStream in, String fileName) {
        // Returns the whole Resume decoded from the response, not only the uploaded content.
        String url = getLinks().uploadResourceContent(resumeId).toString();
        HttpResult<Resume> result = getHttpProvider().processor()
                .httpPost(url, DecoderBuilder.type(Resume.class).build(), in, fileName);
        return result.get();
    }

    @Override
    public Resume getResume(String resumeId) {
        String url = getLinks().getResume(resumeId).toString();
        HttpResult<Resume> result = getHttpProvider().processor()
                .httpGet(url, DecoderBuilder.type(Resume.class).build());
        return result.get();
    }

    @Override
    public List<Resume> getResumesByIds(String[] resumeId) {
        // All ids go into a single URL and the response is decoded as a resource list, so one call
        // covers many resumes.
        String url = getLinks().getResumesByIds(resumeId).toString();
        HttpResult<List<Resume>> result = getHttpProvider().processor()
                .httpGet(url, DecoderBuilder.type(Resume.class).withResourceList().build());
        return result.get();
    }

    @Override
    public void emailRequestResume(String resumeId, String resumeForName) {
        // The resume id and the name the request is for are both passed to the link builder; the
        // posted body is empty.
        String url = getLinks().emailRequestResume(resumeId, resumeForName).toString();
        HttpResult<Void> result = getHttpProvider().processor()
                .httpPost(url, "", EncoderBuilder.type(String.class).name("simple").build(), DecoderBuilder.asIgnored());
        result.get();
    }

    @Override
    public void emailForwardResume(String resumeId, String resumeForName) {
        String url = getLinks().emailForwardResume(resumeId, resumeForName).toString();
        HttpResult<Void> result = getHttpProvider().processor()
                .httpPost(url, "", EncoderBuilder.type(String.class).name("simple").build(), DecoderBuilder.asIgnored());
        result.get();
    }

    @Override
    public void emailSendResume(String resumeId) {
        // Same empty-body post as the two methods above, with only the resume id passed to the
        // link builder.
        String url = getLinks().emailSendResume(resumeId).toString();
        HttpResult<Void> result = getHttpProvider().processor()
                .httpPost(url, "", EncoderBuilder.type(String.class).name("simple").build(), DecoderBuilder.asIgnored());
        result.get();
    }

    /**
     * Caches the links after the first call, so api info that changes afterwards is not picked up
     * by this instance.
     */
    private ResumeLinks getLinks() {
        if (links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), ResumeLinks.class);
        }
        return links;
    }

}
