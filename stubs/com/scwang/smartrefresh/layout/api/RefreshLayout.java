// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which Maven Central does not serve
// (its 2.x there is AndroidX): the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout.api;

/**
 * A layout that the user pulls down to refresh its content.
 */
public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableOverScrollDrag(boolean enabled);

    RefreshLayout finishRefresh();

    /** Ends the refresh; success tells whether the load it waited for worked. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends the refresh after delayed ms. */
    RefreshLayout finishRefresh(int delayed);

    boolean autoRefresh();
}
