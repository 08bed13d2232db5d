/*
 * Holds a filtered response as Jackson reads it: the server's filters, the _links object and the
 * inner page in result, with unknown fields ignored.
 */
package me.pelvarex.client.remote.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import me.pelvarex.client.api.data.ResourceFilter;
import me.pelvarex.client.remote.link.LinkResource;
import me.pelvarex.client.remote.link.LinkResourceSupport;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilteredPage<T> implements LinkResource {
	
	private List<ResourceFilter> filters;
	@JsonProperty("_links")
	LinkResourceSupport linkSupport;
    private RemotePage<T> result;
    
	public RemotePage<T> getResult() {
		return result;
	}
	public void setResult(RemotePage<T> result) {
		this.result = result;
	}
	
	public List<ResourceFilter> getFilters() {
		return filters;
	}
	public void setFilters(List<ResourceFilter> filters) {
		this.filters = filters;
	}
	@Override
	public String getLink(String rel) {
		// Reads the wrapper's own _links, not those of the inner page.
		return linkSupport.getLink(rel);
	}
}
