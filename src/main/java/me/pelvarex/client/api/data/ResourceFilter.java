package me.pelvarex.client.api.data;

/**
 * A filter the server offers with a filtered page
 */
public class ResourceFilter {
}
