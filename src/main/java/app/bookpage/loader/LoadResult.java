package app.bookpage.loader;

/**
 * The outcome of loading something (a book, a page, a catalogue): its status, the data loaded (or
 * the item the status is about) and a message for an error.
 * Status: 0 not loaded yet (to be loaded, or released again), 1 failed, 2 loaded, 3 cancelled,
 * 4 refused by the book's certificate (a login is needed first).
 * A result of a paged list also tells which page it is, how many pages and items there are in all,
 * how many items this page holds and the date the list was issued.
 */
public class LoadResult<T> {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_CANCELED = 3;
    public static final int STATUS_CERT_FAILED = 4;

    private final int status;
    private final T data;
    private final String message;
    private int pageIndex;
    private int pageCount;
    private int totalCount;
    private int itemCount;
    private String date;

    public LoadResult(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> LoadResult<T> success(T data) {
        return new LoadResult<>(STATUS_SUCCESS, data, null);
    }

    /** The item, not loaded (yet or any more): binding it starts its load. */
    public static <T> LoadResult<T> of(T data) {
        return new LoadResult<>(STATUS_LOADING, data, null);
    }

    public static <T> LoadResult<T> loading(T data) {
        return new LoadResult<>(STATUS_LOADING, data, null);
    }

    public static <T> LoadResult<T> error(String message) {
        return new LoadResult<>(STATUS_ERROR, null, message);
    }

    /** A failed load of the given item. */
    public static <T> LoadResult<T> error(T data) {
        return new LoadResult<>(STATUS_ERROR, data, null);
    }

    public static <T> LoadResult<T> canceled(T data) {
        return new LoadResult<>(STATUS_CANCELED, data, null);
    }

    /** The book's certificate needs a login first; the data tells what it answered. */
    public static <T> LoadResult<T> certFailed(T data) {
        return new LoadResult<>(STATUS_CERT_FAILED, data, null);
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /** Nothing loaded is held: the item was never loaded or its load was released. */
    public boolean isRecycled() {
        return status == STATUS_LOADING;
    }

    public boolean isLoading() {
        return status == STATUS_LOADING;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public boolean isError() {
        return status == STATUS_ERROR;
    }

    public boolean isFailed() {
        return isError();
    }

    public boolean isCanceled() {
        return status == STATUS_CANCELED;
    }

    /** The load ended without data and without an error: cancelled, or stopped by the certificate. */
    public boolean isFinished() {
        return status == STATUS_CANCELED || status == STATUS_CERT_FAILED;
    }

    // Paging of a list result

    public int getPageIndex() {
        return pageIndex;
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalPages() {
        return pageCount;
    }

    public int getPages() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotal() {
        return totalCount;
    }

    public int getTotalItems() {
        return totalCount;
    }

    public int getCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
