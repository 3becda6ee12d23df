/*
 * Receives the one-click auth SDK result and sends the returned token either to login or to bind,
 * chosen by registerMode. Both paths parse the token from the result JSON and point the account
 * login manager's listener at loginListener. They then send the token with the device id to
 * FenroniaSdkManager, through a PassportHandler wrapping that manager. loginListener reacts to the
 * outcome: it saves notified accounts, shows errors and opens a student-ID dialog on redirect.
 */
package fenronia.login;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.fenronia.FenroniaManager;
import com.elnoren.mobile.study.account.AccountRecord;
import com.elnoren.study.account.AccountManager;

import app.account.login.AccountAdapter;
import app.account.login.LoginListener;
import app.account.login.PassportHandler;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.login.account.AccountRecordStore;
import app.login.account.StudentIdBindDialog;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import fenronia.login.api.FenroniaSdkManager;
import fenronia.login.util.DeviceIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hooks Fenronia one-click auth into account login or binding. It acts as a LifecycleOwner, which
 * is marked DESTROYED on login success, on cancel, or when the login finishes.
 */
public class FenroniaLoginHelper implements LifecycleOwner {
    /**
     * Tag for the debug log lines written by onFenroniaResult.
     */
    public static final String TAG = "b";

    public FenroniaLoginHelper() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);

        // Registered with this helper as the key, so removeAccountListener(this) in destroy takes
        // it off again.
        AccountManager.getInstance().addAccountListener(this, new AccountAdapter() {
            @Override
            public void onLoginSuccess() {
                destroy();
            }
        });
    }

    public LifecycleRegistry lifecycleRegistry;
    /**
     * Defaults to false, so unless setRegisterMode(true) is called, a successful auth binds the
     * token instead of logging in.
     */
    public boolean registerMode;

    public LoginListener loginListener = new LoginListener() {
        @Override
        public void onComplete() {
            destroy();
        }

        @Override
        public void onError(String reason) {
            // Errors turn off SDK logging and show the reason through the application context,
            // which needs no live activity.
            FenroniaManager.getInstance().disableSdkLogging();
            Context ctx = AppManager.getInstance().getApp();
            ToastUtils2.showTextWithOption(ctx, reason, true);
        }

        @Override
        public void onNotice(String account) {
            // A blank account is ignored; otherwise it is stored as a login record.
            if (CommonUtils2.isNotBlank(account)) {
                AccountRecord ar = new AccountRecord();
                ar.setAccount(account);
                Context ctx = AppManager.getInstance().getApp();
                AccountRecordStore.saveLoginRecord(ctx, ar);
            }
        }

        @Override
        public void onRedirect(String reason, String url) {
            //验证学生证
            FenroniaManager.getInstance().disableSdkLogging();
            Activity activity = AppManager.getInstance().getCurrentActivity();
            // The dialog is shown only on a current activity that is not finishing; otherwise the
            // redirect is dropped.
            if (activity != null && !activity.isFinishing()) {
                StudentIdBindDialog.showStudentIdBindDialog(activity, reason, url);
            }
        }

        // A cancel reported by the login manager changes nothing in this helper.
        @Override
        public void onCancel() {

        }
    };

    public void setRegisterMode(boolean registerMode) {
        this.registerMode = registerMode;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * 1000 starts login or bind with the result, and 1011 destroys the helper. Every other code
     * disables SDK logging and shows a toast with the code; for example, 1007 gives SY[1007]登录失败.
     * Failures other than 1011 leave the helper registered and its lifecycle CREATED.
     */
    public void onFenroniaResult(int code, String result) {
        if (code == 1000) {//闪验授权登录成功
            if (registerMode) {
                loginByToken(result);
            } else {
                bindByToken(result);
            }

            Logger.debug(TAG, "fenronia_auth_success:" + "_code:" + code);
        } else if (code == 1011) {//用户点击授权页返回,code为1011
            destroy();

            Logger.debug(TAG, "fenronia_backpress:" + "_code:" + code + "  _result:" + result);
        } else {//其他code，授权失败
            FenroniaManager.getInstance().disableSdkLogging();

            Context ctx = AppManager.getInstance().getApp();
            ToastUtils2.showText(ctx, "SY[" + code + "]登录失败");
            Logger.debug(TAG, "fenronia_auth_fail:" + "_code:" + code + "  _result:" + result);
        }
    }

    private void loginByToken(String authResult) {
        // A blank result only shows a toast and stops. A missing token field becomes an empty
        // string through optString, and malformed JSON is only printed.
        if (CommonUtils2.isBlank(authResult)) {
            Context ctx = AppManager.getInstance().getApp();
            ToastUtils2.showText(ctx, "校验token失败");
            return;
        }

        try {
            JSONObject authResultJo = new JSONObject(authResult);
            String token = authResultJo.optString("token");
            String deviceId = DeviceIdHelper.getDeviceId();

            // The listener is set before the request so that the outcome reaches loginListener.
            AccountManager.getInstance().getLoginManager().setListener(loginListener);
            FenroniaSdkManager.getInstance().requestLogin(token, deviceId, new PassportHandler(AppManager.getInstance().getApp(), AccountManager.getInstance().getLoginManager()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as loginByToken, ending in requestBind instead of requestLogin.
     */
    private void bindByToken(String authResult) {
        if (CommonUtils2.isBlank(authResult)) {
            Context ctx = AppManager.getInstance().getApp();
            ToastUtils2.showText(ctx, "校验token失败");
            return;
        }

        try {
            JSONObject authResultJo = new JSONObject(authResult);
            String token = authResultJo.optString("token");
            String deviceId = DeviceIdHelper.getDeviceId();

            AccountManager.getInstance().getLoginManager().setListener(loginListener);
            FenroniaSdkManager.getInstance().requestBind(token, deviceId, new PassportHandler(AppManager.getInstance().getApp(), AccountManager.getInstance().getLoginManager()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        AccountManager.getInstance().removeAccountListener(this);

        // Marking DESTROYED notifies any observers registered on this lifecycle.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }
}
