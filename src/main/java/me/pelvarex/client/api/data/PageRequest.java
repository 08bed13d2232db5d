package me.pelvarex.client.api.data;

/**
 * 资源分页请求。
 *
 */
public class PageRequest {

    public static final int DEFAULT_PAGE_SIZE = 10;

    private int page = 0;
    private int size = DEFAULT_PAGE_SIZE;

    /**
     * 是否属性已经设置, 用于只传参存在的参数
     */
    private volatile boolean requestSet = false;

    /**
     * Return the number of items to be returned.
     *
     * @return the number of items of that page
     */
    public int getPageSize() {
        return size;
    }

    /**
     * Set the number of elements to be returned. Non-positive values fall back to 10.
     *
     * @param size the number of elements
     */
    public void setPageSize(int size) {
        // This flag is set even when the size falls back to the default, so wasRequestSet()
        // reports that a caller touched the request, whatever the value it ended with.
        requestSet = true;

        // Any size of zero or below falls back to DEFAULT_PAGE_SIZE, so a page request always has
        // at least 1 item; for example setPageSize(-5) gives a size of 10.
        if (size <= 0) {
            this.size = DEFAULT_PAGE_SIZE;
        } else {
            this.size = size;
        }
    }


    /**
     * Return the page to be returned.
     *
     * @return the page to be returned
     */
    public int getNumber() {
        return page;
    }

    /**
     * Set the page to be returned. Defaults to 0.
     *
     * @param page the page to be returned
     */
    public void setNumber(int page) {
        // No range check is done here, so a negative page number is stored as given.
        requestSet = true;
        this.page = page;
    }

    public boolean wasRequestSet() {
        return requestSet;
    }
}
