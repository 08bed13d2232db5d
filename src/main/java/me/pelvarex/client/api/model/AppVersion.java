/*
 * Plain settable bean describing an app release, with its version, download details and summary
 * text; no field is derived or validated, and the strings stay null and the numbers 0 until set.
 */
package me.pelvarex.client.api.model;

/**
 * 应用版本, 有新版本时由 discovery 返回。
 */
public class AppVersion {

    private int versionCode;
    private String versionName;
    /**
     * Held as a long, so sizes past the int range fit, and it can go straight to
     * StringUtil.humanReadableByte, e.g. 1536 gives "1.5 KB".
     */
    private long size;
    private String summary;
    private String downLoadUrl;
    private String fileName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
