/*
 * Reports whether an app is subscribed by the current account. The app is named by appid or,
 * failing that, by appurl. Each database listed by DatabaseHelper is checked for a record matching
 * the id, the account's uid and its fid. The request JSON is returned to callbackName with status
 * 1 or 0 added.
 */
package app.protocol.subscription;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.db.AppInfoDao;
import rss.subscription.DatabaseHelper;
import app.chat.mediapick.BaseProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订阅状态
 */
@Protocol(name = "CLIENT_APP_SUBSCRIPTION_STATUS")
public class SubscriptionStatusProtocol extends BaseProtocol {
    public SubscriptionStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns true at the first database with a match. It returns false when there are no
     * databases or none match. isAppId picks a lookup by app id or by URL.
     */
    public boolean isSubscribed(String id, boolean isAppId) {
        List<String> dbNameList = DatabaseHelper.getInstance(activity).getDatabaseNames();
        if (dbNameList == null || dbNameList.isEmpty())
            return false;
        for (String dbName : dbNameList) {
            AppInfoDao dao = AppInfoDao.getInstance(getActivity(), dbName);
            if (isAppId ? dao.existsByAppIdOwnerUnit(id, AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getFid()) :
                    dao.existsByUrlOwnerUnit(id, AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getFid()))
                return true;
        }
        return false;
    }

    @Override
    public void handle(String webCommand) {
        checkSubscriptionStatus(webCommand);
    }

    /**
     * Empty input, unparsable JSON, or both appid and appurl being empty all end without any
     * callback.
     */
    public void checkSubscriptionStatus(String webCommand) {
        if (StringUtils3.isEmpty(webCommand))
            return;
        JSONObject object;
        try {
            object = new JSONObject(webCommand);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        boolean status;
        String appId = object.optString("appid");
        // appurl is consulted only when appid is empty.
        if (!StringUtils3.isEmpty(appId)) {
            status = isSubscribed(appId, true);
        } else {
            String appUrl = object.optString("appurl");
            if (StringUtils3.isEmpty(appUrl))
                return;
            status = isSubscribed(appUrl, false);
        }
        try {
            // Example: {"appid":"a"} for a subscribed app becomes {"appid":"a","status":1}.
            object.put("status", status ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // callbackName is not declared here, so it comes from the base class.
        sendCallback(callbackName, object.toString());
    }
}
