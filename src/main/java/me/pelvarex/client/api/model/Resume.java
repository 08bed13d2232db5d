/*
 * Serializable résumé record tagged with ModelTransform path /api/resume. People writes it into a
 * Parcel with writeSerializable and reads it back with readSerializable, so every field has to
 * stay serializable; String, int and Date all are. The fields are plain settable values with no
 * checks.
 */
package me.pelvarex.client.api.model;

import java.io.Serializable;
import java.util.Date;

import me.pelvarex.client.api.ModelTransform;

/**
 * 简历。
 */
@ModelTransform("/api/resume")
public class Resume implements Serializable {

    private String resumeId;
    private String resourceId;
    private String name;
    private String mimeType;
    /**
     * Kept exactly as set; nothing here ties it to resourceId.
     */
    private String resourceURL;
    private int size;
    /**
     * Date is mutable and the getter returns the same object, so changing it changes this resume.
     */
    private Date updatedTime;

    public String getResumeId() {
        return resumeId;
    }

    public void setResumeId(String resumeId) {
        this.resumeId = resumeId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }
}
