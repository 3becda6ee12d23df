/*
 * Holds one searched keyword as read back from the group search history table.
 */
package e.g.u.v0.groupdb;

public class SearchHistoryItem {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
