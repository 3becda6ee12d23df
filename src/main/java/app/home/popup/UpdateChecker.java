/*
 * Checks the installed version against the newest version reported by a remote endpoint and tells
 * the user the result. startRequest, or onRequest when nothing is cached, fetches the remote info.
 * parseResponse writes it into shared Global fields (version, download URL, update text, forced
 * and switch flags), and UpdateHandler then compares versions and reports through UpdateListener.
 * startCheck reads those same Global fields without fetching, so a request must have filled them
 * first. It then opens a switch page, shows a toast, or shows the update dialog. The checking flag
 * is set only through setChecking, and while it is true, startCheck and checkVersion do nothing.
 */
package app.home.popup;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.elnoren.document.Global;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.lifecycle.CustomDialog;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.net.http2.StringUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.log.Logger;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.settings.mode.remote.RemoteApi;
import rss.subscription.ResourceTimeStore;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件升级检查工具类。封装检查升级及结果弹框提示。
 */
public class UpdateChecker {
    /**
     * 升级检查监听器
     */
    public interface UpdateListener {
        /**
         * 请求升级
         */
        void onRequest();

        /**
         * 升级回调
         *
         * @param update   是否更新，true表示需要更新，false表示不需要更新
         * @param version  版本号
         */
        void onResult(boolean update, String version);
    }

    /**
     * 升级检查过程消息
     */
    public static class UpdateHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the checker and its activity
         * reachable. Messages that arrive after the checker is collected are dropped at the null
         * check.
         */
        public WeakReference<UpdateChecker> checkerRef;

        public UpdateHandler(UpdateChecker checker) {
            this.checkerRef = new WeakReference<>(checker);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateChecker updateChecker = checkerRef.get();
            if (updateChecker == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK:
                    if (updateChecker.listener != null) {
                        updateChecker.listener.onRequest();
                    }
                    break;
                case MSG_SHOW_UPDATE:
                    if (updateChecker.listener != null) {
                        // The comparison is recomputed from the current Global.verName each time,
                        // stored in updateAvailable, and reported together with the remote version
                        // string.
                        boolean update = updateChecker.isNewerVersion(updateChecker.getLocalVersion());
                        updateChecker.updateAvailable = update;
                        updateChecker.listener.onResult(updateChecker.updateAvailable, Global.verName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * MSG_CHECK tells the listener that a request has started. MSG_SHOW_UPDATE tells it that
     * remote data is ready to compare.
     */
    public static final int MSG_CHECK = 0;
    public static final int MSG_SHOW_UPDATE = 1;

    /**
     * 宿主activity
     */
    public FragmentActivity activity;

    /** 是否正在进行升级检查 */
    public boolean checking;

    public UpdateHandler handler;

    public UpdateListener listener;

    public CustomDialog dialog;

    public boolean updateAvailable = false;

    public final String logTag = UpdateHandler.class.getName();

    /**
     * 构造方法
     */
    public UpdateChecker(FragmentActivity activity) {
        this.activity = activity;
        handler = new UpdateHandler(this);
    }

    /**
     * 启动检查升级，
     */
    public void startCheck() {
        // Global.isSwitchApk, filled by parseResponse, chooses between opening the switch page and
        // running the normal version check.
        if (checking) {
            return;
        }
        //检测是否需要切换版本
        if(Global.isSwitchApk) {
            //打开切换版本的h5页面
            openSwitchApk();
        } else {//检查版本升级
            checkVersion();
        }
    }

    /**
     * 获取本地版本号
     * @return 本地版本号，形如：3.3.0
     */
    public String getLocalVersion() {
        // Stays empty if the package lookup throws.
        String localVer = "";
        // 只取空格之前的部分，用于和服务器上的版本进行比较
        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            localVer = pinfo.versionName;
            // Keeps only the text before the first space. For example, a versionName of "3.3.0
            // beta" gives "3.3.0", which isNewerVersion can split into numeric parts.
            localVer = localVer.split(" ")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVer;
    }

    /**
     * 启动服务器请求，
     */
    public void startRequest() {
        // The listener is notified first. The Global fields are then cleared so that a version or
        // message from an earlier response can't be used while the new request is pending;
        // checkVersion treats an empty verName as a failure.
        handler.obtainMessage(MSG_CHECK).sendToTarget();
        Global.updateInfo = "";
        Global.verName = "";
        requestVersion();
    }


    /**
     * 打开切换版本的h5页面
     */
    private void openSwitchApk() {
        if(activity == null || activity.isFinishing()){
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // Both back-button options come from Global.isForcedSwitch, which parseResponse reads from
        // isForcedTooltip.
        params.setShowBackBtnOnFrontPage(Global.isForcedSwitch);
        params.setSystemBtnCanBack(Global.isForcedSwitch);
        params.setUrl(Global.switchApkUrl);
        params.setTitle(activity.getResources().getString(R.string.switch_apk_title));
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        if (checking) {
            return;
        }

        String verName = getLocalVersion();
        // An empty remote version means the last request failed or has not returned. The toast
        // then shows the server's errorMsg kept in Global.updateInfo, or a no-network message when
        // that is empty too.
        if (StringUtils2.isEmpty(Global.verName)) {
            //异常情况
            if(StringUtils2.isEmpty(Global.updateInfo)){
                ToastUtils2.showToast(activity, R.string.message_no_network);
            }else {
                ToastUtils2.showTextToast(activity, Global.updateInfo);
            }
            return;
        }
        Logger.d(logTag, "version local:" + verName + ", remote:" + Global.verName + ", ignore:"
                + ResourceTimeStore.getIgnoreVersion(activity));
        // An exact string match ends the check before any numeric comparison.
        if (Global.verName.equals(verName)) {
            //当前版本不需要升级
            ToastUtils2.showToast(activity, R.string.no_need_to_update);
            return;
        }
        // A remote version older than the local one (for example, local "3.4" against remote
        // "3.3.9") gets the same no-update toast as an equal one.
        boolean newVer = isNewerVersion(verName);
        if (newVer) {
            //显示升级对话框。
            showUpdateDialog();
        } else {
            ToastUtils2.showToast(activity, R.string.no_need_to_update);
        }
    }

    /**
     * 请求服务端最新版本号
     */
    private void requestVersion() {
        // The request sends the application id and the current account's puid. The result is
        // observed with the activity as lifecycle owner, so delivery is tied to that activity's
        // lifecycle.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClients.createRequest("https://apps.vendor.example/")
                .create(RemoteApi.class)
                .getApkInfo(StudyBuildConfig.APPLICATION_ID, puid) //App 升级
                .observe(activity, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            String body = resource.data;
                            // Only a parsed result of 1 posts MSG_SHOW_UPDATE. Any other outcome
                            // never reaches onResult.
                            if (parseResponse(body) == 1) { //已请求到服务器最新数据
                                handler.obtainMessage(MSG_SHOW_UPDATE).sendToTarget();
                            }
                        }
                    }
        });
    }

    /**
     * 本地是否需要升级
     * @param verName 本地版本号
     * @return 是否需要升级
     */
    private boolean isNewerVersion(String verName) {
        // Returns false, meaning no update, when the activity is gone or no remote version is
        // known.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (StringUtils3.isNullOrEmpty(Global.verName)) {
            return false;
        }
        //拿到本地版本号
        String verNameArray[] = verName.split("\\.");
        //拿到远程版本号
        String settingVerArray[] = Global.verName.split("\\.");
        //进行比较
        int len = (settingVerArray.length < verNameArray.length) ? settingVerArray.length
                : verNameArray.length;
        boolean isBiggerVersion = false;
        int posIndex = -1;
        // Compares the dot-separated parts as integers, left to right, up to the shorter length,
        // and the first part that differs decides. For example, local "3.3.0" against remote
        // "3.10": 3 equals 3, then 10 > 3, so the remote is newer at index 1.
        for (int i = 0; i < len; i++) {
            if (Integer.parseInt(settingVerArray[i]) > Integer.parseInt(verNameArray[i])) {
                isBiggerVersion = true;
                posIndex = i;
                break;
            }
            if (Integer.parseInt(settingVerArray[i]) < Integer.parseInt(verNameArray[i])) {
                isBiggerVersion = false;
                posIndex = i;
                break;
            }
        }
        //前面各段相同时，段数多的版本更新
        if (posIndex == -1) {
            isBiggerVersion = (settingVerArray.length > verNameArray.length) ? true : false;
        }
        return isBiggerVersion;
    }

    /**
     * 展示升级提示框
     */
    private void showUpdateDialog() {
        // Builds the message as update_tip1 plus the version, a blank line, update_tip2, a
        // newline, and the update text.
        String ver = activity.getString(R.string.update_tip1) + Global.verName + "\n\n"
                + activity.getString(R.string.update_tip2) + "\n" + Global.updateInfo;

        // The 14dp size span runs from index verName.length()+14 to the end of the text. For
        // example, version "3.4.1" starts it at index 19.
        int update_ver_start = Global.verName.length() + 14;
        SpannableString spanText = new SpannableString(ver);

        // 设置提示文字的字号
        int height = DisplayUtils.dp2px(activity, 14.0f);
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(height);

        spanText.setSpan(span1, update_ver_start, ver.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialog = new CustomDialog(activity);
        dialog.setMessage(spanText)
                .setPositiveButton(activity.getString(R.string.update_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Global.downloadUrl));
                        activity.startActivity(intent);
                        RssUtils.recordUpdateDownload(activity);
                        if (!Global.isForcedUpdate) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog.setNegativeButton(activity.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(activity.getString(R.string.update_ignore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Stores the remote version through ResourceTimeStore as the ignored one,
                        // then closes the dialog.
                        ResourceTimeStore.saveIgnoreVersion(activity, Global.verName);
                        dialogInterface.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The shown dialog is registered with PopupManager.
        PopupManager.getInstance().addPopup(dialog);
    }

    /**
     * 解析升级请求服务端返回数据
     */
    private int parseResponse(String responseText) {
        // A return of 0 means no usable data. The caller treats only 1 as success.
        if (responseText == null) {
            return 0;
        }
        try {
            JSONObject responseJson = new JSONObject(responseText);
            // A missing "result" key reads as 0 through optInt, so it takes the error branch.
            int ret = responseJson.optInt("result");
            if (ret == 1) {
                JSONObject messageObj = responseJson.optJSONObject("msg");
                if (messageObj != null) {
                    JSONObject responseObj = messageObj.optJSONObject("apkInfo");
                    if (responseObj != null) {
                        // Overwrites the shared Global fields. Missing keys become empty strings
                        // through optString and 0 through optInt.
                        Global.downloadUrl = responseObj.optString("downloadurl");
                        Global.verName = responseObj.optString("version");
                        Global.updateInfo = responseObj.optString("message");
                        // isForcedUpdate is compared as the string "1", while needTooltip is read
                        // as an int.
                        Global.isForcedUpdate = "1".equals(responseObj.optString("isForcedUpdate"));
                        Global.isSwitchApk = 1 == responseObj.optInt("needTooltip");
                        Global.isForcedSwitch = responseObj.optInt("isForcedTooltip");
                        // switchApkUrl is updated only when a switch is needed; otherwise the
                        // earlier value stays.
                        if (Global.isSwitchApk) {
                            Global.switchApkUrl = responseObj.optString("tooltipUrl");
                        }
                    }
                }
            } else {
                // For a non-1 result, the server's error text is kept for the toast in
                // checkVersion.
                Global.updateInfo = responseJson.optString("errorMsg");
            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * This is the only place the checking flag changes.
     */
    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    /**
     * 设置升级回调
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * If a remote version is already cached in Global, the network is skipped and MSG_SHOW_UPDATE
     * is posted directly. Otherwise startRequest posts MSG_CHECK and then fetches.
     */
    public void onRequest() {
        if (StringUtils3.isNullOrEmpty(Global.verName)) {
            startRequest();
        } else {
            handler.obtainMessage(MSG_SHOW_UPDATE).sendToTarget();
        }
    }
}
