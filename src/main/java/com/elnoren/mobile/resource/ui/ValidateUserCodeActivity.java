/*
 * Shows a transparent waiting screen, sends the invite code from the "args" bundle to a
 * verification endpoint, and acts on the reply. A result of 6 with bizType 1 opens the user info
 * screen for the returned uid or puid. Any other result shows the server's error message as a
 * toast, or a fallback message. The reply is observed with this activity as the lifecycle owner,
 * so the callback runs only while the activity is active.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.network.Resource2;
import app.network.ApiClients;
import account.api.InvitationCodeApi;
import app.api.ApiUrls2;
import app.lifecycle.AppInfo2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ValidateUserCodeActivity extends BaseActivity {
    public LoaderManager loaderManager;
    public Activity activity;

    /**
     * The uid is preferred over the puid, and each is passed as a string extra; when both are 0
     * the screen opens with neither extra.
     */
    private void startUserInfo(int uid, int puid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        if (uid != 0) {
            intent.putExtra("uid", uid + "");
        } else if (puid != 0) {
            intent.putExtra("puid", puid + "");
        }
        activity.startActivity(intent);
    }

    private void validateInviteCode(String inviteCode) {
        // The invite code and the app version are turned into the request URL by ApiUrls2.
        List<NameValuePair> mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("invitecode", inviteCode));
        mParams.add(new BasicNameValuePair("version", AppInfo2.version));
        String url = ApiUrls2.verifyInviteCodeUrl(mParams);

        InvitationCodeApi inviterApi = ApiClients.createRequest("http://apps.campus.example/").create(InvitationCodeApi.class);
        inviterApi.validateInvitationCode(url).observe(this, new Observer<Resource2<ResponseResult<ValidInvitationCodeResult>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<ValidInvitationCodeResult>> resource) {
                // Only finished states, success or error, are handled; any other state the
                // observed value passes through is ignored.
                if (resource.isSuccess() || resource.isError()) {
                    // A missing body is replaced by an empty ResponseResult, so the checks below
                    // never read from null data.
                    ResponseResult<ValidInvitationCodeResult> responseResult = resource.data != null ? resource.data : new ResponseResult<ValidInvitationCodeResult>();
                    // Result 6 is the only accepted outcome; missing data or params return without
                    // any feedback, and a bizType other than 1 also does nothing.
                    if (responseResult.getResult() == 6) {
                        ValidInvitationCodeResult data = responseResult.getData();
                        if (data != null && data.getParams() != null) {
                            int bizType = data.getBizType();
                            if (bizType == 1) {
                                startUserInfo(data.getParams().getUid(), data.getParams().getPuid());
                            }
                        } else {
                            return;
                        }
                    } else {
                        String msg = responseResult.getErrorMsg();
                        // When the server sends no message, a fixed message saying the invite code
                        // check failed is shown instead.
                        if (StringUtils3.isEmpty(msg)) {
                            msg = "邀请码验证失败了";
                        }

                        ToastUtils2.showText(activity, msg);
                    }
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_circle_bar_with_text_match_parent_transprent);
        StatusBarHelper.with(this).setLightMode(false);
        // Kept so the network callback can start activities and show toasts with this activity as
        // the context.
        activity = this;
        loaderManager = getSupportLoaderManager();

        Bundle bundle = getIntent().getBundleExtra("args");
        String inviteCode = bundle.getString("inviteCode");
        validateInviteCode(inviteCode);
    }
}
