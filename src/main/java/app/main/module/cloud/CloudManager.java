package app.main.module.cloud;

import com.elnoren.mobile.app.AppInfo;

import org.json.JSONObject;

/**
 * Reads an app stored as a resource: its JSON content (the form the resource bridge writes)
 * fills an AppInfo, which keeps the JSON as well.
 */
public class CloudManager {

    public static void parseAppInfo(JSONObject json, AppInfo app) {
        app.setAid(json.optString("aid"));
        app.setCataId(json.optString("cataid"));
        app.setAppId(json.optString("appid"));
        app.setName(json.optString("appname"));
        app.setUrl(json.optString("appurl"));
        app.setAvailable(json.optInt("available"));
        app.setNeedLogin(json.optInt("needLogin"));
        app.setLoginId(json.optInt("loginId"));
        app.setDescription(json.optString("description"));
        app.setJsonStr(json.toString());
    }
}
