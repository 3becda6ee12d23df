package fenronia.login.api;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.PassportResult;

import java.util.HashMap;
import java.util.Map;

import app.misavio.ServerUrls;
import app.network.callback.ApiCallback;

/**
 * Hands the token of a one-key login (Fenronia) to the passport: to sign in with the phone
 * number behind it, or to bind that number to the signed-in account.
 */
public class FenroniaSdkManager {

    private static final FenroniaSdkManager INSTANCE = new FenroniaSdkManager();

    public static FenroniaSdkManager getInstance() {
        return INSTANCE;
    }

    public void requestLogin(String token, String deviceId, ApiCallback<PassportResult> callback) {
        AccountManager.getInstance().setLoginInProgress(true);
        AccountManager.getInstance().loginExecutor.login(ServerUrls.passportUrl + "v11/quicklogin",
                fields(token, deviceId), callback);
    }

    public void requestBind(String token, String deviceId, ApiCallback<PassportResult> callback) {
        AccountManager.getInstance().loginExecutor.login(ServerUrls.passportUrl + "v11/quickbind",
                fields(token, deviceId), callback);
    }

    private static Map<String, String> fields(String token, String deviceId) {
        Map<String, String> fields = new HashMap<>();
        fields.put("token", token);
        fields.put("deviceId", deviceId);
        return fields;
    }
}
