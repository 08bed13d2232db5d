/*
 * Keeps links keyed by relation in insertion order. Jackson fills them through the any-setter,
 * reading each property value as an object with an "href", and writes them back through the
 * any-getter.
 */
package me.pelvarex.client.remote.link;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkResourceSupport implements LinkResource, Serializable {

    private Map<String, LinkElement> links = new LinkedHashMap<>();

    @Override
    public String getLink(String rel) {
        LinkElement ele = links.get(rel);
        // An unknown relation gives null rather than throwing.
        return ele == null ? null : ele.getHref();
    }

    @JsonAnyGetter
    public Map<String, LinkElement> getLinks() {
        return links;
    }

    @JsonAnySetter
    public void addLink(String rel, LinkElement link) {
        // A repeated relation replaces the earlier link.
        links.put(rel, link);
    }

    private static class LinkElement implements Serializable {

        private final String href;

        public LinkElement(@JsonProperty("href") String href) {
            this.href = href;
        }

        public String getHref() {
            return href;
        }
    }
}
