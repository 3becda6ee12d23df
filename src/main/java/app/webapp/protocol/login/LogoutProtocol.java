/*
 * Handles a web page's logout request: it writes a debug log line, clears the stored
 * privacy-policy acceptance and logs out through AccountManager. The constructor registers a
 * listener that reacts to the resulting logout event by reopening the main tab screen on its
 * "mine" tab, with the login page on top.
 */
package app.webapp.protocol.login;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;

import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.api.LogFileWriter;
import app.chat.mediapick.BaseProtocol;
import app.lifecycle.AppManager;

/**
 * 退出登录
 */
@Protocol(name = "CLIENT_LOGOUT")
public class LogoutProtocol extends BaseProtocol {

    public LogoutProtocol(Activity host, WebClient webClient) {
        super(host, webClient);

        AccountListener innerAccountListener = new AccountAdapter() {
            @Override
            public void onLogout() {
                // 回到主页“我的”标签，并打开登录页面
                Intent intent = new Intent(getActivity(), MainTabActivity.class);
                intent.putExtra("switchToMineTab",true);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity and closes the
                // screens above it.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Intent intentLogin = AccountManager.getInstance().getLoginIntent();
                // Starting both together places the login page above the main tab screen.
                getActivity().startActivities(new Intent[]{intent, intentLogin});
            }
        };
        // The cast assumes the host activity is a LifecycleOwner; any other host throws
        // ClassCastException here.
        AccountManager.getInstance().addAccountListener(  (LifecycleOwner) host, innerAccountListener);
    }

    @Override
    public void execute(String param) {
        LogFileWriter.writeDebugLog( "logout: 9");
        // Cleared before logout, so it is already gone when the logout listener runs.
        PrivacyPolicyHelper.clearAccepted(AppManager.getInstance().getApp());
        AccountManager.getInstance().logout();
    }
}
