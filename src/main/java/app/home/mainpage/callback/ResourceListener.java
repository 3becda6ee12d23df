/*
 * Callbacks for a refresh request, a resource log entry and data changes.
 */
package app.home.mainpage.callback;

import com.elnoren.mobile.resource.ui.ResourceLog;

public interface ResourceListener {

    void onRefresh();

    void onResourceLog(ResourceLog resourceLog);

    void onDataChanged();
}
