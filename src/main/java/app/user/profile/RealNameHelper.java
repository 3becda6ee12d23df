/*
 * Gates actions behind real-name certification. checkRealNameVerified reads the account's certify
 * state and then runs the callback, shows an under-review toast, or offers a dialog that opens the
 * certification web page.
 */
package app.user.profile;

import android.content.Context;
import android.content.Intent;

import app.api.ApiUrls2;
import app.widget.ToastUtils2;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;

public class RealNameHelper {

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;


    public static void startRealNameVerify(Context context) {
        openRealNameWebPage(context);
    }

    public static void openRealNameWebPage(Context context) {
        Intent intent = new Intent(context, WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        // The page URL comes from ApiUrls2.getAuthShowUrl, and the params object travels as the
        // webViewerParams extra.
        params.setUrl(ApiUrls2.getAuthShowUrl());
        params.setTitle("实名认证");
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }


    public static void showRealNameDialog(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageText("根据国家相关法律法规需【实名认证】才能开播");
        dialog.setCancelButton("取消", null);
        // Confirming goes through startRealNameVerify to open the web page; cancel has no
        // listener.
        dialog.setConfirmButton("去认证", (dialog1, which) -> startRealNameVerify(context));
        dialog.show();
    }

    public interface RealNameCallback {
        void onVerified();
    }

    public static void checkRealNameVerified(Context context, RealNameCallback callback) {
        // Only state 1 counts as verified and invokes the callback, which may be null. Any value
        // other than 1 or 2, including 0, leads to the dialog.
        if (AccountManager.getInstance().getAccount().getIsCertify() == 1) {
            if (callback != null) callback.onVerified();
        } else {
            // 2 means the verification is still under review
            if (AccountManager.getInstance().getAccount().getIsCertify() == 2) {
                ToastUtils2.showToast(context, context.getResources().getString(R.string.live_status_unauthory_doing));
            } else {
                showRealNameDialog(context);
            }
        }
    }
}
