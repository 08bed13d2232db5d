package me.pelvarex.client.api.builder;

import java.io.InputStream;
import java.util.List;

import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.Resume;

/**
 * Resume api builder used in
 * {@link UtuiClientApi.resumeApi()}
 */
public interface ResumeApi {
    public Resume getResume(String id);

    /**
     * Fetches several resumes in one call, one for each id given.
     */
    public List<Resume> getResumesByIds(String[] ids);

    /**
     * create resume profile
     *
     * @return resume string id newly created(throw exception if error)
     */
    public String createResume(Resume resume);

    /**
     * upload resource for resume
     *
     * @return resume with resource added(throw exception if error)
     */
    public Resume uploadResourceContent(String resumeId, InputStream inputStream, String name);

    /**
     * add resource(url) for resume
     *
     * @return resume with resource added(throw exception if error)
     */
    public Resume addResourceInResume(String resumeId, Resource resource);

    /**
     * Send resume by email
     *
     * @return void(throw exception if error not-200)
     */
    public void emailForwardResume(String resumeId, String email);

    /**
     * Request resume by email
     *
     * @return void(throw exception if error not-200)
     */
    public void emailRequestResume(String resumeId, String email);

    /**
     * Send my default resume by email
     *
     * @return void(throw exception if error not-200)
     */
    public void emailSendResume(String email);
}
