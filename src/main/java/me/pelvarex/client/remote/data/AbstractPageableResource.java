/*
 * Pages through a resource. pageSize() and getPage() fill one shared PageRequest, and the subclass
 * turns it into a URL and fetches the page. getNextPage prefers the page's next link, with the
 * page size reset, and otherwise requests the following page number.
 */
package me.pelvarex.client.remote.data;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.data.PageableResource;

public abstract class AbstractPageableResource<T> implements PageableResource<T> {

    protected final PageRequest pageRequest = new PageRequest();

    public PageableResource<T> pageSize(int pageSize) {
        pageRequest.setPageSize(pageSize);
        return this;
    }

    @Override
    public Page<T> getPage(int pageNo) {
        // The number stays in pageRequest, so later calls see it too.
        pageRequest.setNumber(pageNo);
        String url = createPageableLink(pageRequest);
        return httpGetPage(url);
    }

    @Override
    public Page<T> getNextPage(Page<T> currentPage) {
        String nextLink = RemotePage.getNextLink(currentPage);
        return nextLink == null ? getPage(currentPage.getNumber() + 1) :
                httpGetPage(RemotePage.resetParameters(nextLink, pageRequest));
    }

    abstract protected String createPageableLink(PageRequest pageRequest);

    abstract protected Page<T> httpGetPage(String pagedUrl);

}
