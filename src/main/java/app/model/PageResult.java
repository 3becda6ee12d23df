package app.model;

/**
 * Where a paged list stands: the current page, the page size, the number of pages and the
 * number of items in all.
 */
public class PageResult {

    private int page;
    private int pageSize;
    private int pageCount;
    private int allCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalPages() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public int getCount() {
        return allCount;
    }

    public int getTotalCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }
}
