/*
 * Mutable holder that pairs an API name with its base URL; both fields stay null until their
 * setters run, and nothing here checks the URL.
 */
package me.pelvarex.client.api;

/**
 * An api endpoint named in the discovery result
 */
public class UtuiApiEndpoint {

    private String apiName;
    private String apiBaseUrl;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    @Override
    public String toString() {
        // Both values are quoted, so a null field prints as the text null inside the quotes.
        return "UtuiApiEndpoint{" +
                "apiName='" + apiName + '\'' +
                ", apiBaseUrl='" + apiBaseUrl + '\'' +
                '}';
    }
}
