/*
 * A plain mutable bean holding one status-tracking entry as three strings, a key, its value and a
 * comment. Each is read and written through a getter and setter with no checks.
 */
package me.pelvarex.client.api.model;

/**
 * 状态跟踪记录。
 */
public class StatusTrackingItem {

    private String key;
    private String value;
    private String comment;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
