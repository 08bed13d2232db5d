/*
 * Settable bean tagged with ModelTransform path /api/auth. It carries the values of a login check
 * (key, validation, type and device token) together with the user id and token strings. Nothing
 * here fills, links or checks them.
 */
package me.pelvarex.client.api.model;

import me.pelvarex.client.api.ModelTransform;

/**
 * 手机号登录验证。
 */
@ModelTransform("/api/auth")
public class Auth {

    private String key;
    private String validation;
    /**
     * A free string; no set of allowed values is enforced here.
     */
    private String type;
    private String deviceToken;
    private String userId;
    private String token;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
