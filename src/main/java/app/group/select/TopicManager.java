/*
 * Process-wide singleton that opens the topic detail screen and runs topic actions against server
 * URLs on plain threads: praise, set top, set choice and delete. Praise outcomes go to every
 * registered TopicListener through the shared handler. Top, choice and delete outcomes go to the
 * TopicCallback given for each call, through loader runnables that post a delivery back to the
 * same handler. Topic and folder-unread listeners sit in HashSets that the notify methods walk.
 * Folder read times are kept both in TopicFolderUnreadCache and in shared preferences, and every
 * topic action returns without effect for guest accounts.
 */
package app.group.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderUnreadMessage;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.LoaderHelper;
import com.fanzhou.loader.Result;

import app.core.AppConfig;
import app.net.http2.QueryStrings;
import app.api.ApiUrls2;
import app.iclass.sync.TempDataCache;
import e.g.u.chat.model2.IntHolder;
import app.base2.Codes;
import e.g.u.v0.groupdb.TopicFolderUnreadCache;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class TopicManager {

    /**
     * createTopicIntent and openTopicDetail both nest the bean in a Bundle under this key and put
     * that bundle in the intent extra "args".
     */
    public final static String ARGS_BEAN_KEY = "topicArgsBean";

    /**
     * Created eagerly when the class loads; getInstance returns this object.
     */
    public static TopicManager INSTANCE = new TopicManager();

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first loads this class; every posted result runs on that thread.
     */
    public Handler handler = new Handler();

    public static TopicManager getInstance() {
        return INSTANCE;
    }


    /**
     * 创建打开专题详情界面的Intent
     *
     * @param context
     * @param bean    见{@link TopicArgsBean}
     */
    public Intent createTopicIntent(Context context, TopicArgsBean bean) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_BEAN_KEY, bean);
        return new Intent(context, TopicBodyActivity.class).putExtra("args", args);
    }

    /**
     * 打开专题详情界面
     *
     * @param activity
     * @param bean      见{@link TopicArgsBean}
     * @param requestCode 请求码
     */
    public void openTopicDetail(Activity activity, TopicArgsBean bean, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_BEAN_KEY, bean);
        Intent intent = new Intent(activity, TopicBodyActivity.class).putExtra("args", args);
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 打开专题详情界面
     *
     * @param activity
     * @param groupInfo        群的详细信息bean
     * @param topic            专题的详细信息bean
     * @param folderList       所有文件夹的详细信息
     * @param requestCode      请求码，为0时不等待结果
     * @param isShowDrafts
     * @param from             启动来源
     * @param chatCourseInfo   课程小组的班级信息
     * @param clazzData        课堂信息bean
     */
    public void openTopicFromChat(Activity activity, Group groupInfo, Topic topic, ArrayList<TopicFolder> folderList, int requestCode, boolean isShowDrafts, int from, CourseGroupClassItem chatCourseInfo, ChatCourseInfo clazzData) {
        Bundle args = new Bundle();
        if (clazzData != null) {
            args.putInt(Codes.EXTRA_FROM2, Codes.CODE_COURSE_CHAT);
            args.putParcelable("clazzData", clazzData);
        }
        args.putInt("from", from);
        TempDataCache.getInstance().put("topic", topic);
        args.putParcelable("groupInfo", groupInfo);
        args.putParcelable("courseGroupClassInfo", chatCourseInfo);
        args.putParcelableArrayList("folderlist", folderList);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", args);
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 打开专题详情界面
     *
     * @param activity
     * @param groupInfo          群的详细信息bean
     * @param topic              专题的详细信息bean
     * @param folderList         所有文件夹的详细信息
     * @param courseGroupClassInfo
     * @param from               启动来源
     */
    public void openTopicFromGroup(Activity activity, Group groupInfo, Topic topic, ArrayList<TopicFolder> folderList, CourseGroupClassItem courseGroupClassInfo, int from) {
        // Opens without waiting for a result (request code 0) and with isShowDrafts true.
        openTopicFromGroupWithResult(activity, groupInfo, topic, folderList, 0, true, from, courseGroupClassInfo);
    }


    /**
     * 打开专题详情界面
     *
     * @param activity
     * @param groupInfo          群的详细信息bean
     * @param topic              专题的详细信息bean
     * @param folderList         所有文件夹的详细信息
     * @param requestCode        请求码
     * @param isShowDrafts
     * @param from               启动来源
     * @param courseGroupClassInfo
     */
    public void openTopicFromGroupWithResult(Activity activity, Group groupInfo, Topic topic, ArrayList<TopicFolder> folderList, int requestCode, boolean isShowDrafts, int from, CourseGroupClassItem courseGroupClassInfo) {
        // Passes a null clazzData, so launches from a group never carry the course-chat marker.
        openTopicFromChat(activity, groupInfo, topic, folderList, requestCode, isShowDrafts, from, courseGroupClassInfo, null);
    }

    public interface FolderCallback {
        void onFolderLoaded(TopicFolder folder);

        void onFolderResult(TopicFolder folder, Result result);
    }

    /**
     * praiseTopic adds a uuid before starting its thread and removes it after posting the result,
     * so a second tap on the same topic while a request is pending does nothing.
     */
    public Set<String> praisingUuids = new HashSet<>();// 记录正在点赞的专题，用于记录上一次点赞请求没有收到结果
    /**
     * Being a set, it registers a listener added twice only once, and its notification order is
     * not defined; null entries are skipped by every notify loop.
     */
    public Set<TopicListener> topicListeners = new HashSet<>();

    /**
     * 点赞，通知调用UI
     *
     * @param uuid        专题的uuid
     * @param operateType 当前点赞的状态
     * @param msg
     */
    public void notifyPraiseResult(final String uuid, final int operateType, final String msg) {
        // Posting to the handler lets listeners run on the handler's thread even though
        // praiseTopic calls this from its worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TopicListener listener : topicListeners) {
                    if (listener != null) {
                        listener.onPraiseResult(uuid, operateType, msg);
                    }
                }
            }
        });
    }

    /**
     * 专题加载完成，通知调用UI显示专题内容
     *
     * @param topic
     */
    public void notifyTopicLoaded(Topic topic) {
        // A discuss topic first posts an IntHolder(1) event on EventBus, then every listener is
        // told on the calling thread; unlike praise results, nothing is posted to the handler
        // here.
        Iterator<TopicListener> it = topicListeners.iterator();
        if (isDiscussTopic(topic)) {
            EventBus.getDefault().post(new IntHolder(1));
        }
        while (it.hasNext()) {
            TopicListener listener = it.next();
            if (listener != null) {
                listener.onTopicLoaded(topic);
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, as do the other notify methods except
     * notifyPraiseResult.
     */
    public void notifyRefresh() {
        for (TopicListener listener : topicListeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * A topic counts as a discuss topic when its uuid contains "_topicDiscuss"; for example
     * "abc_topicDiscuss_1" gives true, and an empty uuid gives false.
     */
    private boolean isDiscussTopic(Topic topic) {
        if (!QueryStrings.isEmpty(topic.getUuid())) {
            if (topic.getUuid().contains("_topicDiscuss")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 专题删除成功，通知调用UI
     *
     * @param topic
     */
    public void notifyTopicDeleted(Topic topic) {
        for (TopicListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicDeleted(topic);
            }
        }
    }

    public void notifyTopicRemoved(Topic topic) {
        for (TopicListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicRemoved(topic);
            }
        }
    }


    /**
     * Returns true only when all of these hold: there are at least 9 images, the device is
     * connected but not on Wi-Fi, and AppConfig.LOW_DATA_MODE is on. For example, 9 images on
     * mobile data in low data mode gives true; the same topic on Wi-Fi gives false.
     */
    private boolean shouldUseImageViewer(Activity activity, Topic topic) {
        if (topic == null) {
            return false;
        }
        List<TopicImage> imgList = topic.getContent_imgs();
        if (imgList != null && imgList.size() >= 9 && !CommonUtils2.isWifi(activity) && CommonUtils2.isNetworkConnected(activity)
                && AppConfig.LOW_DATA_MODE) {
            return true;
        }
        return false;
    }


    public Set<FolderUnreadListener> folderListeners = new HashSet<>();

    /**
     * 点赞，包括赞和取消赞，该操作会启动一个线程，监听线程返回的结果调用监听器
     *
     * @param context
     * @param topic
     */
    public void praiseTopic(final Context context, Topic topic) {
        final String uuid = topic.getUuid();
        //判断是否添加赞， 0赞  1取消赞
        final int isPraise = topic.getIsPraise();

        // 用户未登录
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (praisingUuids.contains(uuid)) {
            return;
        }

        praisingUuids.add(uuid);

        final String url = isPraise == 0 ? ApiUrls2.getPraiseUrl(uuid, AccountManager.getInstance().getAccount().getPuid())
                : ApiUrls2.getCancelPraiseUrl(uuid, AccountManager.getInstance().getAccount().getPuid());

        // The worker keeps only the application context, not the context that was passed in.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, url);
                // Status parsing is skipped when the raw response is blank; the status is then
                // left as LoaderHelper set it.
                if (!QueryStrings.isBlank(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }

                // If the server reports status 1 the state flips (0 becomes 1, 1 becomes 0);
                // status 0 reports 3; any other status keeps the old value. For example, isPraise
                // 0 with status 1 tells listeners 1.
                int operateStatus = isPraise;
                if (result.getStatus() == 1) {
                    operateStatus = isPraise == 0 ? 1 : 0;
                } else if (result.getStatus() == 0) {
                    operateStatus = 3;
                }
                notifyPraiseResult(uuid, operateStatus, result.getMessage());
                // This runs on the worker right after posting, so the uuid can be free again
                // before the listeners have run.
                praisingUuids.remove(uuid);
            }
        }).start();
    }



    /**
     * 置顶或取消置顶专题
     *
     * @param context
     * @param topic   要置顶或取消置顶的专题
     */
    public void setTopTopic(Context context, final Topic topic, final TopicCallback resultListener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        final String url = topic.getTop() == 0 ? ApiUrls2.getSetTopUrl(topic.getUuid(), topic.getId()) :
                ApiUrls2.getCancelTopUrl(topic.getUuid(), topic.getId());
        if (resultListener != null) {
            resultListener.onTopicStart(topic);
        }
        new Thread(new TopicLoader(this, appContext, url, resultListener, topic)).start();
    }

    /**
     * 点赞、取消赞等操作的监听器要实现该接口
     */
    public interface TopicListener {
        void onPraiseResult(String uuid, int operateType, String message);

        void onLoadFinished();                // 专题加载完成

        void onTopicLoaded(Topic topic);    // 专题加载成功

        void onTopicUpdated(Topic topic);

        void onTopicDeleted(Topic topic);// 专题删除成功

        void onTopicRemoved(Topic topic);

        void onTopicAdded(Topic topic);

        void onRefresh();
    }

    /**
     * Loads the URL on a worker thread and parses the status only when the raw data is not blank.
     * It then posts a TopicDelivery to the manager's handler, so the callback runs on the
     * handler's thread. setTopTopic uses it.
     */
    private static class TopicLoader implements Runnable {
        private final Context context;
        private final String url;
        private final TopicCallback callback;
        private final Topic topic;
        private final TopicManager topicManager;

        public TopicLoader(TopicManager topicManager, Context context, String url, TopicCallback callback,
                           Topic topic) {
            this.topicManager = topicManager;
            this.context = context;
            this.url = url;
            this.callback = callback;
            this.topic = topic;
        }

        @Override
        public void run() {
            LoaderHelper loaderHelper = new LoaderHelper();
            Result result = loaderHelper.load(context, url);
            if (!QueryStrings.isBlank(result.getRawData())) {
                DataParser.parseResultStatus(context, result);
            }

            topicManager.handler.post(new TopicDelivery(this, result));

        }

        /**
         * Inner class of the loader; it hands the loader's topic and the result to the callback,
         * and drops the result when no callback was given.
         */
        class TopicDelivery implements Runnable {
            private final TopicLoader loader;
            private final Result result;

            public TopicDelivery(TopicLoader loader, Result result) {
                this.loader = loader;
                this.result = result;
            }

            @Override
            public void run() {
                if (loader.callback != null) {
                    loader.callback.onTopicResult(loader.topic, result);
                }
            }
        }
    }


    /**
     * 删除专题的请求
     */
    private static class GroupTopicLoader implements Runnable {
        private final Context context;
        private final String url;
        private final TopicCallback callback;
        private final Topic topic;
        private final TopicManager topicManager;

        public GroupTopicLoader(TopicManager topicManager, Context context, String url, TopicCallback callback,
                                Topic topic) {
            this.topicManager = topicManager;
            this.context = context;
            this.url = url;
            this.callback = callback;
            this.topic = topic;
        }

        @Override
        public void run() {
            LoaderHelper loaderHelper = new LoaderHelper();
            Result result = loaderHelper.load(context, url);
            if (!QueryStrings.isBlank(result.getRawData())) {
                DataParser.parseResultStatus(context, result);
            }


            // Same load, parse and post sequence as TopicLoader; deleteTopic uses it.
            topicManager.handler.post(new GroupTopicDelivery(this, result));

        }


        class GroupTopicDelivery implements Runnable {

            private final GroupTopicLoader loader;
            private final Result result;

            public GroupTopicDelivery(GroupTopicLoader loader, Result result) {
                this.loader = loader;
                this.result = result;
            }


            @Override
            public void run() {
                if (loader.callback != null) {
                    loader.callback.onTopicResult(loader.topic, result);
                }
            }
        }

    }

    /**
     * Same load, parse and post sequence as TopicLoader; setChoiceTopic uses it.
     */
    private static class ChoiceTopicLoader implements Runnable {


        private final Context context;
        private final String url;
        private final TopicCallback callback;
        private final Topic topic;
        private final TopicManager topicManager;

        public ChoiceTopicLoader(TopicManager topicManager, Context context, String url, TopicCallback callback,
                                 Topic topic) {
            this.topicManager = topicManager;
            this.context = context;
            this.url = url;
            this.callback = callback;
            this.topic = topic;
        }

        @Override
        public void run() {
            LoaderHelper loaderHelper = new LoaderHelper();
            Result result = loaderHelper.load(context, url);
            if (!QueryStrings.isBlank(result.getRawData())) {
                DataParser.parseResultStatus(context, result);
            }

            topicManager.handler.post(new ChoiceTopicDelivery(this, result));

        }

        class ChoiceTopicDelivery implements Runnable {
            private final ChoiceTopicLoader loader;
            private final Result result;

            public ChoiceTopicDelivery(ChoiceTopicLoader loader, Result result) {
                this.loader = loader;
                this.result = result;
            }

            @Override
            public void run() {
                if (loader.callback != null) {
                    loader.callback.onTopicResult(loader.topic, result);
                }
            }
        }
    }


    /**
     * onTopicStart is called synchronously before the request thread starts; onTopicResult is
     * called on the handler's thread with the parsed Result.
     */
    public interface TopicCallback {
        void onTopicStart(Topic topic);

        void onTopicResult(Topic topic, Result result);
    }


    /**
     * 设置或取消专题为精华
     *
     * @param context
     * @param topic
     * @param resultListener
     */
    public void setChoiceTopic(Context context, final Topic topic, final TopicCallback resultListener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        String elnorenId = AccountManager.getInstance().getAccount().getPuid();
        final String url = topic.getChoice() == 0 ? ApiUrls2.getSetChoiceUrl(topic.getUuid(), elnorenId)
                : ApiUrls2.getCancelChoiceUrl(topic.getUuid(), elnorenId);
        if (resultListener != null) {
            resultListener.onTopicStart(topic);
        }
        new Thread(new ChoiceTopicLoader(this, appContext, url, resultListener, topic)).start();
    }

    /**
     * 文件夹未读信息改变监听器
     */
    public interface FolderUnreadListener {
        void onFolderUnreadChanged(String folderId, int msgCount);
    }

    /**
     * Called synchronously on the caller's thread for each registered non-null listener.
     */
    public void notifyFolderUnreadChanged(String folderId, int msgCount) {
        for (FolderUnreadListener listener : folderListeners) {
            if (listener != null) {
                listener.onFolderUnreadChanged(folderId, msgCount);
            }
        }
    }

    /**
     * Reads the record cached per uid for the folder; 0 means there is no record.
     */
    public long getFolderLastUpdateTime(Context context, String folderId, String uid) {
        TopicFolderUnreadMessage unread = TopicFolderUnreadCache.getInstance(context, uid).getByFolder(folderId);
        return unread == null ? 0 : unread.getLastUpdateTime();
    }

    /**
     * Writes a fresh record that also marks the folder's unread reminder as cancelled, and returns
     * whatever the cache's save reports.
     */
    public boolean saveFolderUnread(Context context, String folderId, String groupId, String uid, long lastUpdateTime) {
        TopicFolderUnreadMessage unread = new TopicFolderUnreadMessage();
        unread.setFolderId(folderId);
        unread.setGroupId(groupId);
        unread.setUid(uid);
        unread.setLastUpdateTime(lastUpdateTime);
        unread.setCancelUnreadMsgRemind(true);
        return TopicFolderUnreadCache.getInstance(context, uid).save(unread);
    }

    public void addTopicListener(TopicListener listener) {
        topicListeners.add(listener);
    }

    public void removeTopicListener(TopicListener listener) {
        topicListeners.remove(listener);
    }

    public void addFolderListener(FolderUnreadListener listener) {
        folderListeners.add(listener);
    }

    public void removeFolderListener(FolderUnreadListener listener) {
        folderListeners.remove(listener);
    }


    public void notifyTopicUpdated(Topic topic) {
        for (TopicListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicUpdated(topic);
            }
        }
    }

    public void notifyLoadFinished() {
        for (TopicListener listener : topicListeners) {
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    public void notifyTopicAdded(Topic topic) {
        for (TopicListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicAdded(topic);
            }
        }
    }

    /**
     * The delete URL is built from the account puid, the group's id and bbsid, and the topic's
     * uuid and id. Results come back through GroupTopicLoader, with the same callback order as
     * setTopTopic.
     */
    public void deleteTopic(Context context, Group groupInfo, Topic topic, TopicCallback resultListener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls2.getDeleteTopicUrl(puid, groupInfo.getId(), groupInfo.getBbsid(),
                topic.getUuid(), String.valueOf(topic.getId()));
        if (resultListener != null) {
            resultListener.onTopicStart(topic);
        }
        GroupTopicLoader loader = new GroupTopicLoader(this, appContext, url, resultListener, topic);
        new Thread(loader).start();
    }

    /** Remembers when the topics of one folder of a group were last listed, per account (folder ids are unique). */
    public void saveFolderTime(Context context, String folderId, String groupId, String uid, long time) {
        // The key joins uid and folder id, for example "u1_f9". apply updates the in-memory
        // preferences at once and writes to disk later, so getUpdateTime sees the new value
        // immediately.
        context.getSharedPreferences("group_folder_time", Context.MODE_PRIVATE).edit()
                .putLong(uid + "_" + folderId, time).apply();
    }

    /** When the topics of the folder were last listed for the account (saveFolderTime), 0 if never. */
    public long getUpdateTime(Context context, String folderId, String uid) {
        // This store is separate from TopicFolderUnreadCache, which getFolderLastUpdateTime reads.
        return context.getSharedPreferences("group_folder_time", Context.MODE_PRIVATE).getLong(uid + "_" + folderId, 0L);
    }
}
