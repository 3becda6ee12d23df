/*
 * Handles CLIENT_OPEN_SUBS, opening a subscribed user's resources. handle reads uid, puid and
 * uname from the payload, and openSubsTarget starts the own-resources screen when either id
 * matches the signed-in account. Otherwise it opens a container screen hosting
 * ResourceContainerFragment for that user. Empty payloads do nothing, and parse errors are caught
 * and printed.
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

/**
 * 打开订阅的用户的资源
 */
@Protocol(name = "CLIENT_OPEN_SUBS")
public class SubsProtocol extends BaseProtocol {

    public SubsProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String json) {
        try {
            if(!QueryStrings.isEmpty(json)){
                JSONObject jsonObject = new JSONObject(json);
                String uid = jsonObject.optString("uid");
                String puid = jsonObject.optString("puid");
                String uname = jsonObject.optString("uname");
                openSubsTarget(uid, puid, uname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSubsTarget(String uid, String puid, String uname) {
        // A match on either uid or puid counts as the current user, so a payload carrying only one
        // of them can still reach the own-resources screen.
        boolean isSelf = QueryStrings.isEqual(uid, AccountManager.getInstance().getAccount().getUid()) || QueryStrings.isEqual(puid, AccountManager.getInstance().getAccount().getPuid());
        if(isSelf){
            //跳转到用户自己的我的资源
            Intent intent = new Intent(hostActivity, ResourceActivity.class);
            Bundle bundle = new Bundle();
            // The same arguments AboutUserCollectionProtocol uses for the own-resources screen: a
            // back-button flag in a Bundle under "args".
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            hostActivity.startActivity(intent);
        }else{
            //他人的资源
            Intent intent = new Intent(hostActivity, ContainerFragmentActivity.class);
            intent.putExtra("class", ResourceContainerFragment.class.getName());
            Bundle bundle = new Bundle();
            // uid is preferred when present; puid is passed only when uid is empty, so the
            // fragment receives exactly one of the two ids.
            if(!QueryStrings.isEmpty(uid)){
                bundle.putString("uid", uid);
            }else {
                bundle.putString("puid", puid);
            }
            bundle.putString("name", uname);
            intent.putExtra("data", bundle);
            hostActivity.startActivity(intent);
        }
    }
}
