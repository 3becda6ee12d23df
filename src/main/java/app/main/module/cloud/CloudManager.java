package app.main.module.cloud;

import com.elnoren.mobile.app.AppInfo;

import org.json.JSONObject;

/**
 * Reads an app stored as a resource: its JSON content (the form the resource bridge writes)
 * fills an AppInfo, which keeps the JSON as well.
 */
public class CloudManager {

    public static void parseAppInfo(JSONObject obj, AppInfo app) {
        app.setAid(obj.optString("aid"));
        app.setCataId(obj.optString("cataid"));
        app.setAppId(obj.optString("appid"));
        app.setName(obj.optString("appname"));
        app.setUrl(obj.optString("appurl"));
        app.setAvailable(obj.optInt("available"));
        app.setNeedLogin(obj.optInt("needLogin"));
        app.setLoginId(obj.optInt("loginId"));
        app.setDescription(obj.optString("description"));
        app.setJsonStr(obj.toString());
    }
}
