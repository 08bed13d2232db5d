/*
 * Adds links to Page. Jackson builds it through the annotated constructor from number, size,
 * totalElements and content, and fills _links separately. The static helpers read the next or self
 * link from any Page and rewrite a followed link's page size.
 */
package me.pelvarex.client.remote.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.remote.link.LinkResource;
import me.pelvarex.client.remote.link.LinkResourceSupport;
import me.pelvarex.client.remote.link.UrlBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemotePage<T> extends Page<T> implements LinkResource {

    public static final String HTTP_PARAM_PAGE_NUMBER = "pageNumber";
    public static final String HTTP_PARAM_PAGE_SIZE = "pageSize";

    /**
     * Package-private so AbstractFilterableResource can set it from the filtered wrapper.
     */
    @JsonProperty("_links")
    LinkResourceSupport linkSupport;

    public RemotePage(@JsonProperty("number") int page, @JsonProperty("size") int size,
                      @JsonProperty("totalElements") int total, @JsonProperty("content") List<T> content) {
        super(page, size, total, content);
    }

    public static <T> String getNextLink(Page<T> page) {
        // Other Page kinds carry no links and give null, which makes the paging resources fall
        // back to the next page number.
        return page instanceof RemotePage ? ((RemotePage) page).getLink("next") : null;
    }

    public static <T> String getSelfLink(Page<T> page) {
        return page instanceof RemotePage ? ((RemotePage) page).getLink("self") : null;
    }

    @Override
    public String getLink(String rel) {
        return linkSupport.getLink(rel);
    }

    public static String resetParameters(String nextLink, PageRequest pageRequest) {
        // The link is rewritten only when the request reports it was set; otherwise the server's
        // link is followed unchanged. The key used matches HTTP_PARAM_PAGE_SIZE.
        if (pageRequest.wasRequestSet()) {
            UrlBuilder nextLinkBuilder = UrlBuilder.fromUrl(nextLink);
            nextLinkBuilder.query("pageSize", pageRequest.getPageSize());
            nextLink = nextLinkBuilder.toString();
        }
        return nextLink;
    }
}
