/*
 * Handles CLIENT_SYNC_RECENT_USE by asking RecentSyncManager to fetch the recent-use list for this
 * activity; the request parameter is ignored and nothing is sent back to the page.
 */
package app.protocol.subscription;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.recent.RecentSyncManager;

@Protocol(name = "CLIENT_SYNC_RECENT_USE")
public class SyncRecentUseAction extends BaseProtocol {

    public SyncRecentUseAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String param) {
        doSyncRecent();
    }

    private void doSyncRecent() {
        RecentSyncManager.getInstance().fetchRecentList(activity);
    }


}
