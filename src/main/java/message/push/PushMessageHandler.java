/*
 * Receives push payloads and notification taps and turns them into stored rows, in-app dialogs,
 * opened screens or a logout event. handleMessage parses the payload with MessageProfileParser,
 * drops handled, duplicate or other-account messages, then splits by type id. Ids 30, 33, 7, 36
 * and 101 go to dispatchMessage, 100 starts the device check in checkAccountConflict, and the rest
 * are saved through MessageDao. dispatchMessage shows a dialog on the current activity when the
 * app is in front and otherwise falls back to showNotification. Dialog buttons and notification
 * taps share buildMessageIntent, while dialogCount and mainHandler are shared by the push path,
 * UI-thread runnables and a worker thread.
 */
package message.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.push.LoadingMessageBodyDlg;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TMsg;
import com.hyphenate.util.EasyUtils;

import app.async.DefaultTaskCallback;
import app.async.MsgTask;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.common.util.ProcessUtils;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.gson.GsonProvider;
import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import app.api.ApiUrls2;
import app.api.LogFileWriter;
import app.contacts.select2.SeenIdCache;
import app.course.list.ResourceLauncher;
import app.device.UniqueIdStore;
import app.iclass.sync.TaskRedCountStore;
import app.settings.mode.SettingsPrefs;
import message.store.MessageDao;
import app.user.profile.UserSettingsStub;
import app.video.upload.MessageSpeciesManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * @Description 用来处理推送消息的类
 */
public class PushMessageHandler implements PushListener {

    // 做成单例
    public static PushMessageHandler instance;

    /**
     * Creates the instance lazily on first call. dialogCount and mainHandler belong to this
     * instance, so the five-dialog limit is shared only among callers that go through it.
     */
    public static PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    /**
     * @param context
     * @param message 需要处理的消息（json格式的字符串）
     */
    @Override
    public void handleMessage(Context context, String message) {

        // Each check below ends processing with nothing stored: a payload already handled, one
        // that does not parse, a profile with no id, an id already seen, no logged-in puid, or a
        // pid naming another account.
        if (CloudManager.getInstance().isHandled(message)) {
            return;
        }

        // 解析消息
        MessageProfile msgProfile = MessageProfileParser.parseMessageProfile(message, false);
        if (msgProfile == null) {
            return;
        }

        String messageId = msgProfile.getId();
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        if (CloudManager.getInstance().isDuplicate(messageId)) {
            return;
        }

        // 判断是否是自己账号的消息
        String uid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        String pid = msgProfile.getPid();
        // 判断消息中的pid与当前账号是否相同
        if (!TextUtils.isEmpty(pid) && !TextUtils.equals(uid, msgProfile.getPid())) {
            return;
        }

        if (msgProfile.getTypeid() == 30 || msgProfile.getTypeid() == 33
                || msgProfile.getTypeid() == 7 || msgProfile.getTypeid() == 36
                || msgProfile.getTypeid() == 101) {
            // With five or more dialogs open, messages of these types are dropped outright,
            // neither shown nor stored.
            if (dialogCount >= 5) {
                return;
            }
            // The application context is handed on because dispatchMessage may hold it for a
            // five-second delayed retry.
            Context appContext = context.getApplicationContext();
            dispatchMessage(appContext, message, msgProfile);
        } else if (msgProfile.getTypeid() == 100) {
            //异地登录账号信息冲突,通知登出
            handleAccountConflict(context, msgProfile.getMessageID());
        } else {

            // 保存消息
            MessageDao mDao = new MessageDao(context);
            // Each row is tagged with the account uid from getCurrentUid before insertion.
            msgProfile.setUid(getCurrentUid(context));
            mDao.insertProfile(msgProfile);

            // The report is skipped whenever isHuaweiDevice is true.
            if (!MessageProfileParser.isHuaweiDevice()) {
                NetErrorLogger.getInstance().report(context, msgProfile.getCataname(), msgProfile.getDescription(), message);
            }

            // Type 31 also forces a MessageSpeciesManager sync; buildMessageIntent opens nothing
            // for this type.
            if (msgProfile.getTypeid() == 31) {
                MessageSpeciesManager.getInstance(context).syncFromServer(true);
            }
        }
    }

    /**
     * Called from the type 33 callback in buildMessageIntent with the message-detail object.
     */
    public static void openWebViewerMessage(JSONObject jsonObject, Context context) {
        openWebViewer(jsonObject, context);
    }

    /**
     * Called from the type 36 callback in buildMessageIntent with the message-detail object.
     */
    public static void openResourceMessage(JSONObject jsonObject, Context context) {
        openResource(jsonObject, context);
    }

    /**
     * Expects a detail object whose "body" is a JSON string holding a "content" object with
     * resTitle, resUrl and activeId. The activeId is marked read for the current puid even when
     * resUrl is empty, and only a non-empty URL opens WebAppCommonViewer. A missing body or
     * content ends in the catch block, which prints the error.
     */
    public static void openWebViewer(JSONObject jsonObject, Context context) {
        if (jsonObject == null) {
            return;
        }
        try {
            String body = jsonObject.optString("body");
            JSONObject messageBody = new JSONObject(body);
            JSONObject msg = messageBody.optJSONObject("content");
            String resTitle = msg.optString("resTitle");
            String resUrl = msg.optString("resUrl");
            String activeId = msg.optString("activeId");
            TaskRedCountStore store = new TaskRedCountStore(context);
            store.markRead(activeId, AccountManager.getInstance().getAccount().getPuid());
            if (!CommonUtils2.isEmpty(resUrl)) {
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setTitle(resTitle);
                webViewerParams.setUseClientTool(1);
                webViewerParams.setUrl(resUrl);
                Intent intent = new Intent(context, WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", webViewerParams);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes the "body" string into a Resource with Gson and hands it to
     * ResourceLauncher.launchWithLogin; a null Resource launches nothing.
     */
    public static void openResource(JSONObject jsonObject, Context context) {
        if (jsonObject == null) {
            return;
        }
        try {

            String body = jsonObject.optString("body");
            Resource resource = GsonProvider.fromJson(body, Resource.class);
            if (resource != null) {
                ResourceLauncher launcher = new ResourceLauncher();
                launcher.launchWithLogin(context, null, resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Needs a network connection and a logged-in account. Without a network a toast is shown;
     * without login a login request is made; in both cases nothing is fetched. The profile's sid
     * must parse as an int, both for the URL and for the intent extra.
     */
    public static void showNoticeDialog(Context context, final MessageProfile profile) {

        if (!CommonUtils2.isNetworkConnected(context)) {
            ToastUtils2.showNetworkUnavailable(context);
            return;
        }
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().requestLogin();
            return;
        }
        // The requested width is the screen width minus 24 dp, and it is passed into the notice
        // URL.
        int minimumWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 24.0f);
        String url = ApiUrls2.getNotice(context, Integer.parseInt(profile.getSid()), profile.getSid(),
                null, minimumWidth);
        // A result of 1 with a null NoticeInfo opens nothing; any other result code shows the
        // server's error message as a toast.
        new MsgTask<NoticeInfo>(context, url, NoticeInfo.class, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TMsg msgResult = (TMsg) result;
                if (msgResult.getResult() == 1) {
                    NoticeInfo noticeInfo = (NoticeInfo) msgResult.getMsg();
                    if (noticeInfo == null) {
                        return;
                    }
                    // With no source URL the notice opens natively by its sid. Otherwise the
                    // source URL opens in WebAppViewerActivity and consumeUnread is called with 3.
                    if (StringUtils2.isBlank(noticeInfo.getSourceUrl())) {
                        Intent intent = new Intent(context, NoticeBodyActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context such
                        // as the application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("noticeId", Integer.parseInt(profile.getSid()));
                        intent.putExtra("noticetitle", profile.getCataname());
                        context.startActivity(intent);
                    } else {
                        noticeInfo.setIsread(1);

                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        WebViewerParams mParams = new WebViewerParams();
                        mParams.setTitle("");
                        mParams.setUseClientTool(1);
                        mParams.setUrl(noticeInfo.getSourceUrl());
                        intent.putExtra("webViewerParams", mParams);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        MessageSpeciesManager.getInstance(context).consumeUnread(3);
                    }
                } else {
                    ToastUtils2.showText(context, msgResult.getErrorMsg());
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Main-looper handler used for the splash-screen retry in dispatchMessage and for posting the
     * device comparison back from checkAccountConflict's worker thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of push dialogs currently open. It is raised when a dialog is built on the UI thread,
     * lowered in that dialog's dismiss listener, and read in handleMessage to cap dialogs at five.
     */
    public int dialogCount = 0;

    // 处理消息请展示
    private void dispatchMessage(Context context, final String message, final MessageProfile proFile) {
        if (proFile == null) {
            return;
        }

        // 检查消息是否已经显示过
        SeenIdCache seenIds = SeenIdCache.getInstance();
        if (seenIds.containsId(proFile.getSid())) {
            return;
        }

        // Type 30 forces a species sync even when modeFlag suppresses the display below.
        if (proFile.getTypeid() == 30) {
            MessageSpeciesManager.getInstance(context).syncFromServer(true);
        }

        // modeFlag 1 suppresses all display here, including the notification fallback.
        if (SettingsPrefs.modeFlag == 1) {
            return;
        }

        AppManager appManager = AppManager.getInstance();
        final Activity currentActivity = appManager.getCurrentActivity();
        // When the app is in the background, there is no current activity, or the activity is
        // finishing, the message goes to showNotification, which stores and reports it instead of
        // showing a dialog.
        if (!EasyUtils.isAppRunningForeground(context) || currentActivity == null
                || currentActivity.isFinishing()) {
            showNotification(context, message, proFile);
        } else {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Activity activity = currentActivity;
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    // While the splash activity is current, the whole dispatch is retried after
                    // 5000 ms. Each retry reruns the seen-id, sync and mode checks, and retries
                    // continue every five seconds for as long as the splash stays current.
                    if (activity instanceof SplashActivity) {
                        // 启动页显示时延迟后重新处理
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dispatchMessage(context, message, proFile);
                            }
                        }, 5000);
                    } else { // 在app运行时来消息
                        // A blank description shows no dialog and leaves dialogCount unchanged.
                        if (StringUtils3.isBlank(proFile.getDescription())) {
                            return;
                        }
                        // The count rises before show, and the dismiss listener below is the only
                        // place it goes down.
                        dialogCount++;
                        final CustomerDialog dialog = new CustomerDialog(activity);
                        if (!CommonUtils2.isEmpty(proFile.getCataname())) {
                            dialog.setTitleText(proFile.getCataname());
                        }
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogCount--;
                            }
                        });
                        // atype 3 gives one look-over button that starts buildMessageIntent's
                        // target. atype 4 gives a single button labelled with abname, or "确定" when
                        // abname is empty, and no action. Any other atype gives cancel plus
                        // look-over. Every variant is non-cancelable.
                        if (proFile.getAtype() == 3) {
                            dialog.setCancelable(false);
                            dialog.setMessageText(proFile.getDescription())
                                    .setNeutralButton(R.string.look_over, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // buildMessageIntent returns null for types that start
                                            // their own work or lack an id, so the null check is
                                            // required.
                                            Intent intent = buildMessageIntent(activity, proFile);
                                            if (intent != null) {
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }).show();
                        } else if (proFile.getAtype() == 4) {
                            String commitName = TextUtils.isEmpty(proFile.getAbname()) ? "确定" : proFile.getAbname();
                            dialog.setCancelable(false);
                            dialog.setMessageText(proFile.getDescription())
                                    .setNeutralButton(commitName, null).show();
                        } else {
                            dialog.setCancelable(false);
                            dialog.setMessageText(proFile.getDescription())
                                    .setCancelButton(R.string.cancel, null)
                                    .setConfirmButton(R.string.look_over, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = buildMessageIntent(activity, proFile);
                                            if (intent != null) {
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reparses the raw message instead of reusing proFile, stores that parsed copy with the
     * current uid, sets its title to the app name, and reports with proFile's category name and
     * description.
     */
    private void showNotification(Context context, String message, final MessageProfile proFile) {
        MessageProfile msgProfile = MessageProfileParser.parseMessageProfile(message, false);
        if (msgProfile != null) {
            // 保存消息
            MessageDao mDao = new MessageDao(context);
            msgProfile.setUid(getCurrentUid(context));
            mDao.insertProfile(msgProfile);

            msgProfile.setTitle(context.getString(R.string.this_app_name));
            NetErrorLogger.getInstance().report(context, proFile.getCataname(), proFile.getDescription(), message);
        }
    }

    /**
     * An empty message id skips the device check, so no logout event can follow.
     */
    private void handleAccountConflict(Context context, String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        checkAccountConflict(messageId);
    }

    @Override
    public void handleNotification(final Context context, String title, String message, final String extras) {
        openMessageFromNotification(context, title, message, extras);
    }

    /**
     * Empty extras do nothing. When the app is not in the foreground, only the launch activity is
     * started and the extras are not acted on. Otherwise the extras are parsed with
     * fromNotification true, so "content" is never unwrapped, and every notification of the app is
     * cleared even when buildMessageIntent returned null.
     */
    public void openMessageFromNotification(final Context context, String title, String message, final String extras) {
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        if (!ProcessUtils.isRunningForeground(context, StudyBuildConfig.APPLICATION_ID)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(StudyBuildConfig.APPLICATION_ID);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            MessageProfile proFile = MessageProfileParser.parseMessageProfile(extras, true);
            if (proFile != null) {
                proFile.setUid(getCurrentUid(context));
                Intent intent = buildMessageIntent(context, proFile);
                if (intent != null) {
                    context.startActivity(intent);
                }
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
            }
        }
    }

    /**
     * Returns the account uid, not the puid used for filtering; this is the value stored with
     * saved rows.
     */
    private String getCurrentUid(Context ctx) {
        AccountManager mAccountManager = AccountManager.getInstance();
        return mAccountManager.getAccount().getUid();
    }

    /**
     * Starts each intent in array order; a null array starts nothing.
     */
    public void startActivities(Context context, Intent[] iIntents) {
        if (iIntents != null) {
            for (Intent intent : iIntents) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Only type 32 and the default branch return an intent. Type 30 opens the notice itself
     * through showNoticeDialog and needs a non-empty sid. Types 33 and 36 fetch the message detail
     * and open it in the callback. Type 31 yields null. The default branch needs a non-empty id
     * and passes the whole profile as the "pushMessage" extra to LoadingMessageBodyDlg.
     */
    public static Intent buildMessageIntent(final Context context, final MessageProfile profile) {
        Intent intent = null;
        if (profile.getTypeid() == 30) {
            if (TextUtils.isEmpty(profile.getSid())) {
                return null;
            }
            showNoticeDialog(context, profile);
        } else if (profile.getTypeid() == 31) {
            // 此类型不打开页面
        } else if (profile.getTypeid() == 32) {
            intent = new Intent(context, GroupMessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            intent.putExtra("args", bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (profile.getTypeid() == 33 || profile.getTypeid() == 36) {
            String url = ApiUrls2.messageDetail(profile.getId());
            // The callback checks the type id again to choose the web viewer for 33 or the
            // resource launcher for 36. A null result, or a result other than 1, opens nothing.
            new MsgTask<JSONObject>(context, url, JSONObject.class, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result == null) {
                        return;
                    }
                    TMsg responseText = (TMsg) result;
                    if (responseText.getResult() == 1) {
                        JSONObject jsonObject = (JSONObject) responseText.getMsg();
                        if (profile.getTypeid() == 33) {
                            openWebViewerMessage(jsonObject, context);
                        } else if (profile.getTypeid() == 36) {
                            openResourceMessage(jsonObject, context);
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (TextUtils.isEmpty(profile.getId())) {
                return null;
            }
            intent = new Intent(context, LoadingMessageBodyDlg.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pushMessage", profile);
        }
        return intent;
    }

    /**
     * Retargets an explicit intent at FragmentContainerActivity in the same package and passes the
     * original class name as the "fragment" extra; for example, a component class "a.b.Foo"
     * becomes extra fragment="a.b.Foo". An intent without a component throws
     * IllegalArgumentException.
     */
    public static Intent toFragmentContainerIntent(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null)
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        return intent;
    }

    /**
     * Fetches the message detail on a new thread. When the result is 1, "msg.body" is a JSON
     * string carrying hddUid, which is compared with this device's unique id on the main thread.
     * Any network or parse failure is printed and nothing else happens.
     */
    private void checkAccountConflict(final String messageId) {
        final String url = ApiUrls2.messageDetail(messageId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseText = HttpHelper.fetchTextWithFlag(url, false);
                    if (TextUtils.isEmpty(responseText)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(responseText);
                    int result = jsonObject.optInt("result");
                    if (result == 1) {
                        JSONObject msg = jsonObject.optJSONObject("msg");
                        String body = msg.optString("body");
                        JSONObject jsonBody = new JSONObject(body);
                        final String hddUid = jsonBody.optString("hddUid");

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String uniqueId = UniqueIdStore.peekInstance().getUniqueId();
                                // Any mismatch, including an empty hddUid against a non-empty
                                // device id, posts a UserSettingsStub event on EventBus.
                                if (!TextUtils.equals(hddUid, uniqueId)) {
                                    // 设备号与本机不一致时通知登出
                                    LogFileWriter.writeDebugLog("lougout: 11");
                                    EventBus.getDefault().post(new UserSettingsStub());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
