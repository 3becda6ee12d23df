/*
 * Opens the native report screen for a web page request. handle passes the raw JSON to
 * parseAndOpen, which reads type, sourceId, sourceIdstr and sourceContent. openGroupReport then
 * adds the signed-in account's uid and puid and starts GroupReportActivity with everything in an
 * args bundle.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_REPORT_PAGE")
public class GroupReportProtocol extends BaseProtocol {
    public GroupReportProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String data) {
        parseAndOpen(data);
    }

    private void parseAndOpen(String json) {
        // Empty data or invalid JSON opens nothing and sends no reply.
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.optString("type");
            // A missing or non-numeric sourceId becomes 0; missing string keys take optString's
            // default.
            long sourceId = jsonObject.optLong("sourceId", 0);
            String sourceIdStr = jsonObject.optString("sourceIdstr");
            String sourceContent = jsonObject.optString("sourceContent");
            openGroupReport(type, sourceId, sourceIdStr, sourceContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openGroupReport(String type, long sourceId, String sourceIdStr, String sourceContent) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        // The account is read at the moment of each request, so the ids match whoever is signed in
        // when the page asks.
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", sourceIdStr);
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        // Starts the screen from the protocol's activity; nothing is sent back to the page.
        getActivity().startActivity(intent);
    }
}
