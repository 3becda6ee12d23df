/*
 * Opens OtherLoginActivity when a web page asks for it; if a user is already logged in, it only
 * shows a toast instead.
 */
package app.webapp.protocol.login;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.study.account.OtherLoginActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

/**
 * 四方登录页面
 * 唤起客户端四方登录页面
 */
@Protocol(name = "CLIENT_OTHERS_LOGIN")
public class OtherLoginProtocol extends BaseProtocol {
    public OtherLoginProtocol(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    private void openOtherLogin(){
        Intent intent = new Intent(getActivity(), OtherLoginActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void execute(String param) {
        // The parameter is ignored; only the current login state decides what happens.
        if(AccountManager.getInstance().isLoggedIn()){
            ToastUtils2.showToast(getActivity(), "你当前已经登陆");
            return;
        }
        openOtherLogin();
    }
}
