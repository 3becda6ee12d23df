/*
 * Connects one video's danmaku display to a chat room. Room data comes from DanmakuRepository, the
 * room is joined over ChatConnectionManager, and its history is paged in and turned into
 * DanmakuModel items. These feed both the danmakuData LiveData and the DanmakuParser, while live
 * and self-sent messages are drawn on the DanmuPlayer. A typical run is setupDanmu, then
 * updateRoomState with playing true, which loads room info and calls start to add the IM delegate
 * and register the broadcast receiver. The receiver then triggers joinChatRoom, which loads the
 * history. Incoming messages are filtered by room id under lock, queued in ChatMessageDispatcher
 * and drawn by messageListener. release undoes start and clears the static instance.
 */
package live.danmaku.chat;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.DanmakuModel;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.player.danmu.model.RoomData;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.videoplayer.danmu.DanmuSetting;
import com.fanzhou.R;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;
import com.ndk.cxim.room.CXIMChatRoom;

import app.async.DefaultTaskCallback;
import app.net.http2.StringUtils3;
import json.gson.GsonProvider;
import app.log.Logger;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.ContactLoader;
import app.video.upload.ChatConnectionManager;
import app.live.player.BigEmoji;
import app.live.player.ChatMessageDispatcher;
import app.live.player.LiveInitializer;
import app.live.player.TimeUtils;
import app.player.danmu.DanmuInputDialog;
import app.user.profile.RealNameHelper;
import app.danmu.DanmuPlayer;
import app.danmu.DanmuBackgroundStyle;
import app.im.chat.listener.ChatMessageListener;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.parser.IDataSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/*
单例，用于操作弹幕和聊天室：
1.弹幕消息的收发会调用这个类来走；
2.视频播放器中跳转进度，也会影响弹幕的显示和这个类交互；
3.列表中显示的弹幕消息也是在这个类中获取；
4.这个类同时也负责聊天室的加入退出；
5.这个类还负责接收（接口ChatMessageListener）聊天室消息；
*/
public class ChatRoomManager implements LifecycleOwner {

    /**
     * Registered by start for the "success" and "failure" actions. On either broadcast it reruns
     * live initialization and, once that finishes, joins the room named in roomData. It joins only
     * if no chat room is held, so a repeated broadcast after a successful join does nothing.
     * roomData must already be set when a broadcast arrives.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("onreceive  ***   ", intent.getAction());
            LiveInitializer.initializeWithCallback(context, new LiveInitializer.InitCallback() {
                @Override
                public void onFinished() {
                    if (chatRoom == null) {
                        // Uses the manager's stored context, not the context handed to onReceive.
                        joinChatRoom(ChatRoomManager.this.context, roomData.getRoomid());
                    }
                }
            });
        }
    }

    /**
     * Implemented by the hosting player. getPosition and canSeek decide where danmaku and video
     * move after history loads. onJoinResult receives false when a room lookup fails. The dialog
     * and report hooks let the host react to the overlays this manager shows.
     */
    public interface PlayerCallback {

        void showReport(VideoReportView view);

        void onJoinResult(boolean suc);

        long getPosition();

        boolean canSeek();

        void onDialogDismissed();

        void onDialogShown();
    }

    /**
     * Held by messageDelegate only while it compares an incoming message's conversation with
     * chatRoom; the enqueue afterwards runs outside it.
     */
    public final Object lock = new Object();

    public Context context;

    public LifecycleRegistry lifecycleRegistry;

    /**
     * Built lazily by getInstance and set back to null by release, so the next getInstance after
     * release creates a fresh manager.
     */
    public static ChatRoomManager instance;

    /**
     * Assigned only in joinChatRoom's main-thread consumer. While it is null, incoming messages
     * are dropped, sendDanmu returns early and ActionReceiver tries to join again.
     */
    public CXIMChatRoom chatRoom;

    public DanmakuParser danmuAdapter;

    public DanmuPlayer danmuPlayer;

    /**
     * Sits between the IM delegate and the danmaku view: messageDelegate enqueues, and the
     * listener installed in start is handed the queued messages.
     */
    public final ChatMessageDispatcher messageManager;

    public Handler handler;

    /**
     * A page that comes back with exactly 200 messages triggers another request after its last
     * message id. A history of 450 messages therefore takes three requests returning 200, 200 and
     * 50.
     */
    public static final int PAGE_SIZE = 200;

    public ActionReceiver actionReceiver;

    public DanmakuRepository repository;

    public DanmuInputDialog inputDialog;

    public ChatMessageListener messageDelegate;

    public RoomData roomData;

    public ScaleAnimation reportAnimation;

    public VideoReportView reportView;

    public PlayerCallback callback;

    /**
     * False until a real-name check succeeds once; from then on sendDanmakuOrLocal sends directly
     * without checking again for the life of this instance.
     */
    public boolean sendByRoom = false;

    /**
     * Replaced as a whole by loadDanmakuMessages and appended to by addLocalDanmu.
     */
    public MutableLiveData<List<DanmakuModel>> danmakuData = new MutableLiveData();

    public ChatMessageDispatcher.MessageListener messageListener;

    /**
     * Lets unregisterReceiver skip when start never registered, or when the receiver was already
     * unregistered by an earlier release.
     */
    public boolean receiverRegistered = false;

    /**
     * Holds the play state passed to updateRoomState. isConnected returns this flag, not the IM
     * link state.
     */
    public boolean playing = false;

    /**
     * Makes start a no-op until release clears it.
     */
    public boolean started = false;

    public ChatRoomManager(Context context) {
        // Added to the IM chat manager in start. Only onMessageReceived does any work; every other
        // callback is empty.
        messageDelegate = new ChatMessageListener() {
            @Override
            public void onMessageReceived(CXIMMessage message) {
                synchronized (lock) {
                    if (chatRoom == null) {
                        return;
                    }
                    if (message == null) {
                        return;
                    }
                    // The delegate sees messages from all conversations. Only those whose
                    // conversation chatter equals the joined room id go on to the queue.
                    String roomId = message.getConversationChatter();
                    String chatroomId = chatRoom.GetChatRoomId();
                    if (!roomId.equals(chatroomId)) {
                        return;
                    }
                }
                // enqueue can throw InterruptedException, so it may wait. Keeping it outside the
                // synchronized block stops it from holding lock while it waits. An interrupt is
                // logged and that message is dropped.
                try {
                    messageManager.enqueue(message);
                } catch (InterruptedException e) {
                    Logger.error("live_tag", Log.getStackTraceString(e));
                }
            }

            @Override
            public void onMessageSent(CXIMMessage message) {
            }

            @Override
            public void onMessageUpdated(CXIMMessage message, boolean canSendDirectly) {

            }

            @Override
            public void onMessageResult(CXIMMessage message, boolean isSuccess) {

            }

            @Override
            public void onRoomJoined() {
            }

            @Override
            public void onMessageFailed(CXIMMessage message) {
            }

            @Override
            public void onMessagesLoaded(ArrayList<CXIMMessage> mes) {

            }

            @Override
            public void onUploadProgress(CXIMMessage cximMessage, float per) {

            }

            @Override
            public void onMessageStatus(CXIMMessage messages, int status) {

            }

        };
        // Draws each message the dispatcher hands over, using whatever context the manager holds
        // at that moment.
        messageListener = new ChatMessageDispatcher.MessageListener() {
            @Override
            public void onMessage(CXIMMessage message) {
                showIncomingMessage(ChatRoomManager.this.context, message);
            }
        };
        // The manager is its own LifecycleOwner. Marking it RESUMED at construction lets LiveData
        // observers registered against it receive values at once; release marks it DESTROYED,
        // which detaches them.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        messageManager = new ChatMessageDispatcher();
        // new Handler() binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one.
        handler = new Handler();
        this.context = context;
        danmuAdapter = new DanmakuParser(context);
        this.repository = new DanmakuRepository();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Passes the application context so the long-lived singleton does not keep an Activity. The
     * context given on later calls is ignored while an instance exists, although start later
     * replaces the stored context with whatever it receives.
     */
    public static ChatRoomManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatRoomManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers ActionReceiver on the given context and sets receiverRegistered so the unregister
     * step knows there is something to remove.
     */
    private void registerReceiver(Context context) {
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("success");
        intentFilter.addAction("failure");
        context.registerReceiver(actionReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void addMessageDelegate() {
        ChatConnectionManager.getInstance(context).getChatManager().addDelegate(messageDelegate);
    }

    /**
     * Fire-and-forget on a new thread. It does nothing when the IM link is down or no room was
     * joined, and it never emits a value or completes. The room is left by its description string,
     * not by its id.
     */
    private void leaveRoom() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                if (!ChatConnectionManager.getInstance(context).isConnected())
                    return;
                if (chatRoom!=null) {
                    ChatConnectionManager.getInstance(context).getChatRoomManager().LeaveChatRoom(String.valueOf(chatRoom.GetChatRoomDesc()));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .subscribe();
    }

    /**
     * Pages the room's history on a new thread, starting after message id "0", and collects every
     * page into one list. That list is handed to loadDanmakuMessages on the main thread. A blank
     * room id returns without loading anything.
     */
    public void loadHistory(Context context, String roomId) {
        if (CommonUtils2.isBlank(roomId))
            return;
        Observable.create(new ObservableOnSubscribe<List<CXIMMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CXIMMessage>> e) throws Exception {
                List<CXIMMessage> messages = new ArrayList<>();
                String lastId = "0";
                int size;
                // 分页加载历史消息，直到某一页不足PAGE_SIZE条
                do {
                    size = 0;
                    // Asks for up to PAGE_SIZE messages after lastId. lastId then moves to the id
                    // of the last message in the page, so the next request continues where this
                    // one ended.
                    List<CXIMMessage> temp = ChatConnectionManager.getInstance(context).getChatRoomManager().LoadNumbersChatroomOfMessagesAfterMessageId(roomId, PAGE_SIZE, lastId);
                    if (temp != null && temp.size() > 0) {
                        size = temp.size();
                        lastId = temp.get(size - 1).getMessageId();
                        messages.addAll(temp);
                    }
                    Logger.info("roomHelper", "size:" + size);
                } while (size != 0 && size == PAGE_SIZE);
                e.onNext(messages);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CXIMMessage>>() {
                    @Override
                    public void accept(List<CXIMMessage> messages) throws Exception {
                        Logger.info("roomHelper", "messagesCount:" + messages.size());
                        loadDanmakuMessages(context, messages);
                    }
                });
    }

    /**
     * Starts live initialization with a RejoinCallback bound to this manager and context; what
     * follows once initialization ends is up to that callback.
     */
    public void ensureConnected(Context context) {
        LiveInitializer.initializeWithCallback(context, new RejoinCallback(this, context));
    }

    /**
     * Only logs out of the chat connection; the callable emits true once the logout returns.
     */
    public Observable<Boolean> initSdkAsync(Context context) {
        // Nothing runs until the result is subscribed. No scheduler is set here, so the logout
        // runs on the subscribing thread unless the caller adds subscribeOn.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ChatConnectionManager.getInstance(context.getApplicationContext()).logout();
                return Boolean.TRUE;
            }
        });
    }

    /**
     * The dialog is built once and reused. Its listener captures the context from the first call,
     * so sends and cancels on later shows still use that first context.
     */
    public void showInputDialog(final Context context) {
        if (inputDialog == null) {
            inputDialog = new DanmuInputDialog(context, R.style.myNoteDialogEp);
            inputDialog.setListener(new DanmuInputDialog.InputListener() {
                @Override
                public void onSend(String input, boolean checked) {
                    // Blank input is ignored, and the callback is not told the dialog closed.
                    if (CommonUtils2.isBlank(input)) {
                        return;
                    }
                    // Without a callback, the danmaku is stamped at position 0.
                    long pos = 0;
                    if (callback != null) {
                        pos = callback.getPosition();
                    }
                    // Goes through sendDanmakuOrLocal, so the first send may wait for a real-name
                    // check.
                    sendDanmuAtTime(context, pos, input);
                    if (callback != null) {
                        callback.onDialogDismissed();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling finishes the host Activity, not just the dialog. With a
                    // non-Activity context, cancel does nothing further.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
        inputDialog.show();
        if (callback != null) {
            callback.onDialogShown();
        }
    }

    /**
     * Unregisters from the context passed in; release passes the stored context, which is the one
     * start registered on.
     */
    private void unregisterReceiver(Context context) {
        if (actionReceiver != null && receiverRegistered) {
            context.unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
    }

    public DanmakuParser getDanmuAdapterInstance() {
        return danmuAdapter;
    }

    public VideoReportView getReportViewInstance() {
        return reportView;
    }

    /**
     * Stops the dispatcher, and when a context is held, removes the IM delegate, leaves the room
     * on a new thread, releases live initialization and unregisters the receiver. Marking the
     * lifecycle DESTROYED then detaches every LiveData observer tied to this manager. Clearing
     * instance makes getInstance build a new manager, while fields such as chatRoom and roomData
     * stay set on this unreachable object.
     */
    public void release() {
        messageManager.shutdown();
        if (context != null) {
            removeMessageDelegate();
            leaveRoom();
            LiveInitializer.release(context);
            unregisterReceiver(context);
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        if (danmuPlayer != null) {
            danmuPlayer.release();
            danmuPlayer = null;
        }
        started = false;
        inputDialog = null;
        reportView = null;
        instance = null;
    }

    /**
     * Pauses before seeking, so danmaku stay frozen at pos until something resumes the player;
     * seek below resumes first instead.
     */
    public void seekDanmuTo(long pos){
        danmuPlayer.pause();
        danmuPlayer.seekTo(pos);
    }

    /**
     * Returns the playing flag. loadRoomInfo and loadDanmakuMessages use it as "is playing";
     * isChatReady is the check on the IM link itself.
     */
    public boolean isConnected() {
        return playing;
    }

    public void removeMessageDelegate() {
        ChatConnectionManager.getInstance(context).getChatManager().removeDelegate(messageDelegate);
    }

    /**
     * Synchronized on the manager object, which is separate from lock. It needs a live IM link and
     * a joined room; otherwise the text is dropped without notice. The message is addressed to the
     * room id, with the delay string in the BarrageDelay attribute. It is drawn locally, sent, and
     * then appended to danmakuData.
     */
    public synchronized void sendDanmu(final Context context, CharSequence chatText, String barrageDelay) {
        if (!isChatReady(context)) {
            return;
        }
        if (chatRoom==null) {
            return;
        }
        // An unclosed trailing "[" fragment is cut from the text that is sent and drawn, but
        // addLocalDanmu below still receives the original chatText.
        String text = trimTrailingTag(chatText);

        final CXIMMessage mess = new CXIMMessage();
        mess.setRecvUid(chatRoom.GetChatRoomId());
        mess.setAttribute("BarrageDelay", barrageDelay);
        mess.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
        mess.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
        CXIMTextMessageBody textBody = new CXIMTextMessageBody();
        textBody.setTextContent(text);
        mess.addBody(textBody);
        // Drawn before the send call so the sender sees the danmaku without waiting for the send
        // to return.
        showIncomingMessage(context, mess);
        sendMessage8(context, mess);
        addLocalDanmu(chatText, barrageDelay);
    }

    /**
     * No scheduler is set, so subscribe performs the send on the calling thread, and the boolean
     * result is ignored.
     */
    private void sendMessage8(final Context context, final CXIMMessage message) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ChatConnectionManager.getInstance(context).getChatManager().sendMessage(message);
            }
        }).subscribe();
    }

    public boolean isChatReady(Context context) {
        return ChatConnectionManager.getInstance(context).isConnected();
    }

    /**
     * Builds the list entry for the user's own danmaku. The prefix is the account name plus a
     * full-width colon, in the same form loadDanmakuMessages uses. The delay is read as seconds
     * and stored in milliseconds, so "12.5" becomes 12500. The delay must be a decimal number
     * string, or parseDouble throws NumberFormatException.
     */
    private void addLocalDanmu(CharSequence text, String delay) {
        DanmakuModel model = new DanmakuModel();
        Account account = AccountManager.getInstance().getAccount();
        model.setMessage(account.getName() + "：" + text);
        model.setSendUid(account.getUid());
        long time = (long) (Double.parseDouble(delay) * 1000);
        model.setTime(time);
        // The current list is changed in place and then set again, so observers get a new change
        // event carrying the same list object.
        List<DanmakuModel> models = danmakuData.getValue();
        if (models == null) {
            models = new ArrayList<>();
        }
        models.add(model);
        danmakuData.setValue(models);
    }

    /**
     * Negative positions are clamped to 0 before being formatted into the delay string.
     */
    public void sendDanmuAtTime(Context context, final long sec, String chatText) {
        String time = TimeUtils.formatSeconds((sec < 0) ? 0 : sec);
        sendDanmakuOrLocal(context, chatText, time);
    }

    /**
     * Notifies the callback only when a showing dialog was actually closed. updateRoomState
     * dismisses the dialog directly and does not notify.
     */
    public void dismissInputDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
            if (callback != null) {
                callback.onDialogDismissed();
            }
        }
    }

    /**
     * Observes the repository's room data for the life of this manager. On success, non-null data
     * replaces roomData. When forceJoin is set or playing is true, a true result flag leads to
     * ensureRoomAndJoin; otherwise onJoinResult(false) is called. An error reports failure under
     * the same condition. A blank logid returns before anything is loaded.
     */
    public void loadRoomInfo(final String vid, final String logid, final boolean forceJoin) {
        if (CommonUtils2.isBlank(logid))
            return;
        LiveData<Resource2<RoomData>> liveData = repository.loadRoomData(vid, logid);
        // this::getLifecycle serves as the LifecycleOwner, whose one method is getLifecycle. The
        // observer stays registered until release destroys the lifecycle, so each call adds
        // another observer.
        liveData.observe(this::getLifecycle, new Observer<Resource2<RoomData>>() {
            @Override
            public void onChanged(@Nullable Resource2<RoomData> resource) {
                if (resource.isSuccess()) {
                    RoomData roomData = resource.data;
                    if (roomData != null) {
                        ChatRoomManager.this.roomData = roomData;
                    }
                    // Checks the playing flag when the data arrives, not when loadRoomInfo was
                    // called.
                    if(forceJoin||isConnected()){
                        if (roomData != null && roomData.isResult()) {
                            ensureRoomAndJoin(context, vid, logid);
                        } else {
                            if(callback!=null){
                                callback.onJoinResult(false);
                            }
                        }
                    }
                } else if (resource.isError()) {
                    if (forceJoin||playing) {
                        if (callback != null) {
                            callback.onJoinResult(false);
                        }
                    }
                }
            }
        });
    }



    /**
     * Parses the repository's raw JSON string. When "result" is true and data.roomid is non-blank,
     * roomData is replaced and the id is emitted. A false result, a blank body or a repository
     * error calls onJoinResult(false). A true result with a blank roomid, or any parse exception,
     * emits nothing and reports nothing.
     */
    public LiveData<String> fetchRoomId(String vid, String logid) {
        // Untyped MutableLiveData; with a blank logid it is returned and never receives a value.
        MutableLiveData liveData = new MutableLiveData();
        if (CommonUtils2.isBlank(logid))
            return liveData;
        LiveData<Resource2<String>> source = repository.loadRoomId(vid, logid);
        source.observe(this::getLifecycle, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource.isSuccess()) {
                    String result = resource.data;
                    String roomId = "";
                    boolean isSuc = false;
                    if (!CommonUtils2.isBlank(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            isSuc = json.optBoolean("result");
                            if (isSuc) {
                                roomId = json.optJSONObject("data").optString("roomid");
                                if (!CommonUtils2.isBlank(roomId)) {
                                    // Replaces any earlier roomData object with one that carries
                                    // only the result flag and the room id.
                                    roomData = new RoomData();
                                    roomData.setResult(true);
                                    roomData.setRoomid(roomId);
                                    liveData.setValue(roomId);
                                }
                            }else{
                                if(callback!=null){
                                    callback.onJoinResult(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        if(callback!=null){
                            callback.onJoinResult(false);
                        }
                    }
                } else if (resource.isError()) {
                    if (callback != null) {
                        callback.onJoinResult(false);
                    }
                }
            }
        });
        return liveData;
    }

    /**
     * While playing with a room already joined, the danmaku player is resumed; otherwise the room
     * info is loaded or the join started. When not playing, the dialog is closed and the player
     * stopped; both branches need setupDanmu to have run.
     */
    public void updateRoomState(Context context, final String logid, final String vid, boolean playing) {
        // Stored first so that loadRoomInfo, started below, sees the new playing state when its
        // data arrives.
        setPlaying(playing);
        if (playing) {
            if (chatRoom != null) {
                danmuPlayer.resume();
            } else {
                if (roomData == null || !roomData.isResult()) {
                    loadRoomInfo(vid, logid, true);
                } else {
                    ensureRoomAndJoin(context, vid, logid);
                }
            }
        } else {
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
            danmuPlayer.stop();
        }
    }

    /**
     * Needs roomData to be non-null. When no room id is known yet, it fetches one and calls start
     * once fetchRoomId emits, which happens only for a non-blank id. start does not call
     * joinChatRoom itself: in this code the join comes from ActionReceiver after a broadcast, and
     * ensureConnected hands a RejoinCallback to the initializer.
     */
    private void ensureRoomAndJoin(final Context context, final String vid, final String logid) {
        if (CommonUtils2.isBlank(roomData.getRoomid())) {
            fetchRoomId(vid, logid).observe(this::getLifecycle, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    start(context);
                }
            });
        } else {
            start(context);
        }
    }

    /**
     * Runs once until release clears started. It stores the new context, which may be an Activity,
     * adds the IM delegate, starts live initialization, connects the dispatcher to messageListener
     * and registers the receiver on that context.
     */
    public void start(Context context) {
        if (started)
            return;
        this.context = context;
        addMessageDelegate();
        ensureConnected(context);
        messageManager.setListener(messageListener);
        registerReceiver(context);
        started = true;
    }

    /**
     * Opens the report screen from the stored context. It passes the reporter's uid and puid, the
     * type "videoBarrage", the reported message id and, when one was built, a JSON description of
     * the message.
     */
    private void openReportPage(DanmakuTagModel model, String sendPuid) {
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "videoBarrage");
        bundle.putString("sourceIdstr", model.getMessageId());
        String content = buildReportJson(model, sendPuid);
        if (!CommonUtils2.isBlank(content)) {
            bundle.putString("sourceContent", content);
        }
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * Must run before updateRoomState, seekDanmuTo or message display, since all of them use
     * danmuPlayer. It limits the player to four lines and shares danmuAdapter as the danmaku
     * context, so history parsed into it later is what the player shows.
     */
    public void setupDanmu(Context context, DanmuPlayer player, DanmuBackgroundStyle.PlayerSettingsListener settings) {
        danmuPlayer = player;
        DanmuSetting setting = new DanmuSetting();
        setting.setDanmakuContext(danmuAdapter);
        setting.setMaxLines(4);
        setting.setTextColor(-1);
        setting.setCallback(settings);
        danmuPlayer.init(context, setting);
    }

    public LiveData<List<DanmakuModel>> getDanmakus() {
        return danmakuData;
    }

    /**
     * Looks at the last danmaku in the set. If tag slot 1 holds a DanmakuTagModel sent by someone
     * other than the current user, it shows a report bubble with that text and returns true;
     * otherwise it returns false. The view is created once, 50dp below the top of the first
     * danmaku it was made for, and later bubbles reuse that position.
     */
    private boolean showReportBubble(final IDanmakus danmakus) {
        BaseDanmaku item = danmakus.last();
        if (item == null)
            return false;
        Object extra = item.getTag(1);
        if (!(extra instanceof DanmakuTagModel)) {
            return false;
        }
        DanmakuTagModel model = (DanmakuTagModel) extra;
        // The account uid and the sender uid are compared as strings; a match means the user's own
        // danmaku, so no bubble is shown.
        if (StringUtils3.isSameString(AccountManager.getInstance().getAccount().getUid(), String.valueOf(model.getSendUid()))) {
            return false;
        } else {
            if (reportView == null) {
                reportView = new VideoReportView(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int margin = ScreenUtils.dpToPx(context, 50);
                params.setMargins(0, (int) item.getTop() + margin, 0, 0);
                reportView.setLayoutParams(params);
                reportView.setOnReportListener(new VideoReportView.ReportListener() {
                    @Override
                    public void onReport() {
                        resolveSenderName(item);
                        reportView.setVisibility(View.GONE);
                    }
                });
                // Scales from zero to full size around the view's center over 500 ms. The same
                // animation object is restarted for every bubble.
                reportAnimation = new ScaleAnimation(
                        0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                reportAnimation.setDuration(500);
                reportView.setAnimation(reportAnimation);
            }
            reportView.setContent(item.text.toString());
            reportView.setVisibility(View.VISIBLE);
            reportView.startAnimation(reportAnimation);
            if (callback != null) {
                callback.showReport(reportView);
            }
            return true;
        }
    }

    /**
     * On a new thread, joins the room only when the IM link is up and wraps the outcome in a
     * ResponseResult. Result 1 means connected, with the room (possibly null) as data; result 0
     * means not connected. On the main thread, a connected result stores the room and loads its
     * history when the room is non-null.
     */
    public void joinChatRoom(final Context context, final String id) {
        Logger.info("roomHelper", "joinChatRoom   id" + id);
        Observable.create(new ObservableOnSubscribe<ResponseResult>() {
            @Override
            public void subscribe(ObservableEmitter<ResponseResult> e) throws Exception {
                boolean isconnect = isChatReady(context);
                Logger.info("roomHelper", "isconnect:" + isconnect);
                CXIMChatRoom chatRoom = null;
                if (isconnect) {
                    chatRoom = ChatConnectionManager.getInstance(context).getChatRoomManager().JoinChatRoom(id);
                }
                ResponseResult result = new ResponseResult();
                result.setResult(isconnect ? 1 : 0);
                result.setData(chatRoom);
                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseResult>() {
                    @Override
                    public void accept(ResponseResult result) throws Exception {
                        if (result != null && result.getResult() == 1) {
                            CXIMChatRoom chatRoom = (CXIMChatRoom) result.getData();
                            Logger.info("roomHelper", "chatroom:" + chatRoom);
                            // Assigned even when null, so a join that fails while connected clears
                            // any earlier room.
                            ChatRoomManager.this.chatRoom = chatRoom;
                            if (ChatRoomManager.this.chatRoom != null) {
                                loadHistory(context, id);
                            }
                        }
                    }
                });
    }

    /**
     * Finds a display name for each distinct sender, from the local contact table first and
     * ContactLoader for the rest. It builds one DanmakuModel per message whose first body is text.
     * The list goes into danmakuData, is serialized to JSON and reparsed by the TAG_ACFUN loader
     * into danmuAdapter. While playing, and when the callback allows seeking, the video and
     * danmaku player move to the callback's position.
     */
    private void loadDanmakuMessages(final Context context, final List<CXIMMessage> messages) {
        Observable.create(new ObservableOnSubscribe<List<ContactPersonInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContactPersonInfo>> e) throws Exception {
                List<String> senderIds = extractSenderIds(messages);
                List<ContactPersonInfo> cacheContacts = new ArrayList<>();
                ContactPersonInfoDao contactdao = ContactPersonInfoDao.getInstance(context);
                List<String> remoteUids = new ArrayList<>();
                for (String uid : senderIds) {
                    ContactPersonInfo info = contactdao.resolveByUid(uid);
                    if (info != null) {
                        cacheContacts.add(info);
                    } else {
                        remoteUids.add(uid);
                    }
                }
                ContactLoader loader = ContactLoader.getInstance(context);
                // The stream emits only from this callback, so nothing downstream runs until the
                // loader reports back. Cached contacts and loaded contacts are merged into one
                // list.
                loader.loadPersons(remoteUids, new DefaultTaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        List<ContactPersonInfo> contacts = (List<ContactPersonInfo>) result;
                        if (contacts != null && !contacts.isEmpty()) {
                            cacheContacts.addAll(contacts);
                        }
                        e.onNext(cacheContacts);
                        e.onComplete();
                    }
                });

            }
        }).map(new Function<List<ContactPersonInfo>, List<DanmakuModel>>() {
            @Override
            public List<DanmakuModel> apply(List<ContactPersonInfo> contacts) throws Exception {
                List<DanmakuModel> models = new ArrayList<>();
                // With no contacts resolved, the result is an empty list and none of the messages
                // become models.
                if (contacts == null || contacts.isEmpty()) {
                    return models;
                }
                for (CXIMMessage msg : messages) {
                    String name = "";
                    // A linear search per message. A sender with no contact falls back to the raw
                    // uid, so uid 42 saying hello shows as "42：hello"; an empty uid leaves the
                    // name empty.
                    for (ContactPersonInfo contact : contacts) {
                        if (StringUtils3.isSameString(msg.getSendUid(), contact.getUid())) {
                            name = contact.getName();
                            break;
                        }
                    }
                    if (StringUtils3.isEmpty(name)) {
                        if (!StringUtils3.isEmpty(msg.getSendUid())) {
                            name = msg.getSendUid();
                        }
                    }
                    CXIMMessageBody[] bodys = msg.getMessageBodys();
                    if (bodys != null && bodys.length > 0 && bodys[0] instanceof CXIMTextMessageBody) {
                        // Only the first body is used, and a message whose first body is not text
                        // is skipped.
                        CXIMTextMessageBody textBody = (CXIMTextMessageBody) bodys[0];
                        String content = name + "：" + textBody.getTextContent();
                        // Messages without a usable BarrageDelay are placed at time 0.
                        long time = getDelayOf(msg);
                        DanmakuModel model = new DanmakuModel();
                        model.setTime(time);
                        model.setMessage(content);
                        model.setMessageId(msg.getMessageId());
                        model.setSendUid(msg.getSendUid());
                        models.add(model);
                    }
                }
                return models;
            }

        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DanmakuModel>>() {
                    @Override
                    public void accept(List<DanmakuModel> danmakuModels) throws Exception {
                        try {
                            // Set before parsing, so list observers update even if the parse below
                            // throws.
                            danmakuData.setValue(danmakuModels);
                            String json = GsonProvider.toJson(danmakuModels);
                            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(json.getBytes()));
                            ILoader parser = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
                            parser.load(is);
                            IDataSource<?> dataSource = parser.getDataSource();
                            ChatRoomManager.this.danmuAdapter.load(dataSource);
                            // Only while playing. The video view takes an int, so pos is narrowed.
                            // The player is prepared with the reloaded parser before seeking, so
                            // the danmaku line up with the video position.
                            if (callback != null && isConnected()) {
                                long pos = callback.getPosition();
                                if (callback.canSeek()) {
                                    if(danmuPlayer.getVideoView()!=null) {
                                        danmuPlayer.getVideoView().seekTo((int) pos);
                                    }
                                    danmuPlayer.prepare(danmuAdapter);
                                    danmuPlayer.seekTo(pos);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads BarrageDelay as seconds and returns milliseconds: "3.25" gives 3250. A missing
     * attribute, or one whose read throws, gives 0. A non-numeric value makes Float.valueOf throw
     * NumberFormatException.
     */
    private long getDelayOf(CXIMMessage message) {
        String delay = "";
        try {
            delay = message.getStringAttribute("BarrageDelay");
        } catch (CXIMException e) {
            Logger.error("live_tag", Log.getStackTraceString(e));
        }
        if (TextUtils.isEmpty(delay)) {
            return 0L;
        }
        long time = (long) (Float.valueOf(delay) * 1000);
        return time;
    }

    /**
     * Keeps senders in first-seen order and drops duplicates with a list lookup, so n messages
     * cost up to n squared comparisons. A null uid is kept once like any other value.
     */
    private List<String> extractSenderIds(List<CXIMMessage> messages) {
        List<String> ids = new ArrayList<>();
        if (messages == null) {
            return ids;
        }
        for (CXIMMessage msg : messages) {
            if (!ids.contains(msg.getSendUid())) {
                ids.add(msg.getSendUid());
            }
        }
        return ids;
    }

    /**
     * Once sendByRoom is true, the message is sent straight away. Before that, sending waits for
     * the real-name check, which sets the flag on success. Both paths end in sendDanmu.
     */
    public void sendDanmakuOrLocal(Context context, CharSequence message, String delay) {
        if (sendByRoom) {
            sendDanmu(context, message, delay);
        } else {
            sendAfterPermission(message, delay);
        }
    }

    /**
     * Draws a text message as a live danmaku: the sender's contact name, or the raw uid when no
     * contact is found, then a full-width colon and the text with emoji spans. The danmaku is
     * tagged in slot 1 with a DanmakuTagModel holding the id, text and sender, which
     * showReportBubble and resolveSenderName read back. Only the first body is checked.
     */
    private void showIncomingMessage(final Context context, final CXIMMessage message) {
        CXIMMessageBody[] bodys = message.getMessageBodys();
        if (bodys != null) {
            CXIMMessageBody body = bodys[0];
            if (body instanceof CXIMTextMessageBody) {
                ContactLoader loader = ContactLoader.getInstance(context);
                loader.getPerson(message.getSendUid(), new ContactLoader.PersonCallback() {
                    @Override
                    public void onFound(ContactPersonInfo cp) {
                        String name = cp.getName();
                        String textContent = ((CXIMTextMessageBody) body).getTextContent();
                        Spannable span = null;
                        // Big emoji codes take precedence; any other text goes through the smiley
                        // conversion.
                        if (BigEmoji.containsCode(textContent)) {
                            span = BigEmoji.toSpannable(context, textContent);
                        } else {
                            span = SmileUtils.getSmiledText(context, textContent);
                        }
                        Spannable spName = Spannable.Factory.getInstance().newSpannable(name);
                        Spannable colon = Spannable.Factory.getInstance().newSpannable("：");
                        SpannableStringBuilder final_span = new SpannableStringBuilder();
                        final_span.append(spName).append(colon).append(span);
                        BaseDanmaku danmaku = danmuPlayer.createDanmaku(final_span, -1L);
                        DanmakuTagModel model = new DanmakuTagModel();
                        model.setMessageId(message.getMessageId());
                        model.setMessage(final_span);
                        model.setSendUid(message.getSendUid());
                        danmaku.setTag(1, model);
                        danmuPlayer.addDanmaku(danmaku);
                    }

                    @Override
                    public void onNotFound() {
                        // Same layout as onFound, with the sender uid standing in for the name.
                        String textContent = ((CXIMTextMessageBody) body).getTextContent();
                        Spannable span = null;
                        if (BigEmoji.containsCode(textContent)) {
                            span = BigEmoji.toSpannable(context, textContent);
                        } else {
                            span = SmileUtils.getSmiledText(context, textContent);
                        }
                        Spannable spName = Spannable.Factory.getInstance().newSpannable(message.getSendUid());
                        Spannable colon = Spannable.Factory.getInstance().newSpannable("：");
                        SpannableStringBuilder final_span = new SpannableStringBuilder();
                        final_span.append(spName).append(colon).append(span);
                        BaseDanmaku danmaku = danmuPlayer.createDanmaku(final_span, -1L);
                        DanmakuTagModel model = new DanmakuTagModel();
                        model.setMessageId(message.getMessageId());
                        model.setMessage(final_span);
                        model.setSendUid(message.getSendUid());
                        danmaku.setTag(1, model);
                        danmuPlayer.addDanmaku(danmaku);
                    }
                });
            }
        }
    }

    // 去掉末尾未闭合的"["及其后面的内容
    private String trimTrailingTag(CharSequence chatText) {
        if (TextUtils.isEmpty(chatText)) {
            return "";
        }
        String text = chatText.toString();
        int start = text.lastIndexOf("[");
        int end = text.lastIndexOf("]");
        // A "]" after the last "[" means the tag is closed: "hi[smile]" is kept whole, and so is
        // "ok]", where start is -1.
        if (end > start) {
            return text;
        }
        // The indexes are equal only when both are -1, meaning the text has no brackets.
        if (end == start) {
            return text;
        }
        // Only the last "[" counts: "hi[sm" becomes "hi", and "a[b]c[d" becomes "a[b]c".
        return text.substring(0, start);
    }

    /**
     * Uses the stored context, not the caller's. Only onVerified is overridden here, so sending
     * happens only after a successful check, and that success also sets sendByRoom.
     */
    private void sendAfterPermission(CharSequence message, String delay) {
        RealNameHelper.checkRealNameVerified(context, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                sendByRoom = true;
                sendDanmu(context, message, delay);
            }
        });
    }

    /**
     * Resumes first and then seeks; nothing happens when setupDanmu has not provided a player.
     */
    public void seek(long msec) {
        if (danmuPlayer != null) {
            danmuPlayer.resume();
            danmuPlayer.seekTo(msec);
        }
    }

    /**
     * Looks up the sender's puid for a tagged danmaku and opens the report page when the lookup
     * delivers. fetchPuid delivers "" when no contact is found, and buildReportJson then leaves
     * sendPuid out.
     */
    private void resolveSenderName(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        Object extra = item.getTag(1);
        if (extra instanceof DanmakuTagModel) {
            final DanmakuTagModel model = (DanmakuTagModel) extra;
            if (!CommonUtils2.isBlank(model.getSendUid())) {
                fetchPuid(model.getSendUid()).observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String puid) {
                        openReportPage(model, puid);
                    }
                });
            }
        }
    }

    /**
     * Builds {"params":{"chatRoomId"},"message":{"message","messageId","sendUid","sendPuid"}}. The
     * stored text has the form name：text, so splitting on the full-width colon and keeping part 1
     * strips the name: "Ann：hello" gives "hello". Text with a second colon splits into three
     * parts, and the whole string is kept. Any exception returns "", and the report page then gets
     * no sourceContent.
     */
    private String buildReportJson(DanmakuTagModel bean, String puid) {
        try {
            JSONObject det = new JSONObject();
            det.put("chatRoomId", chatRoom.GetChatRoomId());
            JSONObject old_message = new JSONObject();
            if (bean.getMessage() != null) {
                String[] tp = bean.getMessage().toString().split("：");
                if (tp.length == 2) {
                    old_message.put("message", tp[1]);
                } else {
                    old_message.put("message", bean.getMessage());
                }
            } else {
                old_message.put("message", "");
            }
            old_message.put("messageId", bean.getMessageId());
            old_message.put("sendUid", bean.getSendUid());
            if (!CommonUtils2.isBlank(puid)) {
                old_message.put("sendPuid", puid);
            }
            JSONObject params = new JSONObject();
            params.putOpt("params", det);
            params.putOpt("message", old_message);
            return params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the puid from the local contact table at once, or after ContactLoader loads this
     * single uid; an empty load result gives "". The value is set with setValue, so the loader
     * callback must arrive on the main thread.
     */
    private LiveData<String> fetchPuid(final String uid) {
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        ContactPersonInfo contact = ContactPersonInfoDao.getInstance(context).resolveByUid(uid);
        if (contact == null) {
            List<String> uids = new ArrayList<>();
            uids.add(uid);
            ContactLoader.getInstance(context).loadPersons(uids, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    List<ContactPersonInfo> contacts = (List<ContactPersonInfo>) result;
                    if (contacts != null && !contacts.isEmpty()) {
                        String puid = contacts.get(0).getPuid();
                        liveData.setValue(puid);
                    } else {
                        liveData.setValue("");
                    }
                }
            });
        } else {
            liveData.setValue(contact.getPuid());
        }
        return liveData;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Only stores the flag; updateRoomState calls it before acting on the new state.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
