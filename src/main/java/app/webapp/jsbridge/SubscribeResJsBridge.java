/*
 * Handles the page's CLIENT_SUBSCRIBE_RES call, which saves a resource for the user. Rapid repeats
 * are dropped, guests are sent to login, and an incomplete user name stops the call. The JSON is
 * then parsed. A cataid "100000002" item is inserted straight into the local course cache. Any
 * other item goes to the collection, either into a default folder with resid "0" when ignoreFolder
 * is 1, or into a folder the user picks. Results reach the page through triggerJs and toasts.
 */
package app.webapp.jsbridge;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.webkit.WebView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.cloud.upload.CloudChooseHelper;
import app.user.profile.UserNameChecker;
import app.course.list.MyCourseManager;
import app.course.list.ResourceCollector;
import app.resource.table.CourseResourceCache;

import org.json.JSONObject;

/**
 * 订阅(转藏)资源列表
 */
public class SubscribeResJsBridge extends BaseJsBridge {

    public LifecycleOwner owner;

    public SubscribeResJsBridge(Activity activity, LifecycleOwner owner, WebView webview) {
        super(activity, webview);
        jsMethod = "CLIENT_SUBSCRIBE_RES";
        this.owner = owner;
    }

    @Override
    public void handleClientCall(String data) {
        // The throttle is keyed by jsMethod, and a repeat that is too quick is ignored silently.
        if (CommonUtils.isFastClick(jsMethod)) {
            return;
        }

        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        // 完善个人名片信息
        boolean passed = UserNameChecker.requireCompleteUserName(activity, false);
        if (!passed) return;
        handleSubscribeData(data);
    }

    /**
     * 处理订阅资源的数据
     * {ignoreFolder: 0, collectionFolder: 0, ...资源字段}
     * @param data 资源数据
     */
    private void handleSubscribeData(String data) {
        Resource res = null;
        int check = 0;
        try {
            JSONObject object = new JSONObject(data);
            check = object.optInt("ignoreFolder", 0);
            object.optInt("collectionFolder", 0);
            // The same raw string is parsed twice, once for the flags and once into a Resource.
            // Any exception leaves res null, and the method then returns.
            res = JsonParser.getInstance().fromJson(data, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (res  == null) return;
        // cataid为100000002时不选择文件夹，直接转藏
        if (StringUtils3.isEqual(res.getCataid(), "100000002")) {
            subscribeResource(res);
        } else {
            // 不能转藏自己应用
            Object contents = res.getContents();
            if (contents instanceof AppInfo) {
                AppInfo app = (AppInfo) contents;
                // When the app's author puid equals the current account's puid, the call ends
                // silently.
                if(app.getOtherConfigs() != null && StringUtils3.isEqual(app.getOtherConfigs().getAuthorPuid(), AccountManager.getInstance().getAccount().getPuid())){
                    return;
                }
            }
            if (check == 1) {
                // ignoreFolder 1 saves into a folder with resid "0" without asking the user.
                DalneTiaFile1 defaultFolder = new DalneTiaFile1();
                defaultFolder.setResid("0");
                saveToCollection(defaultFolder, data);
            } else {
                chooseFolder(data);
            }
        }
    }
    private void chooseFolder(String res){
        CloudChooseHelper.launch(activity, new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 selectedFolder, DalneTiaFile1 selectedShareInfo) {
                // The original raw JSON string is saved, not the parsed Resource. Cancelling the
                // chooser does nothing.
                subscribeFile(SubscribeResJsBridge.this, selectedFolder, res);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    private void saveToCollection(DalneTiaFile1 selectedFolder, String data){
        ResourceCollector.openResourceFile(activity, data, selectedFolder, new ResourceCollector.ActionCallback(){
            @Override
            public void onLoading(String string, String message) {
                StringUtils3.isEmpty(message);
            }

            @Override
            public void onResult(String requestKey, Result result) {

                // The result can arrive after the activity closed; it is then dropped without a
                // toast.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Status 1 only shows a success toast. Any other status sends {"status":0} to the
                // page and toasts the server's message.
                if (result.getStatus() == 1) {
                    try {
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.subscribe_to_my_collection));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("status", 0);
                        triggerJs(resultObject.toString());
                        ToastUtils2.showToast(activity, result.getMessage(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void subscribeResource(Resource res) {
        if (StringUtils3.isEqual(res.getCataid(), "100000002")) {
            CourseResourceCache cache = CourseResourceCache.getInstance(activity);
            // cpi comes from Course, Clazz or FolderInfo contents, and is otherwise empty.
            String cpi = "";
            Object contents = res.getContents();
            if (contents instanceof Course) {
                cpi = ((Course) contents).cpi;
            } else if (contents instanceof Clazz) {
                cpi = ((Clazz) contents).cpi;
            } else if (contents instanceof FolderInfo) {
                cpi = ((FolderInfo) contents).getCpi();
            }
            // The cache is matched on uid, cataid, key and cpi. An item already cached leaves the
            // page without any reply.
            boolean exists = cache.exists(AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey(), cpi);
            if (!exists) {
                res.setOwner(AccountManager.getInstance().getAccount().getUid());
                cache.insertResource(res);
                // After insertion, the course list is refetched, the page gets key, cataid and
                // status 1, and fragments are refreshed.
                MyCourseManager.getInstance().fetchMyCourses(activity, owner);
                // 通知webview转藏成功
                triggerJs(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}",
                        res.getKey(), res.getCataid(), 1));
                // 通知界面刷新数据
                WebViewerUtil.getInstance().refreshFragments(1);
            }
        }
    }

    /**
     * Lets the anonymous chooser callback reach saveToCollection on a given bridge instance.
     */
    public static void subscribeFile(SubscribeResJsBridge that, DalneTiaFile1 folder, String data) {
        that.saveToCollection(folder, data);
    }
}
