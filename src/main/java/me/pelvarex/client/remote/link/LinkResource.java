/*
 * Resource that gives a link href by relation name; the constants are common relation names and
 * the JSON property holding the links.
 */
package me.pelvarex.client.remote.link;

public interface LinkResource {

    String REL_SELF = "self";
    String REL_FIRST = "first";
    String REL_LAST = "last";
    String REL_NEXT = "next";
    String REL_PREVIOUS = "prev";

    String JSON_PROPERTY = "_links";

    String getLink(String rel);
}
