/*
 * Settable bean tagged with ModelTransform path /api/resource, describing an uploaded file by its
 * id, name, MIME type, size and owning user id; nothing here checks or derives them.
 */
package me.pelvarex.client.api.model;

import me.pelvarex.client.api.ModelTransform;

/**
 * 上传的资源文件。
 */
@ModelTransform("/api/resource")
public class Resource {

    private String resourceId;
    private String name;
    private String mimeType;
    /**
     * An int, so it holds at most Integer.MAX_VALUE, unlike the long size in AppVersion.
     */
    private int size;
    private String userId;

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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
