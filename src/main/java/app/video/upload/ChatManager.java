/*
 * Connects the app to the Hyphenate chat SDK and routes its events into app caches, notifications
 * and EventBus refresh events. Construction runs init on the main thread: if the network is up it
 * sets up the SDK client and push options, takes the helper stores, sets the notification callback
 * and registers connection, message, multi-device and group listeners. Login and logout go through
 * loginInternal and logoutInternal, which share the loggingIn, groupsLoading and
 * joinedGroupsSynced flags. Static helpers read group settings from the JSON group description,
 * fetch groups and their members from the server, and save or import messages.
 */
package app.video.upload;

import android.app.Activity;
import android.app.ActivityManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libencrypt.Encrypt;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.ImAccount;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMPushConfigs;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.push.EMPushConfig;
import com.hyphenate.util.EasyUtils;

import json.gson.GsonProvider;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import app.base.AppContext;
import app.misavio.settings.ApiUrls;
import chat.message.NotificationDisabledHelper;
import chat.store.ChatGroupHelpDao;
import chat.store.ConversationItemDao;
import e.g.u.chat.model2.AttachmentEvent;
import app.group.event.ChatRefreshEvent;
import app.study.mobile.chat.event.ConversationDeleteEvent;
import app.study.mobile.chat.event.GifDownloadedEvent;
import app.study.mobile.chat.event.GroupMessageReceivedEvent;
import app.chat.adapter.GroupChangeAdapter;
import e.g.u.chat.model.GroupInfo;
import app.study.mobile.chat.notify.ConversationManager;
import e.g.u.chat.model.GroupWrapper;
import app.study.mobile.chat.notify.GroupMemberCache;
import app.mobile.feature.chat.util.MessageNotifier;
import app.main.mobile.chat.message.MuteList;
import app.base2.ThreadPools;
import app.media.ImageUtils;
import app.settings.mode.SettingsPrefs;
import app.study.storage.StoragePaths;
import app.common.storage.PathUtils;
import json.JsonHelper;
import com.android.common.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {

    /**
     * Single shared instance, built lazily by getInstance; static members elsewhere in the class
     * reach the SDK directly and do not need it.
     */
    public static ChatManager instance;
    /**
     * Executor passed to most background tasks here, so push syncing, notification filtering and
     * group fetches share it instead of the task runner's default pool.
     */
    public static Executor executor = ThreadPools.newExecutor(2, 2, 5);
    /**
     * Set in init; notifyNewMessages uses it, so notifications need init to have completed first.
     */
    public static MessageNotifier messageNotifier;
    /**
     * Set in init only; saveGroupInfo and getGroupIfMember check it for null and skip the stored
     * member lists until it is set.
     */
    public static ChatGroupHelpDao groupHelpStore;
    /**
     * Captured once when the class loads.
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * Stores ids of messages that mention the current user or everyone, keyed by conversation;
     * filled by handleReceivedMessage.
     */
    public AtMeGroupCache sessionStore;
    /**
     * Stores ids of messages that reply to the current user, keyed by conversation; filled by
     * handleReplyInfo.
     */
    public ReplyMeChatGroupManager messageStore;
    public ChatCmdHandler messageHandler;
    /**
     * The three listener fields are created once by ensureListeners and registered with the SDK at
     * the end of init.
     */
    public EMMessageListener messageListener;
    public EMMultiDeviceListener multiDeviceListener;
    public EMGroupChangeListener groupChangeListener;

    /**
     * Counts fetchImAccount calls; once it passes 1 further calls return at once, so at most two
     * account fetches run per instance.
     */
    public int retryCount = 0;
    /**
     * True while loadJoinedGroups has a fetch thread running; stops a second concurrent fetch.
     */
    public boolean groupsLoading = false;
    /**
     * Set when the joined-group list has been fetched while logged in; onConnected only starts a
     * fetch while it is false, and logout clears it.
     */
    public boolean joinedGroupsSynced = false;
    /**
     * Guards loginInternal against overlapping logins; set just before the SDK login call and
     * cleared in both of its callbacks.
     */
    public boolean loggingIn = false;
    /**
     * Set when a login attempt fails with code 305 and cleared at the start of the next attempt;
     * showAccountBannedTip reads it.
     */
    public boolean accountBanned = false;
    /**
     * Main-thread handler used to run init, SDK callback work and UI work on the main looper.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;

    /**
     * Uses the application context so the singleton does not hold an Activity. Creation is not
     * synchronized, so the first call is expected from a single thread.
     */
    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context.getApplicationContext());
        }
        return instance;
    }

    public ChatManager(Context context) {
        this.context = context;
        // init registers listeners and creates notifier callbacks, so it must run on the main
        // looper; off the main thread it is posted and runs later, after this constructor returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            init(context);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    init(context);
                }
            });
        }
    }

    /**
     * 同步本地与服务器上的免打扰群组设置
     */
    private void syncPushGroups() {
        // The local list is read on the calling thread before the task is submitted; the
        // background task works on that snapshot.
        final List<String> groups = NotificationDisabledHelper.getDisabledGroups(context);
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // A failed server read is only logged; the code then uses whatever no-push list
                // the SDK already holds.
                try {
                    EMClient.getInstance().pushManager().getPushConfigsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                //获取当前用户设置的不接收消息的群组
                List<String> noPushGroups = EMClient.getInstance().pushManager().getNoPushGroups();
                // Merges server and local muted groups into a per-user list. For example local [A,
                // B] and server [B, C] give {A, B, C}, with order unspecified because of the
                // HashSet. It is skipped when the server list is empty or the local list is null.
                if (noPushGroups != null && !noPushGroups.isEmpty()
                        && groups != null) {
                    Set<String> all = new HashSet<>(groups);
                    all.addAll(noPushGroups);
                    List<String> temp = new ArrayList<>(all);
                    MuteList.add(temp);
                    String uid = EMClient.getInstance().getCurrentUser();
                    NotificationDisabledHelper.setDisabledGroupsOf(context, temp, uid);
                }
                // 将本地存储的设置过的群同步到环信服务器
                if (groups != null && !groups.isEmpty()) {
                    try {
                        // 这里只考虑群，如果有单个联系人设置不接收消息，需要在这里写相应的处理
                        EMClient.getInstance().pushManager().updatePushServiceForGroup(groups, true);
                        NotificationDisabledHelper.setDisabledGroups(context, null);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                // Posted in every case, including failures, so the chat list redraws after any
                // sync attempt.
                EventBus.getDefault().post(new ChatRefreshEvent());
                return null;
            }
        }, executor).execute();

    }

    /**
     * Creates each listener only when its field is null, so repeated calls reuse the same objects
     * and do not register duplicate handlers. Returns the message listener; the other two are read
     * from their fields.
     */
    private EMMessageListener ensureListeners() {
        if (messageListener == null) {
            messageListener = new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> messages) {
                    // Notifications are shown only when the do-not-disturb flag written by
                    // syncNoDisturb is 0; the per-message handlers below run either way.
                    if (SettingsPrefs.modeFlag == 0) {
                        notifyNewMessages(messages);
                    }
                    // Each message goes through the receive, attachment and log-file handlers in
                    // that order, and then a single refresh event covers the whole batch.
                    for (EMMessage message : messages) {
                        handleReceivedMessage(message);
                        handleAttachmentMessage(message);
                        handleLogFile(message);
                    }
                    EventBus.getDefault().post(new ChatRefreshEvent());
                }


                @Override
                public void onCmdMessageReceived(List<EMMessage> messages) {
                    // Command messages carry no visible content and are handed to ChatCmdHandler
                    // one at a time.
                    for (EMMessage message : messages) {
                        handleMessage(message);
                    }
                }

                @Override
                public void onMessageRead(List<EMMessage> messages) {
                }

                @Override
                public void onMessageDelivered(List<EMMessage> message) {
                }

                @Override
                public void onMessageChanged(EMMessage message, Object change) {
                }

                @Override
                public void onMessageRecalled(List<EMMessage> list) {

                }
            };
        }
        if (multiDeviceListener == null) {
            multiDeviceListener = new EMMultiDeviceListener() {

                @Override
                public void onContactEvent(int event, String target, String ext) {

                }

                @Override
                public void onGroupEvent(int event, String target, List<String> usernames) {
                    //群组信息发生变化
                    if (event == 11 || event == 13) {
                        EventBus.getDefault().post(new ChatRefreshEvent());
                    }
                }
            };

        }
        if (groupChangeListener == null) {
            groupChangeListener = new GroupEventListener(); //群聊信息监听器
        }
        return messageListener;
    }

    /**
     * Runs on the main thread after a successful login: the local mute lists go into MuteList
     * first, then the server sync runs in the background.
     */
    private void refreshAfterLogin() {
        updateLocalGroupLists();
        syncPushGroups();
    }

    /**
     * Adds both the shared list and the list kept for the current chat user to MuteList; null or
     * empty lists are skipped.
     */
    private void updateLocalGroupLists() {
        final List<String> disabledGroups = NotificationDisabledHelper.getDisabledGroups(context);
        if ((disabledGroups != null && !disabledGroups.isEmpty())) {
            MuteList.add(disabledGroups);
        }
        String uid = EMClient.getInstance().getCurrentUser();
        List<String> userDisabledGroups = NotificationDisabledHelper.getDisabledGroupsOf(context, uid);
        if (userDisabledGroups != null && !userDisabledGroups.isEmpty()) {
            MuteList.add(userDisabledGroups);
        }
    }

    private void showLogoutDialog() {
        Activity activity = AppManager.getInstance().getCurrentActivity();
        if (EasyUtils.isAppRunningForeground(context) && activity != null && !activity.isFinishing()) {
            if (activity instanceof ChattingActivity) {
                CustomerDialog customerDialog = new CustomerDialog(activity);
                customerDialog.setMessageRes(R.string.im_already_logout)
                        .setConfirmButton(R.string.log_in_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                login();
                            }
                        }).setCancelButton(R.string.no, null);
            }
        }
    }

    /**
     * Starts a login with no caller callback; all checks are in loginInternal.
     */
    public void login() {
        loginWithCallback(null);
    }

    public void logout() {
        logoutInternal(null);
    }

    /**
     * The counter goes up before the uid check, so a call made while no one is signed in still
     * uses up one of the two tries.
     */
    public void fetchImAccount() {
        if (retryCount > 1) {
            return;
        }
        retryCount += 1;
        if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())) {
            return;
        }
        final String url = ApiUrls.updateImPassUrl(context);
        TaskExecutor.getInstance().submit(new BackgroundTask<TMsg<ImAccount>>() {
            @Override
            public TMsg<ImAccount> doInBackground() {
                try {
                    // Any network or parse failure returns null, which onComplete treats like a
                    // failed result.
                    String json = HttpHelper.fetchString(url);
                    Type type = new com.google.gson.reflect.TypeToken<TMsg<ImAccount>>() {
                    }.getType();
                    return GsonProvider.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).setCallback(new TaskCallback<TMsg<ImAccount>>() {
            @Override
            public void onComplete(TMsg<ImAccount> imAccountTMsg) {
                Logger.debug("ChatManager", "更新聊天账号");
                // Only result 1 with a non-empty password is accepted; the new account is stored
                // on the current account info and login runs again with it.
                if (imAccountTMsg == null || imAccountTMsg.getResult() != 1) {
                    return;
                }
                ImAccount account = imAccountTMsg.getMsg();
                AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount().getAccountInfo();
                if (accountInfo != null && account != null && !TextUtils.isEmpty(account.getPassword())) {
                    accountInfo.setImAccount(account);
                    login();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * getStringAttribute throws when the attribute is missing, which counts as no reply. If the
     * reply's target uid is the current chat user, the message id is stored under its conversation
     * in messageStore.
     */
    private void handleReplyInfo(EMMessage message) {
        String replyJson;
        try {
            replyJson = message.getStringAttribute("replyInfo");
        } catch (HyphenateException e) {
            return;
        }
        if (TextUtils.isEmpty(replyJson)) {
            return;
        }
        final Type replyType = new com.google.gson.reflect.TypeToken<ChatMsgReply>() {
        }.getType();
        ChatMsgReply replyInfo = JsonHelper.getInstance().fromJson(replyJson, replyType);
        if (replyInfo == null) {
            return;
        }
        if (EMClient.getInstance().getCurrentUser().equals(replyInfo.getUid())) {
            messageStore.addMember(message.conversationId(), message.getMsgId());
        }
    }

    /**
     * 是否是在线上课消息
     *
     * @param message 消息
     * @return 是否是在线上课
     */
    public static boolean checkOnlineLesson(EMMessage message) {
        // Only group chats can be online lessons. An explicit isOnlineLesson attribute wins;
        // otherwise the cached group info for the target group decides, and an unknown group gives
        // false.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            if (message.getBooleanAttribute("isOnlineLesson", false)) {
                return true;
            } else {
                GroupInfo groupInfo = ConversationManager.getInstance().findGroupInfo(message.getTo());
                if (groupInfo != null) {
                    return groupInfo.isType105Group();
                }
            }
        }
        return false;
    }

    /**
     * 获取消息所属的会话ID
     *
     * @param message 消息
     * @return 返回群ID或用户ID
     */
    public static String getConversationId(EMMessage message) {
        // Group and chat-room messages are keyed by their target group. One-to-one messages are
        // keyed by the other party: the recipient for sent messages, the sender for received ones.
        if (message.getChatType() == EMMessage.ChatType.GroupChat
                || message.getChatType() == EMMessage.ChatType.ChatRoom) {
            return message.getTo();
        } else {
            if (message.direct() == EMMessage.Direct.SEND) {
                return message.getTo();
            } else {
                return message.getFrom();
            }
        }
    }

    private void handleMessage(EMMessage message) {
        messageHandler.handleCmdMessage(message);
    }

    /**
     * Fetches from the server without forcing a member reload; members are only fetched when
     * fetchGroupFromServer finds the cache lacking.
     */
    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return fetchGroupFromServer(groupId, false);
    }

    /**
     * Saves as read, because saveMessage is called with isUnread false; a null message is ignored.
     */
    public static void saveMessageLocally(EMMessage message) {
        if (message == null) {
            return;
        }
        saveMessage(message, false);
    }

    /**
     * 是否是在线上课课题
     */
    public static boolean isOnlineLesson(EMMessage message) {
        return checkOnlineLesson(message);
    }

    /**
     * Class-info and GIF handling run for sent and received messages alike; everything after the
     * direction check applies only to received messages.
     */
    private void handleReceivedMessage(EMMessage message) {

        handleClassInfo(message);

        handleGifImage(message);

        if (message.direct() == EMMessage.Direct.SEND) {
            return;
        }
        boolean isFeedbackMessage = message.getBooleanAttribute("isStuFeedback", false)
                || message.getBooleanAttribute("stuFeedback", false);
        // Feedback messages are marked read and written back, so they do not add to unread counts.
        if (isFeedbackMessage) {
            message.setUnread(false);
            EMClient.getInstance().chatManager().updateMessage(message);
        }
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EventBus.getDefault().post(new GroupMessageReceivedEvent(message.getTo()));
        }
        handleReplyInfo(message);
        String atToInfoJson;
        // A missing atToInfo attribute makes the SDK throw, which counts as no mention.
        try {
            atToInfoJson = message.getStringAttribute("atToInfo");
        } catch (HyphenateException e) {
            return;
        }
        if (TextUtils.isEmpty(atToInfoJson)) {
            return;
        }
        // The target id is used as the key; for a group message this is the group id, matching
        // getConversationId.
        String conversationId = message.getTo();
        final Type atToInfoType = new com.google.gson.reflect.TypeToken<ArrayList<AtToInfo>>() {
        }.getType();
        ArrayList<AtToInfo> atToInfos = JsonHelper.getInstance().fromJson(atToInfoJson, atToInfoType);
        if (atToInfos == null || atToInfos.isEmpty()) {
            return;
        }
        String uid = EMClient.getInstance().getCurrentUser();
        boolean checkResult = false;
        for (AtToInfo atToInfo : atToInfos) {
            // A mention counts when any entry is "all" or the current chat user's id; the first
            // match ends the scan.
            if ("all".equals(atToInfo.getUid()) || uid.equals(atToInfo.getUid())) {
                checkResult = true;
                break;
            }
        }
        if (checkResult) {
            sessionStore.addMember(conversationId, message.getMsgId());
        }
    }

    private void downloadLogFile(EMMessage message) {
        File logDir = new File(StoragePaths.rootDir + File.separator + "log");
        File desDir = new File(logDir, message.getFrom());
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        File file = new File(desDir, body.getFileName());
        if (!isInsideDir(desDir, logDir) || !isInsideDir(file, desDir)) {
            return;
        }
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        String desPath = file.getPath();
        EMClient.getInstance().chatManager().downloadFile(body.getRemoteUrl(), desPath, null, null);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator suffix means "log2" is not counted as inside "log", and a directory is not inside
     * itself. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing without a network, so the SDK stays uninitialized until a later call. Push
     * providers are enabled one by one; a failure enabling the first provider is logged and the
     * rest still run.
     */
    public void initClient() {
        // 检查网络是否可用
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        EMOptions options = new EMOptions();
        options.setRequireDeliveryAck(true);
        options.setRequireAck(true);
        EMPushConfig.Builder builder = new EMPushConfig.Builder(context);
        try {
            builder.enableHWPush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.enableMiPush(StudyBuildConfig.MI_PUSH_ID, StudyBuildConfig.MI_PUSH_KEY);
        builder.enableVivoPush();
        // The OPPO push provider is only enabled in non-beta builds.
        if (!StudyBuildConfig.IS_BETA)
            builder.enableOppoPush(StudyBuildConfig.OPPO_APPKEY, StudyBuildConfig.OPPO_APPSECRET);
        options.setPushConfig(builder.build());
        //退出群组后删除群组消息
        options.setDeleteMessagesAsExitGroup(true);
        //SDK初始化
        EMClient.getInstance().init(context, options);
        // MuteList is loaded from local storage right away, while the server-side push sync runs
        // after a one-second delay.
        updateLocalGroupLists();

        mainHandler.postDelayed(()->syncPushGroups(),1000);
        //在做打包混淆时，关闭debug模式，避免消耗不必要的资源
        EMClient.getInstance().setDebugMode(true);


        // 注册语音或视频呼叫接收器
        CallReceiverRegistry.getInstance().registerCallReceiver(context);
        // Do-not-disturb sync runs two seconds after setup, after the push-group sync.
        mainHandler.postDelayed(() -> syncNoDisturb(context), 2000);
    }

    /**
     * 群聊是否被禁言
     *
     * @param group 群聊信息
     * @return 是否被禁言
     */
    public static boolean isSilentGroup(EMGroup group) {
        // Reads "silent" from the group description JSON and accepts both forms: {"silent":1}
        // gives 1 directly; {"silent":true} makes optInt return -1, so optBoolean gives 1. Null
        // group, empty description or invalid JSON give false.
        if (group == null) {
            return false;
        }
        String jsonString = group.getDescription();
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        int silent;
        try {
            JSONObject object = new JSONObject(jsonString);
            silent = object.optInt("silent", -1);
            if (silent == -1) {
                silent = object.optBoolean("silent", false) ? 1 : 0;
            }
            if (silent == 1) {
                return true;
            }
        } catch (JSONException e) {

        }
        return false;
    }

    /**
     * 有网时初始化客户端
     *
     * @param context 上下文对象
     */
    public synchronized void init(Context context) {
        // synchronized with loginInternal and loadJoinedGroups on this instance. With no network
        // nothing is set up, so the stores, notifier and listeners stay null or unregistered.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // Client setup runs before the stores are taken and the listeners are registered last, so
        // message callbacks that use sessionStore, messageStore and messageHandler find them set.
        initClient();
        Logger.debug("ChatManager", "init()");
        groupHelpStore = ChatGroupHelpDao.getInstance(context.getApplicationContext());
        sessionStore = AtMeGroupCache.getInstance(context);
        messageStore = ReplyMeChatGroupManager.getInstance(context);
        messageHandler = ChatCmdHandler.getInstance(context);

        // 设置消息通知回调
        messageNotifier = MessageNotifier.getInstance(context);
        messageNotifier.setCallback(new MessageNotifier.NotifyCallback() {
            @Override
            public Intent buildIntent(EMMessage message) {
                // The package is set so only this app receives the broadcast; the message id goes
                // in the emMessageId extra.
                Intent intent = new Intent("com.elnoren.chat.message");
                String packageName = context.getPackageName();
                intent.setPackage(packageName);
                intent.putExtra("emMessageId", message.getMsgId());
                return intent;
            }

            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public String getSummary(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            @Override
            public int getFlags(EMMessage message) {
                return 0;
            }

            @Override
            public String getTicker(EMMessage message) {
                String ticker = "您有一条新消息";
                return ticker;
            }
        });

        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {

            /**
             * SDK的连接回调方法 -
             * 当处于与聊天服务器连接状态时触发此回调
             */
            @Override
            public void onConnected() {
                // 刷新内存中群组和会话列表
                EMClient.getInstance().groupManager().loadAllGroups();
                // Both the in-memory group list and the conversation list are reloaded from the
                // SDK's local store every time a connection comes up.
                EMClient.getInstance().chatManager().loadAllConversations();
                EventBus.getDefault().post(new ChatRefreshEvent());
                // The joined-group fetch from the server happens once per login session;
                // joinedGroupsSynced stops later reconnects from repeating it.
                if (!joinedGroupsSynced)
                    loadJoinedGroups();
                Logger.debug("ChatManager", "onConnected");
            }

            /**
             * SDK的连接回调方法 -
             * 当处在与聊天服务器断开连接状态时触发此回调
             */
            @Override
            public void onDisconnected(int errorCode) {
                // Codes 206 and 216 both log the client out with false, leaving the push token
                // bound, unlike logoutInternal, which passes true.
                if (errorCode == 206) {
                    EMClient.getInstance().logout(false);
                    Logger.debug("ChatManager", "onDisconnected:EMError.CONNECTION_CONFLICT");
                } else if (errorCode == 216) {
                    EMClient.getInstance().logout(false);
                } else if (errorCode == 207) {
                    Activity activity = AppManager.getInstance().getCurrentActivity();
                    if (EasyUtils.isAppRunningForeground(context)
                            && (activity instanceof ChattingActivity)) {
                        mainHandler.post(() -> ToastUtils2.showToast(activity, context.getString(R.string.message_tip_account_banned),
                                Toast.LENGTH_SHORT, false, Gravity.CENTER, 0));
                    }
                }
                // A refresh event follows every disconnect, whatever the code.
                EventBus.getDefault().post(new ChatRefreshEvent());
            }
        });
        ensureListeners();
        // 添加消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // 设置多设备监听
        EMClient.getInstance().addMultiDeviceListener(multiDeviceListener);
        // 注册一个监听群聊信息的监听器
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
    }

    /**
     * Reads the SDK's local copy without a server call and also hands it to GroupCache.
     */
    public static EMGroup getGroup(String groupId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        GroupCache cache = GroupCache.getInstance();
        cache.addGroup(group);
        return group;
    }

    /**
     * 账号被封禁时弹出提示
     */
    public void showAccountBannedTip() {
        // Throttled to once per second per instance, using the instance hash as the throttle key.
        if (CommonUtils.isFastClick(String.valueOf(this.hashCode()), 1000)) {
            return;
        }
        if (accountBanned) {
            ToastUtils2.showToast(context, context.getString(R.string.message_tip_account_banned),
                    Toast.LENGTH_SHORT, false, Gravity.CENTER, 0);
        }
    }

    /**
     * Only group messages with a non-empty attachment attribute produce an event, carrying the raw
     * JSON and the group id.
     */
    private void handleAttachmentMessage(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        String extendJson = message.getStringAttribute("attachment", null);
        if (TextUtils.isEmpty(extendJson)) {
            return;
        }
        EventBus.getDefault().post(new AttachmentEvent(extendJson, message.getTo()));
    }

    /**
     * A file message flagged with isLog is downloaded into the log directory; other messages are
     * ignored.
     */
    private void handleLogFile(EMMessage message) {
        if (message.getType() == EMMessage.Type.FILE) {
            boolean isLog = message.getBooleanAttribute("isLog", false);
            if (isLog) {
                downloadLogFile(message);
            }
        }
    }

    /**
     * 将消息导入到消息数据库
     *
     * @param message 消息
     */
    public static void importMessage(EMMessage message) {
        // Wraps a single message in a list so it goes through the same batch import.
        List<EMMessage> chatMessageList = new ArrayList<>();
        chatMessageList.add(message);
        importMessages(chatMessageList);
    }

    /**
     * 二维码邀请功能是否可用
     */
    public static boolean isQrCodeEnabled(EMGroup group) {
        // Reads "showQRCode" from the group description and accepts 1 or true. For example
        // {"showQRCode":"true"} fails the int check, then optBoolean parses the string and returns
        // true. Any other value, an empty description or invalid JSON gives false.
        if (group == null) {
            return false;
        }
        String jsonString = group.getDescription();
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        boolean enabled = false;
        try {
            JSONObject object = new JSONObject(jsonString);
            // 兼容0/1和true/false两种格式
            if (object.optInt("showQRCode") == 1) {
                return true;
            }

            if (object.optBoolean("showQRCode")) {
                return true;
            }

        } catch (JSONException e) {
        }
        return enabled;
    }

    /**
     * 登出环信
     *
     * @param callback 回调
     */
    public void logoutInternal(final EMCallBack callback) {
        // The flags are cleared at once, before the logout itself finishes on its own thread, so a
        // login started right after is not blocked by loggingIn.
        loggingIn = false;
        groupsLoading = false;
        joinedGroupsSynced = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // logout(true) also unbinds the push token; the callback overload is used only
                // when a caller needs to know when logout ends.
                if (callback == null) {
                    EMClient.getInstance().logout(true);
                } else {
                    EMClient.getInstance().logout(true, callback);
                }

            }
        }).start();
    }

    /**
     * 获取微聊群信息ChatGroupInfo
     */
    public static GroupWrapper getGroupWrapper(String groupId) {
        // Returns null for an empty id without asking the cache.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return GroupCache.getInstance().getGroupInfo(groupId);
    }

    public static void fetchAllMuteList(String groupId) {
        // The loop ends when a fetch returns fewer entries than pageSize or when a call throws;
        // pageNumber set to 0 is the stop signal.
        int pageSize = 50;
        int pageNumber = 1;
        while (pageNumber != 0) {
            try {
                List<String> muteList = EMClient.getInstance().groupManager()
                        .fetchGroupMuteList(groupId, pageNumber, pageSize);
                if (muteList.size() >= pageSize) {
                    pageSize += 50;
                } else {
                    pageNumber = 0;
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
                pageNumber = 0;
            }
        }
    }

    /**
     * 检测是否是禁言
     */
    public static boolean isMuted(EMGroup group, String uid) {
        // Linear scan of the group's mute list for an exact uid match; a null group, empty uid or
        // empty list gives false.
        if (group == null || TextUtils.isEmpty(uid)) {
            return false;
        }
        List<String> list = group.getMuteList();
        if (CommonUtils2.isAnyCollectionEmpty(list)) {
            return false;
        }
        for (String name : list) {
            if (uid.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断群聊是否可用
     *
     * @param groupId 群ID
     * @return 群聊是否可用
     */
    public boolean isGroupAvailable(String groupId) {
        // Needs both a server fetch, which blocks, and a local copy after it; getGroup also caches
        // the local copy. Any SDK error gives false.
        try {
            EMGroup group = fetchGroup(groupId);
            if (group != null) {
                group = getGroup(groupId);
            }
            if (group != null) {
                return true;
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 弹出消息通知
     *
     * @param messages 消息列表
     */
    private void notifyNewMessages(final List<EMMessage> messages) {
        // Filtering runs on the executor because checkOnlineLesson may look up group info. Sent,
        // feedback, online-lesson and chat-room messages are dropped, and the remaining list,
        // which may be empty, goes to the notifier.
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                List<EMMessage> chatMessageList = new ArrayList<>();
                for (EMMessage message : messages) {
                    if (message.direct() == EMMessage.Direct.RECEIVE
                            && !message.getBooleanAttribute("isStuFeedback", false)
                            && !message.getBooleanAttribute("stuFeedback", false)
                            && !isOnlineLesson(message)
                            && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                        chatMessageList.add(message);
                    }
                }
                messageNotifier.notifyMessages(chatMessageList);
                return null;
            }
        }, executor).execute();
    }

    private String getProcessName(int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfoList = activityManager.getRunningAppProcesses();
        context.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfoList) {
            try {
                if (procInfo.pid == pid)
                    return procInfo.processName;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Only one-to-one chats are handled. Course info is keyed by the other party: the recipient
     * for sent messages, or the sender plus its fromPuid attribute for received ones. Invalid JSON
     * is logged and skipped.
     */
    private void handleClassInfo(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            return;
        }
        String infoJson = message.getStringAttribute("classInfo", null);
        if (TextUtils.isEmpty(infoJson)) {
            return;
        }
        ChatCourseInfo courseInfo = null;
        try {
            courseInfo = JsonHelper.getInstance().fromJson(infoJson, ChatCourseInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (courseInfo == null) {
            return;
        }
        String fromUid = message.getFrom();
        String createrPuid = null;
        if (message.direct() == EMMessage.Direct.SEND) {
            fromUid = message.getTo();
        } else {
            createrPuid = message.getStringAttribute("fromPuid", null);
        }
        ChatCourseCache2 chatCourseCache = ChatCourseCache2.getInstance(context);
        chatCourseCache.saveCourseInfo(fromUid, createrPuid, courseInfo);
    }

    /**
     * 判断群名称是否为默认群名称
     */
    public static boolean isDefaultGroupName(EMGroup group) {
        // A null group counts as default. Otherwise the name is default when empty or ending in
        // "_" plus the group id; for id 123, "class_123" is default and "class" is not.
        if (group == null) {
            return true;
        }
        return "".equals(group.getGroupName())
                || group.getGroupName().endsWith("_" + group.getGroupId());
    }

    private void handleGifImage(EMMessage message) {
        if (message.getType() != EMMessage.Type.IMAGE) {
            return;
        }
        // Only images whose gifFileSize attribute is from 1 to 1048575 bytes, under 1 MiB, are
        // downloaded ahead of time; a missing attribute reads as 0 and is skipped.
        long fileSize = message.getLongAttribute("gifFileSize", 0L);
        if (fileSize <= 0 || fileSize >= 1024 * 1024) {
            return;
        }
        final EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        final String cachePath = PathUtils.getCachePath(body.getRemoteUrl());
        // Posted to the main thread because LiveData.observeForever has to be called there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final LiveData<File> data = ImageUtils.downloadImageFileLive(context, cachePath, body.getRemoteUrl());
                if (data != null) {
                    data.observeForever(new Observer<File>() {
                        @Override
                        public void onChanged(@Nullable File file) {
                            // A null emission means no file yet; only a file triggers the event
                            // that lets the conversation view redraw.
                            if (file != null) {
                                EventBus.getDefault().post(new GifDownloadedEvent(message.conversationId()));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the reply store, the ids recorded by handleReplyInfo.
     */
    public List<String> getMembersOf(String conversationId) {
        return messageStore.getMembers(conversationId);
    }

    /**
     * 判断群聊是否需要进行验证
     *
     * @param group 群聊对象
     */
    public static boolean isVerifyRequired(EMGroup group) {
        // Reads "needVerify" from the description JSON; only the int value 1 gives true, and a
        // missing key, invalid JSON, null group or empty description give false.
        if (group == null) {
            return false;
        }
        String jsonString = group.getDescription();
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            int needVerify = object.optInt("needVerify");
            if (needVerify == 1) {
                return true;
            }
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Reads the mention store, the ids recorded by handleReceivedMessage for @ mentions.
     */
    public List<String> getGroupMembers(String ConversationId) {
        return sessionStore.getMemberIds(ConversationId);
    }

    public boolean isLoggedIn() {
        // Reports whether the SDK keeps a previous login, not whether the connection is up now.
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Group callbacks from the SDK; only auto-accepted invitations do any work, and every other
     * event is ignored.
     */
    public class GroupEventListener extends GroupChangeAdapter {

        public GroupEventListener() {
        }

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
        }

        // 用户自动接受群邀请
        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
            // Fetches the new group from the server so its details and members are available
            // locally; this call blocks the callback thread.
            try {
                ChatManager.fetchGroup(groupId);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {
        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
        }

        // 当前用户被移出群聊
        @Override
        public void onUserRemoved(String groupId, String groupName) {
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            // 群被解散
        }

        // 申请加群请求已经被同意
        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName,
                                            String accepter) {
        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName,
                                            String accepter, String reason) {
        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName,
                                            String applyer, String reason) {
        }

        // 群禁言
        @Override
        public void onMuteListAdded(String groupId,
                                    List<String> mutes, long muteExpire) {
        }

        // 解除群禁言
        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes) {
        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {
        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {
        }

        // 群转让
        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
        }

        @Override
        public void onMemberJoined(String groupId, String member) {
            // 群成员加入
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            // 群成员退出
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {
            // 群公告更新(所有人)
        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
            // 增加共享文件（群成员）
        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {
        }
    }

    /**
     * 将服务器上的免打扰设置同步到本地
     */
    public static void syncNoDisturb(final Context context) {
        // Writes the server's do-not-disturb state into SettingsPrefs.modeFlag as 1 or 0, which
        // gates notifications in the message listener, and saves it under a key per user. Any
        // failure, including a null config, is logged and leaves the flag unchanged.
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    EMPushConfigs configs = EMClient.getInstance().pushManager()
                            .getPushConfigsFromServer();
                    SettingsPrefs.modeFlag = configs.isNoDisturbOn() ? 1 : 0;
                    String key = SettingsPrefs.newMsgKeyPrefix + AccountManager.getInstance().getCurrentAccount().getUid();
                    SettingsPrefs.putInt(context, key, SettingsPrefs.modeFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).execute();
    }

    /**
     * 默认登录方式
     */
    public void loginWithCallback(final EMCallBack callBack) {
        // Normal entry point; passes false for logoutConflict, which is only forwarded when a
        // login is retried.
        loginInternal(callBack, false);
    }

    /**
     * 登录环信
     *
     * @param callback callback
     */
    public synchronized void loginInternal(final EMCallBack callback, final boolean logoutConflict) {
        // A login already in progress wins; this call returns without calling the callback.
        if (loggingIn) {
            return;
        }
        String chatUser = null;
        try {
            if (EMClient.getInstance().isLoggedInBefore()) {
                chatUser = EMClient.getInstance().getCurrentUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No signed-in app user: an open chat session is closed and no login is tried.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.isEmpty(uid)) {
            if (!TextUtils.isEmpty(chatUser)) {
                logout();
            }
            return;
        }
        // A chat session for another user is logged out and login is retried in the logout
        // callback. A session for the same user is kept as it is, and the method returns.
        if (!TextUtils.isEmpty(chatUser)) {
            if (!TextUtils.equals(chatUser, uid)) {
                logoutInternal(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        loginInternal(callback, logoutConflict);
                    }

                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
            }
            return;
        }
        if (!CommonUtils2.isNetworkConnected(context)) {
            return;
        }

        // Without a stored chat account, one is built from the uid and a fixed password; it goes
        // through the same decryption checks below.
        ImAccount account = AccountManager.getInstance().getCurrentAccount().getAccountInfo().getImAccount();
        if (account == null) {
            account = new ImAccount();
            account.setUsername(uid);
            account.setPassword("DEFAULT_IM_PASSWORD_PLACEHOLDER");
        }

        Logger.debug("ChatManager", "准备登录聊天服务器！");
        // When the client is already connected, nothing more runs and loggingIn is not set.
        if (!EMClient.getInstance().isConnected()) {
            Logger.debug("ChatManager", "开始登录聊天服务器！");
            String encryptPwd = account.getPassword();
            // The stored password is decrypted first. An empty result, or one equal to the stored
            // text because decryption changed nothing, ends the attempt without calling the SDK or
            // the callback.
            String pwd = Encrypt.desDecrypt(1, account.getPassword());
            if (TextUtils.isEmpty(pwd)) {
                return;
            }
            if (TextUtils.equals(encryptPwd, pwd)) {
                return;
            }

            // Set only now, once the SDK is about to be called, so the early returns above never
            // leave the guard stuck on.
            loggingIn = true;
            accountBanned = false;
            EMClient.getInstance().login(account.getUsername(), pwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // The caller's callback and refreshAfterLogin run on the main thread; the push
                    // nickname update and the flag reset run on the SDK's callback thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("ChatManager", "登录聊天服务器成功！");
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            refreshAfterLogin();
                        }
                    });
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())
                            && !TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getName())) {
                        EMClient.getInstance().pushManager()
                                .updatePushNickname(AccountManager.getInstance().getCurrentAccount().getName());
                    }
                    loggingIn = false;
                }

                @Override
                public void onProgress(final int progress, final String status) {
                    Logger.debug("ChatManager", "登录聊天服务器中。。。" + progress + " ; " + status);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(progress, status);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int code, final String message) {
                    Logger.debug("ChatManager", "登录聊天服务器失败！" + message);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 102 and 202 start a fetch of fresh chat credentials, which
                            // logs in again when it succeeds and fetchImAccount's retry limit
                            // allows; code 305 marks the account as banned. The caller's callback
                            // gets every error after this.
                            switch (code) {
                                case 102:
                                case 202: {
                                    fetchImAccount();
                                    break;
                                }
                                case 305: {//账号屏蔽
                                    accountBanned = true;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            if (callback != null) {
                                callback.onError(code, message);
                            }
                        }
                    });
                    loggingIn = false;
                }
            });
        }
    }

    public void removeConversation(String sessionId) {
        // Drops the reply store entries for this conversation; evictCache does the same for the
        // mention store.
        messageStore.removeGroup(sessionId);
    }

    /**
     * 获取显示回执设置 "showRead"
     */
    public static int getShowReadSetting(EMGroup group) {
        // Returns the raw int under "showRead", or 0 when the group is null, the description is
        // empty, the key is missing or the JSON is invalid.
        if (group == null) {
            return 0;
        }
        String jsonString = group.getDescription();
        if (TextUtils.isEmpty(jsonString)) {
            return 0;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            return object.optInt("showRead");
        } catch (JSONException e) {
            return 0;
        }
    }


    /**
     * Same default-name rule as the EMGroup overload, applied to a cached wrapper.
     */
    public static boolean isDefaultGroupName(GroupWrapper wrapper) {
        if (wrapper == null) {
            return true;
        }
        return "".equals(wrapper.getGroupName()) || wrapper.getGroupName().endsWith("_" + wrapper.getGroupId());
    }

    /**
     * 判断是否是管理员
     */
    public static boolean isAdmin(EMGroup group, String uid) {
        // Linear scan of the admin list; the group owner is found only if listed there.
        if (group == null || TextUtils.isEmpty(uid)) {
            return false;
        }
        List<String> list = group.getAdminList();
        if (CommonUtils2.isAnyCollectionEmpty(list)) {
            return false;
        }
        for (String name : list) {
            if (uid.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void evictCache(String ConversationId) {
        sessionStore.removeGroup(ConversationId);
    }

    /**
     * Saves to GroupCache and ConversationManager, then, once init has set the store, a member
     * record with the admins followed by the members and the server's member count.
     */
    public static void saveGroupInfo(EMGroup group) {
        if (null == group) return;
        GroupCache.getInstance().addGroup(group);
        ConversationManager.getInstance().updateGroup(group);
        if (groupHelpStore != null) {
            ChatGroupHelp groupHelp = new ChatGroupHelp();
            groupHelp.setId(group.getGroupId());
            List<String> mlist = new ArrayList<>(group.getAdminList());
            mlist.addAll(group.getMembers());
            groupHelp.setListMember(mlist);
            groupHelp.setMembersSize(group.getMemberCount());
            groupHelpStore.saveOrUpdate(groupHelp);
        }
    }

    /** Puts the local copy of a group into the group cache. */
    public static void syncGroup(String groupId) {
        saveGroupInfo(getGroup(groupId));
    }

    /**
     * Membership is checked against admins plus members from the SDK and, when those are empty,
     * against the stored member record. If no list is available at all the group is returned, so
     * an unknown member list counts as a member.
     */
    public static EMGroup getGroupIfMember(String cid, String uid) {
        if (TextUtils.isEmpty(cid))
            return null;
        EMGroup group = EMClient.getInstance().groupManager().getGroup(cid);
        if (null == group)
            return null;
        List<String> memberIds = new ArrayList<>(group.getAdminList());
        memberIds.addAll(group.getMembers());
        if (memberIds.isEmpty() && groupHelpStore != null) {
            ChatGroupHelp groupHelp = groupHelpStore.findById(cid);
            if (groupHelp != null)
                memberIds = groupHelp.getListMember();
        }
        if (memberIds == null || memberIds.isEmpty()) {
            return group;
        }
        boolean isMember = false;
        for (String id : memberIds) {
            if (TextUtils.equals(id, uid)) {
                isMember = true;
                break;
            }
        }
        if (isMember) {
            return group;
        }
        return null;
    }

    /**
     * 从服务器获取群组信息，必要时分页拉取全部群成员
     *
     * @param groupId    群id
     * @param forceFetch 是否强制拉取群成员
     * @return 群组，不存在时返回null
     * @throws HyphenateException 请求失败
     */
    public static EMGroup fetchGroupFromServer(String groupId, boolean forceFetch) throws HyphenateException {
        // Blocks on a server call, so callers run it off the main thread, as fetchGroupAsync does.
        EMGroupManager manager = EMClient.getInstance().groupManager();
        EMGroup group = manager.getGroupFromServer(groupId, false);
        if (group == null) {
            return null;
        }
        int memberSize = group.getMemberCount();
        // 从服务器获取所有群成员ID，每页1000个
        if (forceFetch
                || !GroupMemberCache.getInstance().hasMembers(groupId)
                || group.getAdminList().isEmpty() && group.getMembers().isEmpty() && memberSize > 1) {
            EMCursorResult<String> cursor = null;
            // Fetches in pages of 1000, each page using the previous cursor. For 2500 members,
            // 2499 / 1000 = 2, so pages 0 to 2 are fetched; for 1000 members, one page. A count of
            // 0 gives -1 / 1000 = 0 in integer division, so one page.
            for (int i = 0; i <= (memberSize - 1) / 1000; i++) {
                cursor = EMClient.getInstance().groupManager().fetchGroupMembers(groupId, cursor == null ? null : cursor.getCursor(), 1000);
            }
            GroupMemberCache.getInstance().markMembersFetched(groupId);
        }

        return group;
    }

    /**
     * Any failure, thrown or returned, reaches the callback as null, so callers only need a null
     * check.
     */
    public static void fetchGroupAsync(final String groupId, final boolean forceFetch, final app.async.TaskCallback callback) {
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    return fetchGroupFromServer(groupId, forceFetch);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).setCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if (callback != null) {
                    callback.onPostExecute(group);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    public static void importMessageToConversation(EMMessage tipMessage, String conversationId) {
        // The conversation is looked up before saving, since saving creates one; when none existed
        // before, the new conversation is deleted again with its messages kept.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        // 将消息添加到数据库
        saveMessageLocally(tipMessage);
        // 如果在数据库中添加了消息，则会话消息列表内会自动创建一个新的会话
        if (conversation == null) {
            // 将会话删除
            EMClient.getInstance().chatManager().deleteConversation(conversationId, false);
        }
    }

    public static void importMessages(List<EMMessage> list) {
        EMClient.getInstance().chatManager().importMessages(list);
    }

    /**
     * 保存消息到本地数据库
     *
     * @param message  消息
     * @param isUnread 保存的消息是未读还是已读
     */
    public static void saveMessage(EMMessage message, boolean isUnread) {
        if (message == null) {
            return;
        }
        // Status CREATE marks the message as not yet sent; the read state comes from the caller.
        message.setUnread(isUnread);
        message.setStatus(EMMessage.Status.CREATE);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    /**
     * Builds a text message with a single-space body and the tip as a chatMessageTip JSON
     * attribute, then only stores it locally; nothing is sent to the server. If JSON conversion
     * fails, the message is still saved, just without the attribute.
     */
    public static void sendTipMessage(ChatMessageTip tip, String to, EMMessage.ChatType chatType) {
        EMMessage tipMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody(" ");
        JSONObject tipsJson;
        try {
            tipsJson = new JSONObject(JsonHelper.getInstance().toJson(tip));
            tipMessage.setAttribute("chatMessageTip", tipsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tipMessage.addBody(textMessageBody);
        // 设置接收人
        tipMessage.setTo(to);
        // 设置消息类型
        tipMessage.setChatType(chatType);
        // 设置消息发送时间
        tipMessage.setMsgTime(System.currentTimeMillis());
        // 保存到本地
        ChatManager.saveMessageLocally(tipMessage);
    }

    /**
     * 设置是否开启离线推送
     *
     * @param enable  开启或关闭开关
     * @param invoker 异步回掉
     */
    public static void setOfflinePushEnabled(final boolean enable, final app.async.TaskCallback invoker) {
        // Reports true only when the SDK call does not throw. Disabling passes the hour window 0
        // to 24, which covers the whole day.
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean result = false;
                if (enable) {
                    try {
                        EMClient.getInstance().pushManager().enableOfflinePush();
                        result = true;
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        EMClient.getInstance().pushManager().disableOfflinePush(0, 24);
                        result = true;
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }, executor).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
                if (invoker != null) {
                    invoker.onPostExecute(success);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (invoker != null)
                    invoker.onPostExecute(false);
            }
        });
    }

    /**
     * 删除本地会话，并通知服务器更新会话状态
     *
     * @param conversationId 会话Id
     */
    public static void deleteConversation(final Context context, final String conversationId) {
        // Only a conversation the SDK knows is handled; an unknown id does nothing and posts no
        // event.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            // Local messages are deleted at once. The server status update follows in the
            // background, and the local conversation item status is set to 0 only when the server
            // returns result 1.
            EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
            // Group conversations send 1002 and one-to-one ones send 1001; the same code is used
            // in the local status update.
            final int typeCode = conversation.isGroup() ? 1002 : 1001;
            final String url = ApiUrls.updateChatStatusUrl(context, typeCode, conversationId, 0);
            TaskExecutor.getInstance().submit(new BackgroundTask<TData<String>>() {
                @Override
                public TData<String> doInBackground() {
                    try {
                        String json = HttpHelper.fetchString(url);
                        Type type = new com.google.gson.reflect.TypeToken<TData<String>>() {
                        }.getType();
                        return GsonProvider.fromJson(json, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }, executor).setCallback(new TaskCallback<TData<String>>() {
                @Override
                public void onComplete(TData<String> stringTData) {
                    if (stringTData != null && stringTData.getResult() == 1) {
                        ConversationItemDao.getInstance(AppContext.getContext())
                                .updateStatus(conversationId, typeCode, 0);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
            // The delete event is posted right away, without waiting for the server reply.
            EventBus.getDefault().post(new ConversationDeleteEvent(conversationId));
        }
    }

    /**
     * 设置发送消息状态回调
     */
    public static void setMessageCallback(EMMessage message, EMCallBack callback) {
        // Reads the private callback field by reflection and sets the new callback only when none
        // is there, so an existing callback is never replaced. Any reflection failure is logged
        // and no callback is set.
        Field field;
        try {
            field = EMMessage.class.getDeclaredField("messageStatusCallBack");
            field.setAccessible(true);
            Object object = field.get(message);
            if (object == null) {
                message.setMessageStatusCallback(callback);
            }
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with the flag check so only one fetch thread starts. The thread refreshes
     * joined groups from the server and reloads GroupCache; the list counts as synced only if the
     * user is still logged in when it ends, and both flags are reset on every path shown.
     */
    public synchronized void loadJoinedGroups() {
        if (groupsLoading) {
            return;
        }
        groupsLoading = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    GroupCache.getInstance().loadGroups();
                    if (!isLoggedIn()) {
                        joinedGroupsSynced = false;
                        groupsLoading = false;
                        return;
                    }
                    joinedGroupsSynced = true;
                    groupsLoading = false;
                } catch (HyphenateException e) {
                    joinedGroupsSynced = false;
                    groupsLoading = false;
                }
            }
        }.start();
    }
}
