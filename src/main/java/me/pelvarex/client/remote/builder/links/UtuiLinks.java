/*
 * Creates instances of the link interfaces. getApiComponent reads the class's LinkApiComponent
 * name, finds the endpoint whose api name matches it ignoring case, and hands that endpoint's base
 * URL to LinksBuilder.create. A class without the annotation, or with no matching endpoint, is
 * rejected with IllegalArgumentException.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.api.UtuiApiEndpoint;
import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinksBuilder;

public class UtuiLinks {

    public static <T> T getApiComponent(UtuiApiInfo apiInfo, Class<T> apiComponentClass) {
        LinkApiComponent apiComponent = apiComponentClass.getAnnotation(LinkApiComponent.class);
        if (null == apiComponent) {
            throw new IllegalArgumentException("Invalid api component class has no annotation " + LinkApiComponent.class + " presented: " + apiComponentClass);
        }
        String apiComponentName = apiComponent.value();
        // The scan follows endpoint order and returns on the first match. Two components sharing a
        // name, such as resource, therefore get the same base URL.
        for (UtuiApiEndpoint endpoint : apiInfo.getEndpoints()) {
            if (apiComponentName.equalsIgnoreCase(endpoint.getApiName())) {
                return createApiComponent(endpoint, apiComponentClass);
            }
        }
        throw new IllegalArgumentException("No api endpoint for: " + apiComponentName);
    }

    private static <T> T createApiComponent(UtuiApiEndpoint endpoint, Class<T> apiComponentClass) {
        return createApiComponent(endpoint.getApiBaseUrl(), apiComponentClass);
    }

    /**
     * This skips the annotation lookup, so it also serves interfaces without LinkApiComponent,
     * such as DiscoveryLinks.
     */
    public static <T> T createApiComponent(String baseUrl, Class<T> apiComponentClass) {
        return LinksBuilder.create(apiComponentClass, baseUrl);
    }
}
