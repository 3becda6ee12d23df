/*
 * Handles the CLIENT_OPEN_ABOUTUSER_COLLECTION web call, which opens a user's collection. handle
 * parses puid and realname from the JSON payload and compares puid with the signed-in account's
 * puid. A match starts the own-resources screen; otherwise a container screen hosting
 * ResourceContainerFragment opens for the other user. Parse errors are caught and printed, so a
 * malformed payload opens nothing.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;
import app.resource.list.ResourceContainerFragment;

import org.json.JSONObject;

//查看某人的收藏
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_COLLECTION")
public class AboutUserCollectionProtocol extends BaseProtocol {

    public AboutUserCollectionProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String json) {
        if(QueryStrings.isEmpty(json))
            return;
        try {
            JSONObject obj = new JSONObject(json);
            int puid = obj.optInt("puid");
            String realname = obj.optString("realname");
            int src_puid = obj.optInt("");

            // The int puid is turned into text before QueryStrings.isEqual compares it with the
            // account's puid.
            if(QueryStrings.isEqual(AccountManager.getInstance().getAccount().getPuid(), puid +"")){//查看自己的收藏
                openResourcePage(hostActivity);
            }else {//查看别人的收藏
                // Reached only for other users; a missing or non-numeric puid comes back from
                // optInt as 0, and zero or negative ids open nothing.
                if (puid <= 0)
                    return;

                openContainerPage(hostActivity, realname, puid + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The container activity is told which fragment to host by its class name under "class". The
     * fragment's arguments travel as a Bundle under "data": the display name, an empty title and
     * the puid as text.
     */
    private void openContainerPage(Activity activity, String name, String puid){
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", ResourceContainerFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("commonTitle", "");
        bundle.putString("puid", puid);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens the current user's own resources with a back button, passing the flag in a Bundle
     * under "args".
     */
    private void openResourcePage(Activity activity){
        Intent intent = new Intent(activity, ResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }
}
