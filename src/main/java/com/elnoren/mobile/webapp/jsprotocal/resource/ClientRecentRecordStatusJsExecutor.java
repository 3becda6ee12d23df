package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import app.recent.RecentSyncManager;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Told by a page that the recent records changed.
 */
@Protocol(name = "CLIENT_RECENT_RECORD_STATUS")
public class ClientRecentRecordStatusJsExecutor extends BaseProtocol {

    public ClientRecentRecordStatusJsExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** The page changed the user's recent records: the app reloads its recent list. */
    @Override
    public void execute(String data) {
        RecentSyncManager.getInstance().refreshRecentLocal(activity.getApplicationContext());
    }
}
