/*
 * Immutable page of results: the constructor fixes the page number, the requested size, the total
 * count and the item list. The getters work out the item count and the page count from these
 * fields.
 */
package me.pelvarex.client.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 资源分页结果。
 *
 */
public class Page<T> implements Iterable<T>, Serializable {

    private final int number;
    private final int pageSize;
    private final int total;
    private final List<T> content;

    /**
     * size is the page size asked for; the items on this page are the content.
     */
    public Page(int number, int size, int total, List<T> content) {
        this.number = number;
        this.pageSize = size;
        this.total = total;
        // A null list becomes an empty one, so getSize and iterator never see null.
        this.content = content == null ? new ArrayList<T>() : content;
    }

    public int getNumber() {
        return number;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getSize() {
        return content.size();
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPages() {
        // Ceiling division in long, so total plus pageSize cannot overflow; e.g. total 45 and
        // pageSize 20 give (45+19)/20 = 3. A page size of zero or less gives 1 instead of dividing
        // by zero.
        return pageSize <= 0 ? 1 : (int) (((long) total + pageSize - 1) / pageSize);
    }

    public List<T> getContent() {
        return content;
    }

    @Override
    public Iterator<T> iterator() {
        return content.iterator();
    }
}
