/*
 * Holds the auth part of a discovery result as a plain bean: the user id, plus the times the auth
 * was issued and expires.
 */
package me.pelvarex.client.api.security;

import java.util.Date;

/**
 * The auth part of the discovery result
 */
public class UtuiApiAuth {

    private String userId;
    private Date issuedTime;
    private Date expireTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getIssuedTime() {
        return issuedTime;
    }

    public void setIssuedTime(Date issuedTime) {
        this.issuedTime = issuedTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        // Builds a debugging text with the user id in single quotes and both dates in Date's
        // default form; null fields print as null.
        return "UtuiApiAuth{" +
                "userId='" + userId + '\'' +
                ", issuedTime=" + issuedTime +
                ", expireTime=" + expireTime +
                '}';
    }
}
