package app.core.mobile.search;

/**
 * A keyword the user searched for in one kind of search (type), how often and when last.
 */
public class SearchHistory {
    private long id;
    private String keyword;
    private int type;
    private int count;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSearchType(int type) {
        setType(type);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSearchCount() {
        return getCount();
    }

    public void setSearchCount(int count) {
        setCount(count);
    }

    /** When the keyword was last searched, in milliseconds. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLastTime(long time) {
        setTime(time);
    }

    public void setSearchTime(long time) {
        setTime(time);
    }
}
