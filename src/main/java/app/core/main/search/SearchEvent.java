package app.core.main.search;

/**
 * A submitted search: the keyword the user searched for.
 */
public class SearchEvent {

    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
