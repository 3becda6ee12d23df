/*
 * Stores and reads per-user setting values for web pages in a SharedPreferences file. All settings
 * for an account live in one JSON map saved under config plus the user's puid. optionTag 1 reads
 * the map, replaces the entry for settingKey with the message's data and writes the whole map
 * back; optionTag 0 reads the map and sends the stored value for settingKey as a JSON object. Keys
 * must start with setting_ to be written or read.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import json.gson.GsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对外提供app有关设置配置的存储和读取
 */
@Protocol(name = "CLIENT_SETTING_CONFIG")
public class SettingConfig extends BaseProtocol {
    public static final String SP_FILE_PREFIX = "sp_client_setting_";  //sharePreferences文件名称前缀
    public static final String SP_CONFIG_NAME = "config";  //app有关设置项配置
    public static final String SETTING_KEY_PREFIX = "setting_"; //settingKey需要以setting_开头

    public SettingConfig(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void handleSetting(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // The default -1 matches neither branch, so a message without optionTag does nothing.
            int optionTag = jsonObject.optInt("optionTag", -1);  //0 查询，1 设置,-1无效
            String settingKey = jsonObject.optString("settingKey");
            String allSetting;
            Map<String, String> allSettingMap;
            if (optionTag == 1) {    //设置数据，转换为Map<String,String> (对应Map key: settingKey ,value : data数据组装的json)
                allSetting = SharedPrefs.getString2(activity, SP_FILE_PREFIX, suffixWithUserId(SP_CONFIG_NAME), "");
                allSettingMap = new HashMap<>();
                if (!CommonUtils2.isBlank(allSetting)) {
                    // An empty or blank stored string starts from an empty map.
                    allSettingMap = GsonProvider.fromJson(allSetting, Map.class);
                }
                // With a missing or unprefixed key, the map is written back unchanged. For example
                // {"optionTag":1,"settingKey":"setting_font","data":{"size":2}} stores
                // setting_font mapped to the text {"size":2}, since optString turns a nested
                // object into its JSON text.
                if (CommonUtils2.isNotBlank(settingKey) && settingKey.startsWith(SETTING_KEY_PREFIX)) {
                    if (allSettingMap.containsKey(settingKey)) {  //如果已经存在，remove 再增加
                        allSettingMap.remove(settingKey);
                    }
                    allSettingMap.put(settingKey, jsonObject.optString("data"));   //数据有新增时
                }

                // The whole map is rewritten each time, so one stored string holds every setting
                // of the account.
                String toJson = GsonProvider.toJson(allSettingMap);
                SharedPrefs.putString(activity, SP_FILE_PREFIX, suffixWithUserId(SP_CONFIG_NAME), toJson);    //保存
            } else if (optionTag == 0) {     //查询
                allSetting = SharedPrefs.getString2(activity, SP_FILE_PREFIX, suffixWithUserId(SP_CONFIG_NAME), "");
                allSettingMap = new HashMap<>();
                if (!CommonUtils2.isBlank(allSetting)) {
                    allSettingMap = GsonProvider.fromJson(allSetting, Map.class);
                }
                String settingKey1 = jsonObject.optString("settingKey");
                JSONObject js;
                // An unprefixed key sends nothing; a valid key with no stored value sends {}.
                if (CommonUtils2.isNotBlank(settingKey) && settingKey.startsWith(SETTING_KEY_PREFIX)) {
                    String settingJson = allSettingMap.get(settingKey1);
                    if (CommonUtils2.isNotBlank(settingJson)) {
                        // A stored value that is not a JSON object text throws here and is caught,
                        // so nothing is sent.
                        js = new JSONObject(settingJson);
                    } else {
                        js = new JSONObject();
                    }
                    sendResult(js.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String msg) {
        if (CommonUtils2.isBlank(msg)) {
            return;
        }
        handleSetting(msg);
    }

    /**
     * key增加userId
     */
    public String suffixWithUserId(String key) {
        // For puid 42 the key config becomes config_42, keeping each account's settings apart in
        // the same file.
        return key + "_" + AccountManager.getInstance().getAccount().getPuid();
    }
}
