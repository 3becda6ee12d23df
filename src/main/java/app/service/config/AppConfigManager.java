/*
 * Keeps the process-wide feature switches in AppConfig in line with a server-supplied config.
 * fetchRemoteConfig requests it, extractConfigData takes the appconfig string out of the response
 * envelope, and saveAndApplyConfig stores that string in SharedPrefs under CONFIG_KEY, parses it
 * into ServiceAppConfig and copies its flags through applyConfig. loadCachedConfig replays the
 * stored string, letting a caller restore the last server settings before a new fetch completes.
 * enableAllFeatures deletes the cache and writes fixed values. applyConfig ends by recording the
 * config as current and posting an event on the default EventBus.
 */
package app.service.config;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.study.bean.ServiceAppConfig;

import app.base2.BaseManager;
import app.util2.SharedPrefs;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.CommonUtils2;
import course.api.ConfigApi;
import app.core.AppConfig;
import json.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.verify.reserved.ReservedPlaceholder;

/**
 * 应用配置管理器
 */
public class AppConfigManager extends BaseManager {
    /**
     * Holds the raw appconfig JSON string, not the whole response.
     */
    private static final String CONFIG_KEY = "sp_service_config";
    private static final String RIGHTS_KEY = "rights";

    private static AppConfigManager sInstance;

    public AppConfigManager(Context context) {
        super(context);
    }

    /**
     * The first call creates the instance with the application context, so no activity is held;
     * the context argument of later calls is ignored.
     */
    public static AppConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppConfigManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 清除缓存的配置并恢复默认开关
     */
    public void enableAllFeatures() {
        // Clearing the cache first keeps a later loadCachedConfig from re-applying old flags over
        // the values set below.
        SharedPrefs.remove(context, CONFIG_KEY);
        AppConfig.moneyEnabled = true;
        AppConfig.notesEnabled = true;
        AppConfig.noteRecommendEnabled = true;
        AppConfig.circleEnabled = true;
        AppConfig.newChatGroupEnabled = true;
        AppConfig.newCircleEnabled = true;
        AppConfig.noticeEnabled = true;
        AppConfig.newTeamEnabled = true;
        AppConfig.personalInviteCodeEnabled = true;
        AppConfig.specialMarketEnabled = true;
        AppConfig.sharingEnabled = false;
        AppConfig.noteVisible = true;
        AppConfig.thirdUrlOpenEnabled = true;
        AppConfig.aboutOthersEnabled = true;
        AppConfig.contactOthersEnabled = true;
        AppConfig.userType = 1;
        AppConfig.noteCommentEnabled = true;
    }

    public void fetchRemoteConfig() {
        String baseUrl = "https://learn.platform.example/";
        ConfigApi api = ApiClients.createRequest(baseUrl, true).create(ConfigApi.class);
        LiveData<Resource2<String>> configRequest = api.getServiceConfig();
        // observeForever has no lifecycle owner, so the response is handled even when no screen is
        // active.
        configRequest.observeForever(new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> configResource) {
                if (configResource.isSuccess()) {
                    // For {"result":1,"data":{"appconfig":"{...}"}} this yields the inner "{...}"
                    // string; any other result gives "", which the blank check below skips, so
                    // nothing is saved.
                    String configJson = parseConfigJson(AppConfigManager.this, configResource.data);
                    if (!CommonUtils2.isBlank(configJson)) {
                        saveConfigJson(AppConfigManager.this, configJson);
                    }
                }
            }
        });
    }

    private String extractConfigData(String responseJson) {
        try {
            JSONObject root = new JSONObject(responseJson);
            // optInt gives 0 when "result" is absent, which counts as failure.
            int result = root.optInt("result");
            if (result == 1) {
                JSONObject dataObj = root.optJSONObject("data");
                // A missing "appconfig" yields "". A missing "data" makes dataObj null, and the
                // resulting exception is caught, giving "".
                return dataObj.optString("appconfig");
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return "";
    }

    public static String parseConfigJson(AppConfigManager manager, String responseJson) {
        return manager.extractConfigData(responseJson);
    }

    private void saveAndApplyConfig(String configJson) {
        if (CommonUtils2.isBlank(configJson)) return;

        // Stored before parsing, so loadCachedConfig later reads exactly the string applied here.
        SharedPrefs.put(context, CONFIG_KEY, configJson);
        ServiceAppConfig config = JsonParser.getInstance().fromJson(configJson, ServiceAppConfig.class);
        applyConfig(config);
    }

    public static void saveConfigJson(AppConfigManager manager, String configJson) {
        manager.saveAndApplyConfig(configJson);
    }

    public void loadCachedConfig() {
        String cached = SharedPrefs.get(context, CONFIG_KEY, "");
        if (!TextUtils.isEmpty(cached)) {
            ServiceAppConfig config = JsonParser.getInstance().fromJson(cached, ServiceAppConfig.class);
            // Only a non-null parse result is applied; otherwise the current AppConfig values stay
            // as they are.
            if (config != null) applyConfig(config);
        }
    }



    /**
     * Each getNo… or getHidden… value of 1 turns its feature off, and any other value leaves it
     * on. For example, getNoMoney() returning 1 gives moneyEnabled false, while 0 or 2 gives true.
     * userType is copied unchanged.
     */
    public void applyConfig(ServiceAppConfig config) {
        AppConfig.moneyEnabled = config.getNoMoney() != 1;
        AppConfig.notesEnabled = config.getNoNotes() != 1;
        AppConfig.noteRecommendEnabled = config.getNoNoteRecommend() != 1;
        AppConfig.circleEnabled = config.getNoCircle() != 1;
        AppConfig.newChatGroupEnabled = config.getNoNewChatGroup() != 1;
        AppConfig.newCircleEnabled = config.getNoNewCircle() != 1;
        AppConfig.noticeEnabled = config.getNoNotice() != 1;
        AppConfig.newTeamEnabled = config.getNoNewTeam() != 1;
        AppConfig.personalInviteCodeEnabled = config.getNoPersonalInviteCode() != 1;
        AppConfig.specialMarketEnabled = config.getNoSpecialMarket() != 1;
        AppConfig.sharingEnabled = false;
        AppConfig.noteVisible = config.getHiddenNote() != 1;
        AppConfig.thirdUrlOpenEnabled = config.getForbidOpenThirdUrl() != 1;
        AppConfig.aboutOthersEnabled = config.getNoAboutOthers() != 1;
        AppConfig.userType = config.getUserType();
        AppConfig.noteCommentEnabled = config.getNoNoteComment() != 1;
        AppConfig.contactOthersEnabled = config.getForbidContactOthers() == 1;
        // All AppConfig fields are written before the event is posted, so subscribers reacting to
        // it read the new values.
        ServiceAppConfig.setCurConfig(config);
        EventBus.getDefault().post(new ReservedPlaceholder());
    }
}
