/*
 * Fetches pages of a filtered resource. filter() collects key and value pairs, and getPage() joins
 * them into comma lists. The subclass builds the URL from those lists and fetches a FilteredPage,
 * which is then unwrapped; the filters the server returned are kept. getNextPage follows the
 * page's next link when there is one, else requests the following page number. The page request
 * and filter lists live on the instance and are shared by every call.
 */
package me.pelvarex.client.remote.data;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.data.FilterableResource;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.data.ResourceFilter;

public abstract class AbstractFilterableResource<T> implements FilterableResource<T> {
	
	private static final String SEPARATOR = ",";
	
	/**
	 * Filters reported by the last response; null until a page has been fetched.
	 */
	private List<ResourceFilter> filters;
    protected final PageRequest pageRequest = new PageRequest();
    
    /**
     * Parallel lists: the n-th key pairs with the n-th value, and both keep duplicates in the
     * order added.
     */
    private List<String> filterKeys = new ArrayList<String>();
    private List<String> filterValues = new ArrayList<String>();

    public FilterableResource<T> pageSize(int pageSize) {
        pageRequest.setPageSize(pageSize);
        return this;
    }
    
    public FilterableResource<T> filter(String key ,String value) {
    	filterKeys.add(key);
    	filterValues.add(value);
    	return this;
    }
    
    public List<ResourceFilter> getResourceFilters() {
        return filters;
    }

    @Override
    public Page<T> getPage(int pageNo) {
        pageRequest.setNumber(pageNo);
        String keys = listToString(filterKeys);
        String values = listToString(filterValues);
        String url = createFilterableLink(keys,values,pageRequest);
        FilteredPage<T> result = httpGetPage(url);
        // The filters stay with this resource, so the later pages, by link or by number, carry
        // them too.
        return handleResult(result);
    }
    
    private Page<T> handleResult(FilteredPage<T> result) {
        // copy the links of the wrapper onto the result page
        if (result.getResult() != null) {
            // Without this, the returned page would answer getLink from its own links, which the
            // wrapper's _links never reach.
            result.getResult().linkSupport = result.linkSupport;
        }
        
        // Stored even when the inner page is null, in which case null is returned.
        filters = result.getFilters();
        return result.getResult();
    }
    
    private String listToString(List<String> list){
    	// Example: keys [a, b] build "a,b," and the trailing comma is deleted, giving "a,b"; an
    	// empty list yields null, not an empty string.
    	if(!list.isEmpty()){
    		StringBuilder sb = new StringBuilder();
    		for(String s : list){
    			sb.append(s).append(SEPARATOR);
    		}
    		sb.deleteCharAt(sb.length() - 1);
    		return sb.toString();
    	}
    	return null;
    }

    @Override
    public Page<T> getNextPage(Page<T> currentPage) {
        String nextLink = RemotePage.getNextLink(currentPage);
        // A followed link gets the requested page size and also goes through handleResult, so
        // links and filters are refreshed; with no link, page number + 1 is fetched with the
        // current filters.
        return nextLink == null ? getPage(currentPage.getNumber() + 1) :
                handleResult(httpGetPage(RemotePage.resetParameters(nextLink, pageRequest)));
    }

    abstract protected String createFilterableLink(String keys,String values,PageRequest pageRequest);

    abstract protected FilteredPage<T> httpGetPage(String pagedUrl);

}
