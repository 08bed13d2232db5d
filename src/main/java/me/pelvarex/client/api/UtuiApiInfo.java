/*
 * Holds the result of an API discovery: the agent name and its supported version range, the
 * endpoint list, a redirect URL, auth data, the app version and a map of free-form app attributes.
 * Each field has a plain getter and setter, and the class is marked with ModelTransform and a
 * server model path. Named attributes are read through a helper that falls back to a default only
 * when the key is absent from the map.
 */
package me.pelvarex.client.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.pelvarex.client.api.model.AppVersion;
import me.pelvarex.client.api.security.UtuiApiAuth;

/**
 * API discovery result info
 */
@ModelTransform("/api/discovery")
public class UtuiApiInfo {

    private String agentName;
    private String agentMaxVersion;
    private String agentMinVersion;

    private List<UtuiApiEndpoint> endpoints;
    private String redirectUrl;

    private UtuiApiAuth auth;
    private AppVersion appVersion;
    /**
     * Starts as an empty LinkedHashMap, so lookups work before any attributes are set and
     * iteration follows insertion order. The setter replaces the whole map.
     */
    private Map<String,String> appAttributes = new LinkedHashMap<String,String>();

    public UtuiApiInfo() {
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentMaxVersion() {
        return agentMaxVersion;
    }

    public void setAgentMaxVersion(String agentMaxVersion) {
        this.agentMaxVersion = agentMaxVersion;
    }

    public String getAgentMinVersion() {
        return agentMinVersion;
    }

    public void setAgentMinVersion(String agentMinVersion) {
        this.agentMinVersion = agentMinVersion;
    }

    public List<UtuiApiEndpoint> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(List<UtuiApiEndpoint> endpoints) {
        this.endpoints = endpoints;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public UtuiApiAuth getAuth() {
        return auth;
    }

    public void setAuth(UtuiApiAuth auth) {
        this.auth = auth;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public Map<String, String> getAppAttributes() {
        return appAttributes;
    }

    public void setAppAttributes(Map<String, String> appAttributes) {
        this.appAttributes = appAttributes;
    }

    @Override
    public String toString() {
        return "UtuiApiInfo{" +
                "agentName='" + agentName + '\'' +
                ", agentMaxVersion='" + agentMaxVersion + '\'' +
                ", agentMinVersion='" + agentMinVersion + '\'' +
                ", endpoints=" + endpoints +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", auth=" + auth +
                ", appVersion=" + appVersion +
                ", appAttributes=" + appAttributes +
                '}';
    }

    /**
     * Reads the web.uri attribute and falls back to the built-in portal address when that key is
     * missing.
     */
    public String getWebUriAttribute() {
        return getApiAttributeByName("web.uri", "http://portal.example");
    }

    private String getApiAttributeByName(String name, String defVal) {
        String value = appAttributes.get(name);
        // A key that is present with a null value yields null, not the default, because
        // containsKey is only checked after get has returned null. For example, with
        // {"web.uri"=null} getWebUriAttribute returns null, while with an empty map it returns the
        // default.
        return (value != null || appAttributes.containsKey(name)) ? value : defVal;
    }
}
