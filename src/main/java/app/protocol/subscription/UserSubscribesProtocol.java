/*
 * Handles CLIENT_USER_SUBSCRIBES by reading uid and realName from the userInfo object in the
 * payload. It then opens a container screen hosting ResourceContainerFragment with those values.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;
import app.resource.list.ResourceContainerFragment;

import org.json.JSONObject;

/**
 * 进入某用户的订阅列表
 */
@Protocol(name = "CLIENT_USER_SUBSCRIBES")
public class UserSubscribesProtocol extends BaseProtocol {

    public UserSubscribesProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String json) {
        if(QueryStrings.isEmpty(json))
            return;
        try {
            JSONObject obj = new JSONObject(json);
            // A payload without a userInfo object leaves it null, and the resulting exception is
            // caught below, so nothing opens. A missing uid or realName is passed on as
            // optString's empty default.
            JSONObject userInfoObj = obj.optJSONObject("userInfo");
            String uid = userInfoObj.optString("uid");
            String realName = userInfoObj.optString("realName");
            openUserSubscribes(uid, realName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入某用户的订阅列表
     */
    private void openUserSubscribes(String uid, String realName) {
        Intent intent = new Intent(hostActivity, ContainerFragmentActivity.class);
        intent.putExtra("class", ResourceContainerFragment.class.getName());
        Bundle bundle = new Bundle();
        // Unlike SubsProtocol, there is no check against the signed-in account, so even the
        // current user's own uid opens this container view.
        bundle.putString("uid", uid);
        bundle.putString("name", realName);
        intent.putExtra("data", bundle);
        hostActivity.startActivity(intent);
    }
}
