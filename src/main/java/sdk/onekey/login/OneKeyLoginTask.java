/*
 * Turns a one-key login access token into an encrypted result string and reports it through
 * AuthReporter. getOneKeyLoginStatus splits the model prefix off the token, clears the ToolUtils
 * cache, then calls fetchToken. fetchToken builds a JSON payload from stored preferences and
 * AES-encrypts it with a key derived from the one given to init. It then dispatches success or
 * failure, finishing the auth page first when asked. init must run before either path, since both
 * read context and key.
 */
package sdk.onekey.login;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.sdk.base.api.ToolUtils;

import app.auth.core.AesUtil;
import app.log.Logger;
import app.auth.core.PrefsUtil;
import app.net.http2.StringUtils2;

import org.json.JSONObject;

public class OneKeyLoginTask {

    public static volatile OneKeyLoginTask instance;

    /**
     * Double-checked locking; the volatile field keeps the second null check from seeing a
     * half-built instance.
     */
    public static OneKeyLoginTask getInstance() {
        if (instance == null) {
            synchronized (AuthReporter.class) {
                if (instance == null) {
                    instance = new OneKeyLoginTask();
                }
            }
        }
        return instance;
    }

    public Context context;
    public String key;

    public void init(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    private void fetchToken(String model, String nm, String token, String openID, boolean isFinish,long reqT,long t) {

        // Start time, passed along with reqT and t to whichever dispatch call runs.
        long s=SystemClock.uptimeMillis();
        try {
            String appId = PrefsUtil.getString(context, "appId", "");
            String accountFlag = PrefsUtil.getString(context, "accountFlag", "");
            JSONObject payload = new JSONObject();
            payload.put("ap", appId);
            payload.put("tk", token);
            payload.put("au", openID);
            payload.put("dd", PrefsUtil.getString(context, "DID", ""));
            payload.put("ud", PrefsUtil.getString(context, "uuid", ""));
            payload.put("vs", "2.3.2.8");
            payload.put("tp", "0");


            // Only model "2" adds the nlt flag to the payload.
            if ("2".equals(model)) {
                payload.put("nlt", "1");
            }
            // first 16 characters serve as the AES key, the remainder as the IV
            String finalKey = AesUtil.deriveKey(key);
            // The local key shadows the field, and a derived key shorter than 16 characters throws
            // here, which is reported as 1014.
            String key = finalKey.substring(0, 16);
            String iv = finalKey.substring(16);
            // Flag 11 is Base64 URL_SAFE | NO_WRAP | NO_PADDING.
            String aes_token = android.util.Base64.encodeToString(AesUtil.encrypt(payload.toString().getBytes("utf-8"), key, iv), 11);
            JSONObject object = new JSONObject();
            // For example, model "1" with appId "123" and accountFlag "1" gives "A1123-<cipher>";
            // any other accountFlag gives "A1-<cipher>".
            object.put("token", StringUtils2.isNotEmpty(accountFlag) && "1".equals(accountFlag) ? "A" + model + appId + "-" + aes_token : "A"+ model + "-" + aes_token);
            if (isFinish) closeAuthPage();
            String info = object.toString();
            // timeend is reset to 0 before success is reported.
            PrefsUtil.putLong(context, "timeend", 0L);
            AuthReporter.getInstance().dispatchSuccess(1000, nm, info, token,s,reqT,t);


        } catch (Exception e) {
            e.printStackTrace();
            // Also closes the page on failure, so it isn't left open when isFinish is set.
            if (isFinish) closeAuthPage();
            Logger.error("ExceptionFenroNiaTask", "getMobileNum Exception_e=", e);
            AuthReporter.getInstance().dispatchFailure(1014, nm,
                    StringUtils2.buildResult(1014, e.getClass().getSimpleName(), "getMobileNum--Exception_e=" + e.toString()),
                    3, "1014", e.getClass().getSimpleName(),s,reqT,t);
        }
    }

    /**
     * 关闭一键登录授权页
     */
    private void closeAuthPage() {

        // O holds a reference whose target can be null, so both checks are needed before calling
        // finish.
        if (ShanYanOneKeyActivity.O != null && ShanYanOneKeyActivity.O.get() != null)
            ShanYanOneKeyActivity.O.get().finish();
    }


    public void getOneKeyLoginStatus(String nm, String token, String openID, boolean isFinish,long reqT,long rspT) {

        Logger.info("ProcessFenroNiaLogger", new Object[]{"_getOneKeyLoginStatus_isFinish=" + isFinish});
        // For example, token "2abc" yields model "2" and token "abc"; a null or empty token skips
        // fetchToken and reports 1014.
        if (StringUtils2.isNotEmpty(token)) {
            // first character is the login model, the rest is the actual token
            String model = token.substring(0, 1);
            String t = token.substring(1);
            ToolUtils.clearCache(context);
            fetchToken(model, nm, t, openID, isFinish,reqT,rspT);
        } else {
           String info = StringUtils2.buildResult(1014, "accessToken为空", "getOneKeyLoginStatus--accessToken为空");
            // The start time is taken here because no work was done.
            AuthReporter.getInstance().dispatchFailure(1014, nm, info,
                    3, "1014", "accessToken为空",SystemClock.uptimeMillis(),reqT,rspT);
        }
    }
}
