/*
 * Shows one group's topics in a RecyclerView: pinned topics first, then folders, then paged
 * ordinary topics, all held in three lists handed to TopicRootAdapter. Loading runs in two stages:
 * loadTopTopics fetches the pinned topics, or reads the pinned cache when offline. parseTopTopics
 * then starts loadTopics(true) for the first page of folders and topics, or reads page 0 from the
 * topic-list cache; later pages come from the list footer, using lastValue as the offset cursor.
 * Each loader goes through TopicLoaderCallbacks, which parses in
 * DataCompleteListener.onCompleteInBackground and dispatches by loader id. TopicManager,
 * FolderCacheManager and EventBus listeners, registered on attach, push changes back into the
 * lists. In choice mode the screen instead collects selected topics and folders and hands them
 * back to its caller.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.LastTopic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetData2;
import com.elnoren.mobile.group.ui.BatchEditTagFolderActivity;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.ListFooter;
import com.google.common.reflect.TypeToken;

import app.util2.CommonUtils2;
import app.cloud.upload.DalneTiaSaver;
import app.cloud.upload.CloudChooseHelper;
import app.live.player.LiveStatusFetcher;
import app.base2.ThreadPools;
import app.base2.Codes;
import app.base2.ToolbarPopup;
import app.base.BaseFragment;
import topic.body.TopicOpenEvent;
import contact.repository.CacheManager;
import app.group.select.DraftBoxFragment;
import app.group.select.GroupSelectorHelper;
import app.group.select.TopicManager;
import app.group.classid.ClassIdHelper;
import app.group.classid.FolderCacheManager;
import app.group.ui.AttachmentRouter;
import app.group.ui.TopicOffsetParser;
import e.g.u.v0.groupdb.TopicHistoryCache;
import e.g.u.v0.groupdb.TopicListCacheDao;
import e.g.u.v0.groupdb.TopInTopicCache;
import e.g.u.v0.groupdb.TopicFolderUnreadCache;
import app.group.event.ChatRefreshEvent;
import app.group.event.GroupInfoEvent;
import app.flower.petal.UserFlowerManager;
import app.cache.queue.LinkedQueue;
import app.cache.queue.ParcelableQueue;
import app.api.ApiUrls2;
import app.recent.RecentManager;
import app.forward.AttachmentFactory;
import app.lifecycle.FragmentLauncher;
import app.attachment.popup.AttachmentPopupHelper;
import app.attachment.AttachmentParser;
import app.user.profile.BindPhoneHelper;
import app.user.profile.UserNameChecker;
import app.iclass.sync.TempDataCache;
import app.net.http2.ErrorUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for a group's topic list; it also serves as the click handler for the title bar's
 * right-hand Done button, which onClick handles in choice mode.
 */
public class TopicRootListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; other calls
     * use the literal codes 65298 and 65027.
     */
    public static final int REQUEST_TOPIC_DETAIL = 4065;
    public static final int REQUEST_TOPIC_FOLDER_LIST = 4066;
    public static final int REQUEST_EDIT_FOLDER = 4067;
    public static final int REQUEST_FOLDER_TOPICS = 4068;
    /**
     * Loader ids; each load method destroys its loader before initLoader, because initLoader with
     * a live id would reuse the old loader and ignore the new Bundle carrying the URL.
     */
    public static final int LOADER_TOP_TOPICS = 61473;
    public static final int LOADER_TOPICS = 61474;
    public static final int LOADER_DELETE_FOLDER = 61475;
    /**
     * Id of the single-topic detail loader started by loadTopicDetail and handled by
     * TopicDetailLoaderCallbacks.
     */
    public static final int LOADER_TOPIC_DETAIL = 19;
    /**
     * Passed as the count argument to both the pinned-topic URL and the paged topic URL.
     */
    public static final int TOP_TOPIC_COUNT = 720;
    /**
     * Number of ordinary topics asked for per page in loadTopics.
     */
    public static final int PAGE_SIZE = 20;
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_SELECTED = 1;
    /**
     * Argument key read into hideLoading; when it is true the loading overlay stays hidden during
     * first-page and pinned loads.
     */
    public static String KEY_LOAD_STATE = "load_state";
    /**
     * Background executor that resetHistories uses so draft rows are rewritten off the calling
     * thread.
     */
    public static Executor EXECUTOR = ThreadPools.getBackgroundExecutor();
    public Group group;
    /**
     * Read from the "group_choiceModel" argument; when true the list shows checkboxes, the title
     * bar is shown, and selections are returned instead of topics being opened.
     */
    public boolean choiceMode;
    public View titleBar;
    public Button btnLeft;
    public TextView tvTitle;
    public Button btnRight;
    public RecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public TextView promptView;
    public UserAuth userAuth;
    public TopicRootAdapter adapter;
    public LiveStatusFetcher liveStatusFetcher;
    public ListFooter listFooter;
    /**
     * Unread threshold: pinned and ordinary topics created at or after this time by someone else
     * get alreadlyRead set to 1, and folders updated after it get an unread count.
     */
    public long groupUpdateTime;
    /**
     * Per-account caches of the raw JSON of the last pinned-topic response and of each topic page,
     * read back when the network is unavailable.
     */
    public TopInTopicCache topTopicCache;
    public TopicListCacheDao topicListCache;

    /**
     * Last-page flag from the server response; showTopicData treats 1 as no more pages and any
     * other value as more to load.
     */
    public int lastPage;
    /**
     * Offset cursor for paging; blank means the next response is a first page, so showTopicData
     * clears topics before appending.
     */
    public String lastValue;
    public CourseGroupClassItem classItem;
    public Handler handler = new Handler();

    /**
     * These three lists are given to the adapter in initView and are changed in place with clear,
     * add and remove, followed by notifyDataSetChanged.
     */
    public List<Topic> topTopics = new ArrayList<Topic>();
    public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
    public ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Set by each loadTopics call to whether that call requested a first page.
     */
    public boolean isFirstLoad = true;

    /**
     * Menu window from the last long press; kept so that scrolling can dismiss it.
     */
    public PopupWindow popupWindow;
    public boolean hideLoading;
    public Activity activity;
    /**
     * In choice mode these hold the topics, folders and groups the caller marked as already
     * chosen; isTopicOrFolderSelected matches rows against them by id.
     */
    public List<Topic> fixedTopics = new ArrayList<>();
    public List<TopicFolder> fixedFolders = new ArrayList<>();
    public List<Group> fixedGroups = new ArrayList<>();
    public ChapterDiscuss chapterDiscuss;
    public CustomerDialog draftDialog;
    public boolean attachmentMenu = false;
    /**
     * Shared queues obtained in onAttach; checked items are added and unchecked ones removed, and
     * the group is added on finish.
     */
    public ParcelableQueue<Parcelable> selectionQueue;
    public LinkedQueue<Group> groupQueue;
    public UserFlowerManager flowerManager;
    /**
     * Topic passed to moveTopic, kept so the REQUEST_TOPIC_FOLDER_LIST result can remove it from
     * this list.
     */
    public Topic movingTopic;
    public UserAuthListener userAuthListener;
    public GroupErrorListener groupErrorListener;
    /**
     * Selections made inside a folder screen and returned with result code 1; onBackPressed and
     * updateDoneButton merge them into the selections made on this screen.
     */
    public List<Topic> subSelectedTopics = new ArrayList<Topic>();
    public List<TopicFolder> subSelectedFolders = new ArrayList<>();
    /**
     * Selections made on this screen; onCreateView seeds them from the fixed lists so preselected
     * items are counted and returned.
     */
    public List<Topic> selectedTopics = new ArrayList<Topic>();
    public List<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();

    /**
     * Reacts to folder moves and changes reported by FolderCacheManager; a folder id of 0 is the
     * case this list acts on.
     */
    public FolderCacheManager.FolderListener folderListener = new FolderCacheManager.FolderListener() {

        // All three folders must be non-null. When oldFolder has id 0 the moved folder (toFolder)
        // is taken out of this list; when fromFolder has id 0 the pinned topics are reloaded,
        // which in turn reloads the first page.
        @Override
        public void onFolderMoved(TopicFolder oldFolder, TopicFolder fromFolder, TopicFolder toFolder) {
            if (oldFolder == null || fromFolder == null || toFolder == null) {
                return;
            }
            if (oldFolder.getId() == 0) {
                removeFolder(toFolder);
                adapter.notifyDataSetChanged();
            }
            if (fromFolder.getId() == 0) {
                loadTopTopics();
            }
        }

        // Reloads only the first page of folders and topics, not the pinned list, and only for a
        // folder with id 0 while the fragment is still active.
        @Override
        public void onFolderChanged(TopicFolder dirFolder) {
            if (isFinishing()) {
                return;
            }
            if (dirFolder.getId() == 0) {
                loadTopics(true);
            }
        }
    };
    /**
     * Same id-0 rule as folderListener, applied to single topics moved between folders.
     */
    public FolderCacheManager.FolderTopicListener folderTopicListener = new FolderCacheManager.FolderTopicListener() {

        // A topic leaving a folder with id 0 is removed from both the pinned and the ordinary
        // lists; if fromFolder has id 0, loadTopTopics runs, which reloads everything.
        @Override
        public void onTopicMoved(TopicFolder oldFolder, TopicFolder fromFolder, Topic topic) {
            if (oldFolder == null || fromFolder == null || topic == null) {
                return;
            }
            if (oldFolder.getId() == 0) {
                removeTopic(topic);
            }
            if (fromFolder.getId() == 0) {
                loadTopTopics();
            }
        }

        // A change to a folder with id 0 reloads the pinned topics, and through parseTopTopics the
        // first page as well.
        @Override
        public void onFolderChanged(TopicFolder dirFolder) {
            if (dirFolder == null) {
                return;
            }
            if (dirFolder.getId() == 0) {
                loadTopTopics();
            }
        }
    };
    /**
     * Also the key under which each page is cached: the first page is saved and read as "0", the
     * second as "1", and so on; reset to 0 by loadTopics(true) and loadCachedTopics.
     */
    public int pageIndex = 0;//获取下一页数据时，计算页码
    /**
     * Sort order sent as the last argument of the topic-list URL; the "topic_list" refresh event
     * replaces it and reloads page one.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    /**
     * 话题列表行为监听
     */
    public TopicRootAdapter.TopicActionListener actionListener = new TopicRootAdapter.TopicActionListener() {

        // Drops taps that come faster than CommonUtils2's click throttle, so a double tap opens
        // the topic only once.
        @Override
        public void onTopicOpen(Topic topic, boolean isOpenFromChat) {
            if (CommonUtils2.isDefaultClickThrottled()) {
                return;
            }
            // An active topic opened from chat goes straight to its first attachment; every other
            // topic is opened through TopicManager together with the current folders and class
            // item.
            if (topic.isActiveTopic() && isOpenFromChat) {
                AttachmentRouter.getInstance().open(getActivity(), topic.getAttachment().get(0));
            } else {
                ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
                TopicManager.getInstance().openTopicFromChat(getActivity(), group, topic, folders, 0, true, 0, classItem, clazzData);
            }
            // A topic flagged unread is cleared in the ordinary list when opened from chat,
            // otherwise in the pinned list; the tapped object itself is cleared just after in
            // either case.
            if (topic.getAlreadlyRead() == 1) {
                if (isOpenFromChat) {
                    topicReadFinish(topic);
                } else {
                    topicOpenFinish(topic);
                }
            }
            topic.setAlreadlyRead(0);
            adapter.notifyDataSetChanged();
        }

        // The praise request goes out only when the network is connected, but the local state
        // flips regardless; for example isPraise 0 with praise_count 4 becomes isPraise 1 with
        // count 5, and a second tap returns it to 0 and 4.
        @Override
        public void onTopicPraise(Topic topic) {
            if (CommonUtils2.isNetworkConnected(activity)) {
                // 网络可用才点赞
                TopicManager.getInstance().praiseTopic(getActivity(), topic);
            }
            if (topic.getIsPraise() == 0) {
                topic.setIsPraise(1);
                topic.setPraise_count(topic.getPraise_count() + 1);
            } else {
                topic.setIsPraise(0);
                topic.setPraise_count(topic.getPraise_count() - 1);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean isTopicChecked(Topic topic) {
            return selectedTopics.contains(topic);
        }

        // Folder editing needs modifyTopicFolder equal to 1 in the user auth from the last load;
        // updateUserAuth fills in empty sub-auths, so the null checks matter only before the first
        // response.
        @Override
        public boolean canUpdateFolders() {
            if (userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getModifyTopicFolder() == 1) {
                return true;
            }
            return false;
        }

        @Override
        public void onTopicShare(Topic topic) {
            forwardTopicToChat(topic);
        }

        // When the group's own auth has addMem equal to 1 the user confirms first and the folder
        // is deleted together with its topics (flag 1); otherwise the delete is sent at once with
        // flag 0, and a server answer of -1 leads to confirmDeleteFolder.
        @Override
        public void onFolderDelete(final TopicFolder folder) {
            if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1) {
                String message = getResources().getString(R.string.comment__delete_message3);
                final CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessageText(message);
                dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface view, int which) {
                        view.dismiss();
                        deleteFolder(folder, 1);
                    }
                });
                dialog.show();
            } else {
                deleteFolder(folder, 0);
            }
        }

        // Folder deletion needs delTopicFolder equal to 1 in the current user auth.
        @Override
        public boolean canDeleteFolders() {
            if (userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getDelTopicFolder() == 1) {
                return true;
            }
            return false;
        }

        // Hands the folder to FolderCacheManager with null as the topic; folder moves are reported
        // back through folderListener.
        @Override
        public void onFolderMove(TopicFolder folder) {
            FolderCacheManager.handleFolderAction(getActivity(), group, null, folder, classItem);
        }

        @Override
        public void onFolderUpdate(TopicFolder folder) {
            editTopicFolder(folder);
        }

        @Override
        public CourseGroupClassItem getCourseGroupClassItem() {
            return classItem;
        }

        /** In choice mode the list is being edited: folder counts are hidden. */
        @Override
        public boolean isEditMode() {
            return choiceMode;
        }

        // Public-group test for the adapter, using the group this fragment was created with.
        public boolean isPublicGroup() {
            return TopicRootListFragment.this.isPublicGroup(group);
        }

        @Override
        public void onTopicItemClick(Topic topic, boolean isOpenFromChat, View view) {
            // In choice mode a tap toggles the row's checkbox, found through the TopicViewHolder
            // stored as the view's tag; a row without a tag is ignored.
            if (choiceMode) {
                if (view.getTag() == null) {
                    return;
                }
                TopicRootAdapter.TopicViewHolder holder = (TopicRootAdapter.TopicViewHolder) view.getTag();
                CheckBox box = holder.selectorBox;
                box.setChecked(!box.isChecked());
            } else {
                // Outside choice mode a tap behaves like onTopicOpen: throttled, routed by
                // active-topic and chat origin, then clears the unread flag.
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }
                if (topic.isActiveTopic() && isOpenFromChat) {
                    AttachmentRouter.getInstance().open(getActivity(), topic.getAttachment().get(0));
                } else {
                    ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
                    TopicManager.getInstance().openTopicFromChat(getActivity(), group, topic, folders, 0, true, 0, classItem, clazzData);
                }
                if (topic.getAlreadlyRead() == 1) {
                    if (isOpenFromChat) {
                        topicReadFinish(topic);
                    } else {
                        topicOpenFinish(topic);
                    }
                }
                topic.setAlreadlyRead(0);
                adapter.notifyDataSetChanged();
            }
        }

        // A checked folder is unchecked on tap; an unchecked folder, in either mode, opens so its
        // topics can be viewed or picked inside it.
        @Override
        public void onFolderClick(TopicFolder mfolder, View view) {
            if (choiceMode) {
                if (view.getTag() == null) {
                    return;
                }
                TopicRootAdapter.FolderViewHolder holder = (TopicRootAdapter.FolderViewHolder) view.getTag();
                if (holder.selectorBox.isChecked()) {
                    holder.selectorBox.setChecked(!holder.selectorBox.isChecked());
                } else {
                    if (CommonUtils2.isDefaultClickThrottled()) {
                        return;
                    }
                    viewTopicsInTopicFolder(mfolder);
                }
            } else {
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }
                viewTopicsInTopicFolder(mfolder);
            }
        }

        // Checks a topic, or a folder when the topic is null, against the caller's fixed lists by
        // id only; items ticked on this screen are not matched here. Null arguments give false.
        @Override
        public boolean isTopicOrFolderSelected(Topic topic, TopicFolder folder) {
            if (topic != null) {
                if (fixedTopics != null && fixedTopics.size() > 0 && topic != null) {
                    for (int i = 0; i < fixedTopics.size(); i++) {
                        if (fixedTopics.get(i) != null && fixedTopics.get(i) instanceof Topic) {
                            if (fixedTopics.get(i).getId() == topic.getId()) {
                                return true;
                            }
                        }
                    }
                }
            } else {
                if (fixedFolders != null && fixedFolders.size() > 0 && folder != null) {
                    for (int i = 0; i < fixedFolders.size(); i++) {
                        if (fixedFolders.get(i) != null && fixedFolders.get(i) instanceof TopicFolder) {
                            if (fixedFolders.get(i).getId() == folder.getId()) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        // Uses List.contains, so the match depends on the folder type's equals.
        @Override
        public boolean isFolderSelected(TopicFolder folder) {
            return selectedFolders.contains(folder);
        }

        // Adds checked items to both the local list and the shared queue, possibly more than once;
        // duplicates are collapsed by id in updateDoneButton.
        @Override
        public void onTopicCheckChanged(Topic topic, TopicFolder folder, boolean isChecked) {
            if (isChecked) {
                if (topic != null) {
                    selectedTopics.add(topic);
                    selectionQueue.add(topic);
                }
                if (folder != null) {
                    selectedFolders.add(folder);
                    selectionQueue.add(folder);
                }
            } else {
                // Unchecking removes entries whose id matches the given topic from selectedTopics
                // and from the shared queue; folders are handled the same way below.
                if (topic != null) {
                    if (selectedTopics != null && selectedTopics.size() > 0) {
                        for (int i = 0; i < selectedTopics.size(); i++) {
                            if (selectedTopics.get(i).getId() == topic.getId()) {
                                Topic mT = selectedTopics.get(i);
                                selectedTopics.remove(mT);
                                selectionQueue.remove(mT);
                            }
                        }
                    }
                }
                if (folder != null) {
                    if (selectedFolders != null && selectedFolders.size() > 0) {
                        for (int i = 0; i < selectedFolders.size(); i++) {
                            if (selectedFolders.get(i).getId() == folder.getId()) {
                                TopicFolder mF = selectedFolders.get(i);
                                selectedFolders.remove(mF);
                                selectionQueue.remove(mF);
                            }
                        }
                    }
                }
            }
            // Recomputes the merged, de-duplicated selection and the count shown on the Done
            // button after every change.
            updateDoneButton();

        }

        // Long press opens the topic menu only outside choice mode; the return value tells the
        // adapter whether a menu was shown.
        @Override
        public boolean onTopicLongPress(View parent, View anchor, View view, Topic topic) {
            if (!choiceMode) {// 非选择模式下才有弹出菜单
                return showTopicPopupMenu(parent, anchor, view, topic, null);
            }
            return false;
        }

        // Outside choice mode a folder long press opens the batch move screen; the press is
        // reported as handled in both modes.
        @Override
        public boolean onFolderLongPress(View anchor, TopicFolder folder) {
            if (!choiceMode) {
                batchMoveTopics();
            }
            return true;
        }

        @Override
        public void onReplierClick(String puid) {
            showUserInfo(puid);
        }

        // The anchor is passed as both anchor and view, so the attachment menu is positioned on
        // the pressed attachment.
        @Override
        public void onAttachmentLongPress(View parent, View anchor, Topic item, Attachment att) {
            showTopicPopupMenu(parent, anchor, anchor, item, att);
        }

        // Opens the topic through TopicManager with the fixed extra argument 9.
        @Override
        public void onReplyClick(Topic topic) {
            TopicManager.getInstance().openTopicFromGroup(getActivity(), group, topic, folders, classItem, 9);
        }

        @Override
        public void onTopicReply(Topic topic) {
        }
    };
    // 刷新群内直播状态
    public LiveStatusFetcher.UpdateObserver updateObserver = new LiveStatusFetcher.UpdateObserver() {
        // Called by LiveStatusFetcher when prefetched live statuses change, so rows showing live
        // courses redraw.
        @Override
        public void onUpdate() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Receives broadcasts from TopicManager; deleteTopic, toggleTop and toggleChoice each end in
     * one of the notify calls that land here, and most handlers return early once the fragment is
     * finishing.
     */
    public TopicManager.TopicListener topicListener = new TopicManager.TopicListener() {

        @Override
        public void onPraiseResult(String uuid, int actionType, String tag) {
            if (isFinishing()) {
                return;
            }
        }

        // Removes the first topic with a matching id from the pinned and the ordinary lists;
        // deleteTopic's success path calls notifyTopicLoaded, so this is how a deleted topic
        // leaves the screen. updateFooter then checks whether the shorter list still fills the
        // screen.
        @Override
        public void onTopicLoaded(Topic topic) {
            if (isFinishing()) {
                return;
            }
            for (Iterator<Topic> iterator = topTopics.iterator(); iterator.hasNext(); ) {
                Topic mTp = iterator.next();
                if (mTp.getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }
            for (Iterator<Topic> iterator = topics.iterator(); iterator.hasNext(); ) {
                Topic mTp = iterator.next();
                if (mTp.getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateFooter();
        }

        // Pin path of toggleTop: the topic is put at the head of the pinned list and its copy in
        // the ordinary list is marked top 1.
        @Override
        public void onTopicUpdated(Topic topic) {
            if (isFinishing()) {
                return;
            }
            topTopics.add(0, topic);
            for (Topic mTp : topics) {
                if (mTp.getId() == topic.getId()) {
                    mTp.setTop(1);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        // Copies only the choice (highlight) value onto the first matching topic in each list.
        @Override
        public void onTopicDeleted(Topic topic) {
            if (isFinishing()) {
                return;
            }
            for (Topic mTp : topTopics) {
                if (mTp.getId() == topic.getId()) {
                    mTp.setChoice(topic.getChoice());
                    break;
                }
            }
            for (Topic mTp : topics) {
                if (mTp.getId() == topic.getId()) {
                    mTp.setChoice(topic.getChoice());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        // Copies title, content, images, attachments, photo, last reply and reply count into the
        // first matching ordinary topic, and into the pinned copy only when the incoming topic has
        // top 1; a positive id clears CacheManager, and the adapter is refreshed only if a row
        // changed.
        @Override
        public void onTopicRemoved(Topic topic) {
            boolean refreshList = false;
            if (adapter != null) {
                for (Iterator<Topic> iterator = topics.iterator(); iterator.hasNext(); ) {
                    Topic fTp = iterator.next();
                    if (fTp.getId() == topic.getId()) {
                        fTp.setTitle(topic.getTitle());
                        fTp.setContent(topic.getContent());
                        fTp.setContent_imgs(topic.getContent_imgs());
                        fTp.setAttachment(topic.getAttachment());
                        fTp.setPhoto(topic.getPhoto());
                        fTp.setLastReply(topic.getLastReply());
                        fTp.setReply_count(topic.getReply_count());
                        refreshList = true;
                        break;
                    }
                }
            }
            if (topic.getTop() == 1) {
                for (Iterator<Topic> iterator = topTopics.iterator(); iterator.hasNext(); ) {
                    Topic fTp = iterator.next();
                    if (fTp.getId() == topic.getId()) {
                        fTp.setTitle(topic.getTitle());
                        fTp.setContent(topic.getContent());
                        fTp.setContent_imgs(topic.getContent_imgs());
                        fTp.setAttachment(topic.getAttachment());
                        fTp.setPhoto(topic.getPhoto());
                        fTp.setLastReply(topic.getLastReply());
                        fTp.setReply_count(topic.getReply_count());
                        refreshList = true;
                        break;
                    }
                }
            }
            if (topic.getId() > 0) {
                CacheManager.getInstance().clearAll();
            }
            if (refreshList) {
                adapter.notifyDataSetChanged();
            }
        }

        // Unpin path of toggleTop: the topic leaves the pinned list and its copy in the ordinary
        // list is marked top 0.
        @Override
        public void onTopicAdded(Topic topic) {
            if (isFinishing()) {
                return;
            }
            for (Iterator<Topic> iterator = topTopics.iterator(); iterator.hasNext(); ) {
                Topic mTp = iterator.next();
                if (mTp.getId() == topic.getId()) {
                    iterator.remove();
                    break;
                }
            }
            for (Topic mTp : topics) {
                if (mTp.getId() == topic.getId()) {
                    mTp.setTop(0);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Reloads the first page of folders and topics without reloading the pinned list.
        @Override
        public void onLoadFinished() {
            loadTopics(true);
        }

        private boolean applyPraise(List<Topic> list, String uuid, int actionType) {
            for (Topic topic : list) {
                if (topic.getUuid().equals(uuid) && topic.getIsPraise() != actionType) {
                    if (topic.getIsPraise() == 0) {
                        topic.setPraise_count(topic.getPraise_count() + 1);
                    } else {
                        topic.setPraise_count(topic.getPraise_count() - 1);
                    }
                    topic.setIsPraise(actionType);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Decided by the add flag in the user auth from the last load; the group argument is not read.
     */
    private boolean canAddTopic(Group group) {
        if (userAuth != null && userAuth.getOperationAuth() != null && userAuth.getOperationAuth().getAdd() == 1) {
            // 有添加话题权限;
            return true;
        }

        return false;
    }

    /**
     * Joined means status_join equals 1; used with canAddTopic to choose the empty-list prompt.
     */
    private boolean hasJoined(Group group) {
        if (group != null && group.getStatus_join() == 1) {
            // 已加入
            return true;
        }
        return false;
    }

    /**
     * Reads the stored update time for this user and group; 0 means none was stored, so the
     * current time is used and no topic already on the server counts as new on this first visit.
     */
    private void initGroupUpdateTime() {
        groupUpdateTime = GroupManager.getInstance(getActivity()).getUpdateTime(getActivity(),
                AccountManager.getInstance().getAccount().getUid(), group.getId());
        if (groupUpdateTime == 0L) {
            groupUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Reads the group and options from the arguments. In choice mode the caller's fixed topics and
     * folders are copied into the selected lists so they show as checked and are returned; a
     * missing fixed-group list becomes empty so later size checks are valid.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle b = getArguments();
        group = b.getParcelable("group");
        choiceMode = b.getBoolean("group_choiceModel", false);
        hideLoading = b.getBoolean(KEY_LOAD_STATE);
        classItem = b.getParcelable("courseGroupClassInfo");
        chapterDiscuss = b.getParcelable("chapterDiscuss");
        if (choiceMode) {
            fixedGroups = b.getParcelableArrayList("fixedGroupList");
            if (fixedGroups == null) {
                fixedGroups = new ArrayList<>();
            }

            List<Topic> mFixedTopicList = b.getParcelableArrayList("fixedTopicList");
            List<TopicFolder> mFixedTopicFolderList = b.getParcelableArrayList("fixedTopicFolderList");
            if (mFixedTopicList != null && mFixedTopicList.size() > 0) {
                fixedTopics.clear();
                fixedTopics.addAll(mFixedTopicList);
                selectedTopics.addAll(fixedTopics);
            }

            if (mFixedTopicFolderList != null && mFixedTopicFolderList.size() > 0) {
                fixedFolders.clear();
                fixedFolders.addAll(mFixedTopicFolderList);
                selectedFolders.addAll(fixedFolders);
            }
        }

        // Only groups whose dept id is below 9000 are recorded in RecentManager.
        if (group.getDeptId() < 9000) {
            RecentManager.getInstance().addGroup(getActivity(), group);
        }

        View view = inflater.inflate(R.layout.fragment_topic_list2, container, false);
        initView(view);
        initGroupUpdateTime();
        // Choice mode skips pinned topics and asks for the first page directly; otherwise
        // loadTopTopics starts the pinned load, which chains into the first page.
        if (choiceMode) {
            loadTopics(true);
        } else {
            loadTopTopics();
        }
        return view;
    }

    /**
     * Finds and wires the views; group must already be read from the arguments, because the title
     * and the empty-list prompt use it.
     */
    private void initView(View parentView) {
        titleBar = parentView.findViewById(R.id.viewTitleBar);
        if (choiceMode) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        btnLeft = (Button) parentView.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = (TextView) parentView.findViewById(R.id.tvTitle);
        if (group != null) tvTitle.setText(group.getName());
        btnRight = (Button) parentView.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        // Called once btnRight exists; it returns at once outside choice mode, and in choice mode
        // shows the initial count from the fixed lists.
        updateDoneButton();
        recyclerView = (RecyclerView) parentView.findViewById(R.id.rv_topic);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // Dragging hands the audio player's floating window to switch mode; every scroll state
        // change re-checks whether the footer should show load-complete.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                updateFooter();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 在滚动时，隐藏弹出框
                if (dy != 0 && popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // 话题列表
        adapter = new TopicRootAdapter(getActivity(), topTopics, folders, topics);
        // liveStatusFetcher is created in onAttach, which runs before onCreateView, so it is set
        // here.
        adapter.setPlayerHelper(liveStatusFetcher);
        adapter.setChoiceMode(choiceMode);
        adapter.setActionListener(actionListener);
        listFooter = new ListFooter(getActivity());
        // Without network the next page is read from the page cache under the current pageIndex
        // and shown after 350 ms; if no page is cached the footer switches to load-complete. With
        // network the next page is requested with the current lastValue.
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                if (!NetworkUtils.isNetworkAvailable(activity)) {

                    GroupInTopicCache cacheData = topicListCache.getCache(AccountManager.getInstance().getAccount().getPuid(),
                            group.getId(), "" + pageIndex);
                    if (cacheData != null) {
                        final String cacheContent = cacheData.getCacheContent();
                        if (!TextUtils.isEmpty(cacheContent)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showTopicData(cacheContent, null, true);
                                }
                            }, 350L);
                        }
                    } else {
                        listFooter.setLoadEnable(true);
                        listFooter.showLoadComplete();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateFooter();
                            }
                        }, 100L);
                    }

                } else {
                    loadNextPage();
                }
            }
        });
        // Disabled until the first page arrives; showTopicData enables it and chooses load-more or
        // load-complete.
        listFooter.setLoadEnable(false);
        // 加载footer
        adapter.addFooterView(listFooter);
        recyclerView.setAdapter(adapter);

        // Loading overlay, shown by the load methods and hidden by TopicLoaderCallbacks or the
        // failure handlers.
        loadingView = parentView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = parentView.findViewById(R.id.reload);

        // Empty-list prompt; its text is built now, but it stays hidden until a load finds nothing
        // to show.
        promptView = (TextView) parentView.findViewById(R.id.tv_prompt_message);
        updatePromptText();
        promptView.setVisibility(View.GONE);
    }

    /**
     * 如果是在选择模式下的代理页面，当按下返回键时，应该将选中的话题返回父页面
     */
    @Override
    public boolean onBackPressed() {
        // If this fragment sits on a back stack only the top entry is popped and false is
        // returned, leaving the activity open; otherwise the activity finishes, after setting a
        // result in choice mode.
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            // 子页面关联主页面，关闭时只把这个子fragment弹出栈，而不是关闭整个activity
            fm.popBackStack();
            return false;
        }
        // The choice-mode result merges topics and folders picked in folder screens, skipping ones
        // already contained, and adds one copy of the group per selected folder; for example three
        // selected folders send a "selectGroup" list holding the group three times.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        if (choiceMode) {
            if (subSelectedTopics != null && subSelectedTopics.size() > 0) {
                for (int i = 0; i < subSelectedTopics.size(); i++) {
                    if (!selectedTopics.contains(subSelectedTopics.get(i))) {
                        selectedTopics.add(subSelectedTopics.get(i));
                    }
                }
            }
            if (subSelectedFolders != null && subSelectedFolders.size() > 0) {
                for (int i = 0; i < subSelectedFolders.size(); i++) {
                    if (!selectedFolders.contains(subSelectedFolders.get(i))) {
                        selectedFolders.add(subSelectedFolders.get(i));
                    }
                }
            }
            if (selectedFolders != null && selectedFolders.size() > 0) {
                ArrayList<Group> currentFolderGroups = new ArrayList<>();
                for (int i = 0; i < selectedFolders.size(); i++) {
                    currentFolderGroups.add(group);
                }
                groupQueue.add(group);
                bundle.putParcelableArrayList("selectGroup", currentFolderGroups);
            }
            bundle.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) selectedTopics);
            bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) selectedFolders);
            data.putExtras(bundle);
            // Result code 1 is the code this class's own REQUEST_FOLDER_TOPICS handler reads as a
            // returned selection.
            getActivity().setResult(1, data);
        }
        getActivity().finish();
        return true;
    }

    /**
     * Dispatches on the request codes this fragment starts with; codes not listed fall to the
     * default and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_TOPIC_DETAIL:// 话题详情
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
                break;
            // Returned from the move-to-folder screen: a non-null "needFulsh" topic removes the
            // topic kept in movingTopic.
            case REQUEST_TOPIC_FOLDER_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    Bundle bundle = data.getExtras();
                    Topic fulshTopic = bundle.getParcelable("needFulsh");
                    if (fulshTopic != null) {
                        removeTopic(movingTopic);
                    }
                    List<TopicFolder> currentTopicFolderList = bundle.getParcelableArrayList("folderList");
                    if (currentTopicFolderList != null) {
                        // The returned folder list replaces the current one only when it is
                        // longer; with 3 folders shown, a returned list of 4 is taken and a list
                        // of 3 is ignored.
                        if (currentTopicFolderList.size() > folders.size()) {
                            folders.clear();
                            folders.addAll(currentTopicFolderList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Only results with folderType 1 and a folder are used; the shown folder with the same
            // id takes the new name.
            case REQUEST_EDIT_FOLDER:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    int folderType = data.getIntExtra("folderType", 0);
                    if (folderType != 1) {
                        return;
                    }
                    TopicFolder topicFolder = data.getParcelableExtra("topicFolder");
                    if (topicFolder == null) {
                        return;
                    }
                    for (TopicFolder folder : folders) {
                        if (folder.getId() == topicFolder.getId()) {
                            folder.setName(topicFolder.getName());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            // Results from a folder screen: RESULT_OK finishes this activity with OK too; code 1
            // carries that screen's selection; code 3 refreshes the draft folder; any other code
            // reloads pinned topics when "needFulsh" is non-empty.
            case REQUEST_FOLDER_TOPICS:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (resultCode == 1) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            List<Topic> currentSelectTopicList = bundle.getParcelableArrayList("selectTopicList");
                            List<TopicFolder> currentSelectTopicFolderList = bundle.getParcelableArrayList("selectTopicFolderList");
                            if (currentSelectTopicList != null && currentSelectTopicList.size() > 0) {
                                // subSelectedTopics is rebuilt from the returned list. Each
                                // returned topic is added once per selected topic with a different
                                // id, or once when nothing is selected; returned A with selected B
                                // and C adds A twice, and returned A with selected A adds nothing.
                                // distinctTopics later collapses repeats.
                                if (subSelectedTopics != null && subSelectedTopics.size() > 0) {
                                    subSelectedTopics.clear();
                                }
                                for (int i = 0; i < currentSelectTopicList.size(); i++) {
                                    long tId = currentSelectTopicList.get(i).getId();
                                    if (selectedTopics != null && selectedTopics.size() > 0) {
                                        for (int j = 0; j < selectedTopics.size(); j++) {
                                            Topic mT = selectedTopics.get(j);
                                            if (mT.getId() != tId) {
                                                subSelectedTopics.add(currentSelectTopicList.get(i));
                                            }
                                        }
                                    } else {
                                        subSelectedTopics.add(currentSelectTopicList.get(i));
                                    }
                                }
                            } else {
                                subSelectedTopics.clear();
                            }
                            if (currentSelectTopicFolderList != null && currentSelectTopicFolderList.size() > 0) {
                                if (subSelectedFolders != null && subSelectedFolders.size() > 0) {
                                    subSelectedFolders.clear();
                                }
                                // Folders follow the same rebuild rule as topics, comparing folder
                                // ids against selectedFolders.
                                for (int i = 0; i < currentSelectTopicFolderList.size(); i++) {
                                    int fId = currentSelectTopicFolderList.get(i).getId();
                                    if (selectedFolders != null && selectedFolders.size() > 0) {
                                        for (int x = 0; x < selectedFolders.size(); x++) {
                                            TopicFolder currentTopicFolder = selectedFolders.get(x);
                                            if (currentTopicFolder.getId() != fId) {
                                                subSelectedFolders.add(currentSelectTopicFolderList.get(i));
                                            }
                                        }
                                    } else {
                                        subSelectedFolders.add(currentSelectTopicFolderList.get(i));
                                    }
                                }

                            } else {
                                subSelectedFolders.clear();
                            }

                            updateDoneButton();
                        }
                    }
                } else if (resultCode == 3) {
                    // Code 3 from the folder screen refreshes the draft folder entry.
                    refreshDraftFolder();
                } else {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            ArrayList<Parcelable> needFlush = bundle.getParcelableArrayList("needFulsh");
                            if (needFlush != null && !needFlush.isEmpty()) {
                                loadTopTopics();
                            }
                        }
                    }
                }

                break;
            // Result from the create-topic screen, used both by createTopic and by the draft
            // dialog: a positive "TopicId" reloads the pinned list and the first page, and a
            // cancel refreshes the draft folder count.
            case 65298:
                if (data != null && data.getLongExtra("TopicId", 0L) > 0L) {
                    loadTopTopics();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    refreshDraftFolder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击完成时把选择结果交给回调并关闭页面
     */
    private void finishSelection() {
        // The callback receives the fixed groups, or null when there are none, the current
        // selections, and a list holding this group; the activity finishes with RESULT_OK whether
        // or not a callback is set.
        GroupSelectorHelper.GroupSelectionCallback mGroupCallback = GroupSelectorHelper.getInstance().getGroupCallback();
        if (mGroupCallback != null) {
            List<Group> mGroup = new ArrayList<>();
            if (group != null) {
                mGroup.add(group);
                groupQueue.add(group);
            }
            if (fixedGroups != null && fixedGroups.size() > 0) {
                mGroupCallback.onSelectionResult(fixedGroups, selectedTopics, selectedFolders, mGroup);
            } else {
                mGroupCallback.onSelectionResult(null, selectedTopics, selectedFolders, mGroup);
            }
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private List<String> getCreatorPuids() {
        List<String> puids = new ArrayList<>();
        for (Topic topic : topics) {
            puids.add(topic.getCreate_puid());
        }
        return puids;
    }

    /**
     * 创建话题
     */
    private void createTopic() {
        // The create screen reads its inputs from an "args" bundle; its result comes back under
        // request code 65298.
        Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", group);
        b.putParcelable("courseGroupClassInfo", classItem);
        b.putParcelable("chapterDiscuss", chapterDiscuss);
        intent.putExtra("args", b);
        startActivityForResult(intent, 65298);
    }

    private boolean canAddMember() {
        return userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Requests the page after lastValue; with a blank lastValue this is the same request as a
     * first page, but pageIndex is not reset.
     */
    private void loadNextPage() {
        loadTopics(false);
    }

    /**
     * 根据列表是否填满屏幕更新footer状态
     */
    private void updateFooter() {
        // Acts only when the footer status is 2. Content rows (item count minus footer views) are
        // compared with the visible span; for example 14 rows against visible positions 0 to 9
        // (span 9) means the list overflows the screen, so the footer shows load-complete and the
        // last divider is hidden; otherwise the footer is disabled.
        if (listFooter.getStatus() == 2) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - adapter.getFooterViews().size() > lastVisibleItemPosition - firstVisibleItemPosition) {
                listFooter.setLoadEnable(true);
                listFooter.showLoadComplete();
                adapter.setHideLastDivider(true);
            } else {
                adapter.setHideLastDivider(false);
                listFooter.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Joined means status_join equals 1; DataCompleteListener uses it to decide whether unread
     * marks apply.
     */
    public boolean isJoinedGroup() {
        if (group != null && group.getStatus_join() == 1) {
            return true;
        }
        return false;
    }

    /*******************************************
     *******************数据读取相关******************
     *******************************************/
    public void loadTopTopics() {

        /***离线模式**/
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Offline, the cached pinned response is parsed as if it came from the network, and
            // parseTopTopics then reads page 0 from the topic cache; with no cache nothing on
            // screen changes.
            GroupInTopicCache cache = topTopicCache.getByPuidsAndGroup(AccountManager.getInstance().getAccount().getPuid(), group.getId());
            if (cache != null) {
                parseTopTopics(cache.getCacheContent(), null, true);
            }
            return;
        }

        /***在线模式**/
        if (this.isFinishing()) {
            // A finishing fragment starts no loader.
            return;
        }
        getLoaderManager().destroyLoader(LOADER_TOP_TOPICS);
        // Pinned topics are requested with count TOP_TOPIC_COUNT, zero offsets and a key built
        // from the class item, so setClassItem changes which topics come back.
        String apiUrl = ApiUrls2.topicListUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", TOP_TOPIC_COUNT,
                0, 0, ClassIdHelper.buildKey(classItem, 1), "0");
        Bundle b = new Bundle();
        b.putString("apiUrl", apiUrl);
        // The overlay is shown unless the caller asked for loading to stay hidden; the reload view
        // from an earlier failure is hidden.
        if (hideLoading)
            loadingView.setVisibility(View.GONE);
        else loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_TOP_TOPICS, b, new TopicLoaderCallbacks());
    }

    /**
     * 解析置顶话题（缓存或网络）
     */
    private void parseTopTopics(String s, Result result, boolean fromCache) {

        // A cache that fails to parse leaves topicList null, which is then treated as no auth and
        // no topics.
        TopicList topicList;
        /***缓存**/
        if (fromCache) {
            // A cached string is parsed into Result<TopicList> here, because cached data never
            // passes through DataCompleteListener.
            Result cacheResult = (Result) JsonParser.getInstance().fromJson(s, new TypeToken<Result<TopicList>>() {
            }.getType());
            if (cacheResult != null) {
                topicList = (TopicList) cacheResult.getData();
            } else {
                topicList = null;
            }
        } else {
            // Network results were already parsed into a TopicList by DataCompleteListener; a
            // non-empty raw body is saved as the pinned cache for this account and group.
            topicList = (TopicList) result.getData();
            String rawData = result.getRawData();
            if (!TextUtils.isEmpty(rawData)) {
                if (group != null) {
                    topTopicCache.saveCache(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(), rawData);
                }
            }
        }

        // Every response, even an empty one, refreshes userAuth, so permission checks and the
        // listener follow the latest load.
        updateUserAuth(topicList != null ? topicList.getUserAuth() : null);

        List<Topic> currentTopicList = topicList != null ? topicList.getList() : null;
        if (currentTopicList != null) {
            for (Topic topic : currentTopicList) {
                topic.setGroup(group);
                topic.setUserAuth(userAuth);
                // A pinned topic is marked unread when created at or after groupUpdateTime and
                // neither its creator puid nor its creator id is the current account; with a
                // threshold of 1000, a topic created at 1000 by another user is marked and one
                // created at 999 is not.
                if (topic.getCreate_time() >= groupUpdateTime
                        && !StringUtils3.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid())
                        && !AccountManager.getInstance().getAccount().getUid().equals("" + topic.getCreaterId())) {
                    topic.setAlreadlyRead(1);
                }
            }
            // The pinned list is replaced only when the response has a list; a missing list keeps
            // the previous pinned topics.
            topTopics.clear();
            topTopics.addAll(currentTopicList);
            adapter.notifyDataSetChanged();
        }
        //不是离线则请求网络，否者读取离线数据
        if (!fromCache) {
            loadTopics(true);
        } else {
            loadCachedTopics();
        }
    }

    /**
     * Offline first page: page 0 is read from the cache, and a toast reports when none is stored.
     */
    private void loadCachedTopics() {
        pageIndex = 0;
        GroupInTopicCache cache = topicListCache.getCache(AccountManager.getInstance().getAccount().getPuid(), group.getId(), "" + pageIndex);

        if (cache != null) {
            showTopicData(cache.getCacheContent(), null, true);
        } else {
            ToastUtils2.showShortToast(getContext(), "暂无数据");
        }

    }

    /**
     * A first-page call resets the cursor and page counter; a later call keeps lastValue so the
     * server returns the next PAGE_SIZE topics after it.
     */
    public void loadTopics(final boolean isFirst) {
        isFirstLoad = isFirst;
        if (isFirst) {
            lastValue = "";
            pageIndex = 0;
        }
        getLoaderManager().destroyLoader(LOADER_TOPICS);
        String apiUrl = ApiUrls2.getTopicListWithPoffUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", TOP_TOPIC_COUNT, lastValue, PAGE_SIZE, "0",
                ClassIdHelper.buildKey(classItem, 1), "0", replyOrder.getOrders());
        Bundle b = new Bundle();
        b.putString("apiUrl", apiUrl);
        // The loading overlay is shown only for first pages; later pages show progress in the
        // footer instead.
        if (StringUtils3.isBlank(lastValue)) {
            if (hideLoading)
                loadingView.setVisibility(View.GONE);
            else loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_TOPICS, b, new TopicLoaderCallbacks());
    }

    /**
     * 加载话题和文件夹数据回调方法
     */
    private void showTopicData(final String cacheContent, Result result, boolean fromCache) {
        // Stops any fling before the lists change and marks the group read in GroupManager.
        recyclerView.stopScroll();
        GroupManager.getInstance(getActivity()).markRead(group.getId());

        List<TopicFolder> lastFolder = null;
        List<Topic> lastTopic = null;

        TopicOffsetData2 topicOffsetData2 = null;
        TopicOffsetData cacheData = null;
        // Cached pages are parsed as TopicOffsetData2, and each topic gets the group and user auth
        // here, since only network pages pass through DataCompleteListener; an unparseable cache
        // returns with the lists untouched.
        if (fromCache) {
            Result cacheResult = (Result) JsonParser.getInstance().fromJson(cacheContent, new TypeToken<Result<TopicOffsetData2>>() {
            }.getType());
            if (cacheResult == null) return;
            topicOffsetData2 = (TopicOffsetData2) cacheResult.getData();
            updateUserAuth(topicOffsetData2.getUserAuth());

            lastFolder = topicOffsetData2.getFolder_list();
            lastPage = topicOffsetData2.getLastPage();
            lastTopic = topicOffsetData2.getList();
            if (lastTopic != null) {
                for (Topic topic : lastTopic) {
                    topic.setGroup(group);
                    topic.setUserAuth(userAuth);
                }
            }
        } else {
            // Network pages were already parsed and tagged in DataCompleteListener; the raw body
            // is cached under the current pageIndex before it is incremented below, so the first
            // page is stored as "0".
            cacheData = (TopicOffsetData) result.getData();
            // 缓存
            String rawData = result.getRawData();
            if (!TextUtils.isEmpty(rawData)) {
                if (group != null) {
                    topicListCache.saveCacheWithoutFolder(group.getId(), group.getId(), pageIndex, AccountManager.getInstance().getAccount().getPuid(), rawData);
                }
            }
            updateUserAuth(cacheData.getUserAuth());
            lastFolder = cacheData.getFolder_list();
            lastPage = cacheData.getLastPage();
            lastTopic = cacheData.getList();
        }
        // 置顶(包括文件夹)
        if (lastFolder != null) {
            // Folders are replaced only when the response has a folder list; outside choice mode
            // the draft folder, when drafts exist, is put first.
            folders.clear();
            if (!choiceMode) {
                TopicFolder draftFolder = createDraftFolder();
                if (draftFolder != null) {
                    folders.add(draftFolder);
                }
            }
            folders.addAll(lastFolder);
        }

        // 添加
        if (lastTopic == null) {
            lastTopic = new ArrayList<Topic>();
        }

        // A blank cursor means this is a first page, so the old topics are dropped before the new
        // ones are appended; later pages only append.
        if (StringUtils3.isBlank(lastValue)) {
            q_clear();
        }
        // 更新群更新时间
        GroupManager.getInstance(getActivity()).saveUpdateTime(getActivity(), group.getId(), System.currentTimeMillis());
        // New topics are appended and their attachments handed to the live status prefetcher
        // before the cursor moves on.
        topics.addAll(lastTopic);
        prefetchLiveStatus(lastTopic);
        pageIndex++;

        // The next cursor comes from whichever response type was parsed above.
        if (fromCache) {
            lastValue = topicOffsetData2.getLastValue();
        } else {
            lastValue = cacheData.getLastValue();
        }
        adapter.notifyDataSetChanged();
        // updatePromptView ignores pinned topics, so the check below decides the prompt's final
        // visibility from all three lists.
        updatePromptView();
        initFlowerManager();

        if (topTopics.isEmpty() && folders.isEmpty() && topics.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }

        // lastPage 1 means no more pages: the footer shows load-complete and is re-checked 100 ms
        // later through updateFooter; any other value shows load-more.
        if (lastPage != 1) {
            listFooter.setLoadEnable(true);
            listFooter.showLoadMore();
        } else {
            listFooter.setLoadEnable(true);
            listFooter.showLoadComplete();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFooter();
                }
            }, 100L);
        }


    }

    private void q_clear() {
        topics.clear();
    }

    /**
     * Status 1 shows the page. On failure of a first page the reload view appears and retries
     * through loadNextPage; on failure of a later page the footer returns to load-more. The server
     * message is shown as a toast in both cases.
     */
    private void onTopicsLoaded(final Result result) {
        if (result.getStatus() == 1) {
            showTopicData("", result, false);
        } else {
            if (StringUtils3.isBlank(lastValue)) {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadNextPage();
                    }
                });
                loadingView.setVisibility(View.GONE);
            } else {
                listFooter.showLoadMore();
            }
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * 加载数据回调方法
     *
     * @param result
     */
    private void onTopTopicsLoaded(Result result) {
        // On failure the raw body is read as GroupErrorData and passed to groupErrorListener only
        // when the user has not joined; the reload view retries the whole pinned-then-page
        // sequence.
        if (result.getStatus() == 1) {
            parseTopTopics("", result, false);
        } else {
            String rawData = result.getRawData();
            GroupErrorData groupErrorData = JsonParser.getInstance().fromJson(rawData, GroupErrorData.class);

            if (group.getStatus_join() != 1) {
                if (groupErrorListener != null) {
                    groupErrorListener.onGroupError(groupErrorData);
                }
            }

            reloadView.setVisibility(View.VISIBLE);

            loadingView.setVisibility(View.GONE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTopTopics();
                }
            });
        }
    }

    private boolean isLiveCourse(Attachment att) {
        if (att.getAttachmentType() == 15) {
            AttChatCourse courseAtt = att.getAtt_chat_course();
            if (courseAtt != null && courseAtt.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands each topic's attachment list to LiveStatusFetcher; status updates later arrive through
     * updateObserver.
     */
    private void prefetchLiveStatus(List<Topic> topics) {
        for (Topic topic : topics) {
            liveStatusFetcher.prefetch(topic.getAttachment());
        }
    }

    /**
     * Guarantees non-null operation, group and reply auth objects, so callers can chain getters
     * without null checks; a null input becomes an empty UserAuth, and the listener is told on
     * every call.
     */
    private void updateUserAuth(UserAuth auth) {
        userAuth = auth;
        if (userAuth == null) userAuth = new UserAuth();
        if (userAuth.getOperationAuth() == null) {
            userAuth.setOperationAuth(new OperationAuth());
        }
        if (userAuth.getGroupAuth() == null) {
            userAuth.setGroupAuth(new GroupAuth());
        }
        if (userAuth.getReplyAuth() == null) {
            userAuth.setReplyAuth(new ReplyAuth());
        }

        if (userAuthListener != null) {
            userAuthListener.onUserAuthChanged(userAuth);
        }
    }

    /**
     * Counts saved drafts for this group; none gives null, otherwise a pseudo folder with id -1,
     * which refreshDraftFolder and viewTopicsInTopicFolder look for.
     */
    private TopicFolder createDraftFolder() {
        int count = TopicHistoryCache.getInstance(activity).countByGroup(group.getId(), group.getBbsid());
        if (count <= 0) {
            return null;
        }
        TopicFolder folder = new TopicFolder();
        folder.setId(-1);
        folder.setCount(count);
        folder.setName(getString(R.string.comment_draftbox));
        return folder;
    }

    /**
     * Shows the prompt when there are no folders and no topics, rebuilding its text first because
     * join state or permissions may have changed.
     */
    private void updatePromptView() {
        if (folders.isEmpty() && topics.isEmpty()) {
            updatePromptText();
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up what the fragment needs before onCreateView: the activity, live status fetcher and
     * caches, plus the listeners that onDestroy removes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        liveStatusFetcher = new LiveStatusFetcher(getActivity(), updateObserver);
        topTopicCache = TopInTopicCache.getInstance(activity);
        topicListCache = TopicListCacheDao.getInstance(activity);
        FolderCacheManager.getInstance().addFolderTopicListener(folderTopicListener);
        TopicManager.getInstance().addTopicListener(topicListener);
        FolderCacheManager.getInstance().addFolderListener(folderListener);
        // Both queues are shared, so selections added here are visible to other code holding them.
        selectionQueue = ParcelableQueue.getShared();
        groupQueue = LinkedQueue.getShared();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is checked first so that re-running onActivityCreated does not register
        // twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The draft prompt is shown only outside choice mode.
        if (choiceMode) {
            return;
        }
        showDraftDialog();

    }

    /**
     * 有未正常保存的话题时提示继续编辑
     */
    private void showDraftDialog() {
        // Any dialog still open is closed first; nothing is shown when this group has no drafts
        // listed by listNormalTopics for the current user.
        if (draftDialog != null && draftDialog.isShowing()) {
            draftDialog.dismiss();
        }
        final List<TopicHistory> topicHistories = TopicHistoryCache.getInstance(activity).listNormalTopics(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());

        if (topicHistories == null || topicHistories.isEmpty()) {
            return;
        }
        draftDialog = new CustomerDialog(activity);
        draftDialog.setMessageText(getString(R.string.topic_list_edit_dialog_message));
        draftDialog.setCancelButton(getString(R.string.topic_list_edit_dialog_negative), null).setConfirmButton(getString(R.string.topic_list_edit_dialog_positive), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming reopens only the first listed draft; drafts without editor data,
                // which historyToTopic sets only for rich-text drafts, do nothing on confirm.
                Topic topic = historyToTopic(topicHistories.get(0));
                if (topic == null) {
                    return;
                }

                if (topic.getEditorData() != null) {
                    Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                    Bundle b = new Bundle();

                    b.putParcelable("groupInfo", group);
                    // The draft topic travels through TempDataCache under "topic" instead of the
                    // Bundle; the Bundle carries only the group and the "from" code.
                    TempDataCache.getInstance().put("topic", topic);
                    b.putInt("from", Codes.CODE_58);
                    intent.putExtra("args", b);
                    startActivityForResult(intent, 65298);
                }
            }
        });
        draftDialog.show();
        // Right after showing the dialog, every listed draft is rewritten with isNormalSave 0 on
        // the background executor.
        resetHistories(topicHistories);
    }

    private void resetHistories(final List<TopicHistory> topicHistories) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (TopicHistory topicHistory : topicHistories) {
                    topicHistory.setIsNormalSave(0);
                    TopicHistoryCache.getInstance(activity).save(topicHistory);
                }
            }
        });
    }

    /**
     * Builds a Topic from a saved draft, with the current account as creator; the uid is parsed
     * with Integer.parseInt, so a non-numeric uid throws NumberFormatException.
     */
    private Topic historyToTopic(TopicHistory history) {
        Topic topic = new Topic();
        topic.setUuid(history.getUuid());
        topic.setBbsid(history.getGroupId());
        topic.setTitle(history.getTitle());
        Group topicGroup = new Group();
        topicGroup.setId(history.getGroupId());
        topicGroup.setBbsid(history.getGroupBBSId());
        topic.setGroup(topicGroup);
        topic.setCreate_puid(AccountManager.getInstance().getAccount().getPuid());
        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
        }
        topic.setPhoto(AccountManager.getInstance().getAccount().getPic());
        topic.setCreate_time(history.getCreateTime());
        topic.setUpdate_time(history.getUpdateTime());
        topic.setContent(history.getContent());
        topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        // Rich-text drafts (isRtf 1) get an EditorData holding the rich content and note content;
        // showDraftDialog opens only topics that have one.
        if (history.getIsRtf() == 1) {
            EditorData editorData = new EditorData();
            editorData.setId(history.getUuid());
            editorData.setContent(history.getRtfContent());
            editorData.setTitle(history.getTitle());
            editorData.setNoteContent(history.getNoteContent());
            topic.setEditorData(editorData);
        }
        String attachments = history.getAttachments();
        ArrayList<Attachment> attachmentList = null;
        if (!TextUtils.isEmpty(attachments)) {
            attachmentList = AttachmentParser.parseAttachmentList(attachments);
        }
        // Images embedded in the draft's note content are copied field by field into TopicImage
        // objects and become the topic's content images.
        if (!TextUtils.isEmpty(history.getNoteContent())) {
            ContentItems items = new ContentItems(activity);
            items.setContentText(history.getNoteContent());
            List<NoteImage> allNoteImages = items.getAllNoteImages();
            if (allNoteImages != null && !allNoteImages.isEmpty()) {
                List<TopicImage> topicImages = new ArrayList<>();
                Iterator<NoteImage> iterator = allNoteImages.iterator();
                while (iterator.hasNext()) {
                    NoteImage image = iterator.next();
                    TopicImage topicImage = new TopicImage();
                    topicImage.setLocalPath(image.getLocalPath());
                    topicImage.setImgUrl(image.getImgUrl());
                    topicImage.setHeight(image.getHeight());
                    topicImage.setWidth(image.getWidth());
                    topicImage.setCode(image.getCode());
                    topicImage.setPosition(image.getPosition());
                    topicImage.setLitimg(image.getLitimg());
                    topicImage.setLitWidth(image.getLitWidth());
                    topicImage.setLitHeight(image.getLitHeight());
                    topicImage.setUploadOriginal(image.isUploadOriginal());
                    topicImages.add(topicImage);
                }
                topic.setContent_imgs(topicImages);
            }
        }
        topic.setTags(history.getTags());
        topic.setAttachment(attachmentList);
        topic.setAlreadlyRead(0);
        return topic;
    }

    /**
     * Keeps the draft pseudo folder (id -1) in step with the draft count: added when the list is
     * empty and drafts exist, replaced in place or removed when found, and inserted at position 0
     * when missing but needed.
     */
    private void refreshDraftFolder() {// 更新草稿箱文件夹
        TopicFolder topicFolder = createDraftFolder();
        if (folders == null || folders.isEmpty()) {
            if (folders == null) {
                folders = new ArrayList<TopicFolder>();
            }
            if (topicFolder != null) {
                folders.add(topicFolder);
                adapter.notifyDataSetChanged();
            }
        } else {
            int index = -1;
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getId() == -1) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                if (topicFolder == null) {
                    folders.remove(index);
                    adapter.notifyDataSetChanged();
                } else {
                    folders.remove(index);
                    folders.add(index, topicFolder);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (topicFolder != null) {
                    folders.add(0, topicFolder);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clearing the cursor makes the next view start with a first-page load that clears topics.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lastValue = "";
    }

    /**
     * Detaches the listeners added in onAttach and stops live status polling before unregistering
     * from EventBus.
     */
    @Override
    public void onDestroy() {
        TopicManager.getInstance().removeTopicListener(topicListener);
        topicListener = null;
        liveStatusFetcher.stop();
        FolderCacheManager.getInstance().removeFolderTopicListener(folderTopicListener);
        FolderCacheManager.getInstance().removeFolderListener(folderListener);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        liveStatusFetcher.resume();
    }

    /**
     * Clears the unread flag only in the ordinary list; topicOpenFinish below does the same for
     * the pinned list.
     */
    private void topicReadFinish(Topic topic) {
        for (Topic t : topics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    private void topicOpenFinish(Topic topic) {
        for (Topic t : topTopics) {
            if (t.getId() == topic.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    /**
     * 导出资源
     *
     * @param att
     */
    private void saveToCloud(final Attachment att) {
        // The user picks a cloud folder, then the attachment is saved there and the save result's
        // message is shown as a toast; cancelling does nothing.
        CloudChooseHelper.launch(getContext(), new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 parent) {
                DalneTiaSaver.getInstance(getContext())
                        .saveAttachment(getContext(), att,
                                folder, parent, new DalneTiaSaver.SaveCallback() {
                                    @Override
                                    public void onSaveResult(int statusCode, String message) {
                                        ToastUtils2.showShortToast(getContext(), message);
                                    }
                                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A group counts as public only when its dept id is exactly 10000; null gives false.
     */
    public boolean isPublicGroup(Group group) {
        if (group == null) {
            return false;
        }
        if (group.getDeptId() == 10000) {
            return true;
        }
        return false;
    }

    /**
     * On success notifyTopicLoaded makes topicListener remove the topic from both lists. The
     * overlay and error toast are touched only while the fragment is attached and its activity is
     * alive, since the callback can arrive after leaving.
     */
    private void deleteTopic(Topic topic) {
        TopicManager.getInstance().deleteTopic(getActivity(), group, topic, new TopicManager.TopicCallback() {
            @Override
            public void onTopicStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicResult(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    TopicManager.getInstance().notifyTopicLoaded(topic);
                    updatePromptView();
                }
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached()) {
                    loadingView.setVisibility(View.GONE);
                    if (result.getStatus() == 0) {
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                }
            }

        });
    }

    /**
     * 话题加精/取消加精
     */
    private void toggleChoice(final Topic topic) {
        // On success the topic's choice flips locally between 0 and 1 before it is broadcast.
        TopicManager.getInstance().setChoiceTopic(getActivity(), topic, new TopicManager.TopicCallback() {
            @Override
            public void onTopicStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicResult(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getChoice() == 0) {
                        //设置成功后本地模拟设置状态
                        topic.setChoice(1);
                        // Choice toggling is sent as a deleted notification; the listener's
                        // onTopicDeleted copies the new choice state into the pinned list.
                        TopicManager.getInstance().notifyTopicDeleted(topic);
                    } else {
                        topic.setChoice(0);
                        TopicManager.getInstance().notifyTopicDeleted(topic);
                    }
                }
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached()) {
                    loadingView.setVisibility(View.GONE);
                    if (result.getStatus() == 0) {
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Forwards a topic card (source type 9) to chat; a topic without a group borrows this
     * fragment's group, and with neither nothing is sent.
     */
    private void forwardTopicToChat(final Topic topic) {
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }

        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(AttachmentFactory.topicAttachment(topic));
        AttachmentFactory.forward(getActivity(), data);
    }

    /**
     * 话题置顶/取消置顶
     */
    private void toggleTop(final Topic topic) {
        // On success the topic's top flag flips locally before the broadcast; loading and error
        // handling follow the same attached check as deleteTopic.
        TopicManager.getInstance().setTopTopic(getActivity(), topic, new TopicManager.TopicCallback() {
            @Override
            public void onTopicStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicResult(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getTop() == 0) {
                        //设置成功后本地模拟设置状态
                        topic.setTop(1);
                        // Pinning is sent as updated and unpinning as added: the listener's
                        // onTopicUpdated and onTopicAdded move the topic into and out of the pinned list.
                        TopicManager.getInstance().notifyTopicUpdated(topic);
                    } else {
                        topic.setTop(0);
                        TopicManager.getInstance().notifyTopicAdded(topic);
                    }
                }
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached()) {
                    loadingView.setVisibility(View.GONE);
                    if (result.getStatus() == 0) {
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Returns the live ordinary-topic list the adapter shows, not a copy.
     */
    public ArrayList<Topic> getTopicList() {
        return topics;
    }

    /**
     * Removes the first topic with a matching id from each list and refreshes; null does nothing.
     */
    private void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        Iterator<Topic> topicIterator = topTopics.iterator();
        while (topicIterator.hasNext()) {
            Topic mTp = topicIterator.next();
            if (mTp.getId() == topic.getId()) {
                topicIterator.remove();
                break;
            }
        }
        Iterator<Topic> iterator = topics.iterator();
        while (iterator.hasNext()) {
            Topic t = iterator.next();
            if (t.getId() == topic.getId()) {
                iterator.remove();
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first folder with the same id; the caller refreshes the adapter.
     */
    private void removeFolder(TopicFolder folder) {
        Iterator<TopicFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            TopicFolder mFolder = iterator.next();
            if (mFolder != null && mFolder.getId() == folder.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 用新的话题数据替换列表中的同一话题
     */
    private void replaceTopic(Topic topic) {
        // Swaps in the new topic object at the same position, carrying over the old unread flag;
        // the pinned list is searched first and the method returns after the first match, so when
        // a topic is in both lists only its pinned copy is replaced.
        if (topic == null) {
            return;
        }
        for (int i = 0; i < topTopics.size(); i++) {
            Topic mT = topTopics.get(i);
            if (mT.getId() == topic.getId()) {
                topTopics.remove(i);
                topic.setAlreadlyRead(mT.getAlreadlyRead());
                topTopics.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        for (int i = 0; i < topics.size(); i++) {
            Topic mT = topics.get(i);
            if (mT.getId() == topic.getId()) {
                topics.remove(i);
                topic.setAlreadlyRead(mT.getAlreadlyRead());
                topics.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The class data argument, when present, is forwarded so the profile screen opens in class
     * context; request code 65027 is not handled in onActivityResult.
     */
    public void showUserInfo(String puid) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("puid", puid);
        ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
        if (clazzData != null) {
            intent.putExtra(Codes.KEY_FROM, Codes.FROM_CLAZZ);
            intent.putExtra("clazzData", clazzData);
        }
        startActivityForResult(intent, 65027);
    }

    /**
     * Fetches one topic by id and uuid; the result replaces the listed copy through
     * TopicDetailLoaderCallbacks, and a blank id does nothing.
     */
    private void loadTopicDetail(String topicId, String uuid) {
        if (StringUtils3.isBlank(topicId)) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_TOPIC_DETAIL);
        String url = ApiUrls2.topicDetailUrl(uuid, topicId, 200);
        Bundle b = new Bundle();
        b.putString("url", url);
        getLoaderManager().initLoader(LOADER_TOPIC_DETAIL, b, new TopicDetailLoaderCallbacks(topicId));
    }

    @Override
    public void onPause() {
        super.onPause();
        // 延迟 500ms 显示悬浮按钮
        handler.postDelayed(() -> AudioPlayerController.getInstance().showFloatWindows(), 500L);
        // Live status polling pauses here and resumes in onResume.
        liveStatusFetcher.pause();
    }

    /**
     * Subscribed with EventBus's default posting mode, so it runs on the thread that posts the
     * event.
     */
    @Subscribe
    public void onRefreshData(ChatRefreshEvent event) {
        if (isFinishing()) {
            return;
        }
        // "all" clears the cursor, re-reads the unread threshold as initGroupUpdateTime does, and
        // reloads pinned topics and the first page; "topic_list" sets a new reply order and
        // reloads the first page.
        if (event.getAction().equals("all")) {
            lastValue = "";
            groupUpdateTime = GroupManager.getInstance(getActivity()).getUpdateTime(getActivity(),
                    AccountManager.getInstance().getAccount().getUid(), group.getId());
            if (groupUpdateTime == 0L) {
                groupUpdateTime = System.currentTimeMillis();
            }
            loadTopTopics();
        } else if (event.getAction().equals("topic_list")) {
            int orders = event.getOrders();
            replyOrder.setOrders(orders);
            loadTopics(true);
        } else if (topTopics != null && !topTopics.isEmpty()) {
            // Any other action string is matched against the mission aid in the first attachment
            // of each active pinned topic; the first match has its unread flag cleared.
            for (Topic topic : topTopics) {
                if (topic.isActiveTopic()) {
                    Attachment att = topic.getAttachment().get(0);
                    if (att == null) {
                        continue;
                    }
                    AttMission attMission = att.getAtt_mission();
                    if (attMission == null || StringUtils3.isBlank(attMission.getAid())) {
                        continue;
                    }
                    if (attMission.getAid().equals(event.getAction())) {
                        topic.setAlreadlyRead(0);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * A reload request fetches the topic from the server first; otherwise the event's topic
     * replaces the listed copy directly.
     */
    @Subscribe
    public void onTopicOpend(TopicOpenEvent event) {
        boolean reload = event.isReload();
        Topic topic = event.getTopic();
        if (reload) {
            loadTopicDetail("" + topic.getId(), "" + topic.getUuid());
        } else {
            replaceTopic(topic);
        }
    }

    /**
     * Receives the same ChatRefreshEvent as onRefreshData, but on the main thread:
     * "topic_and_folder" reloads the first page and "Topic_Draft" refreshes the draft folder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePage(ChatRefreshEvent cevent) {
        if (isFinishing()) {
            return;
        }
        if (cevent.getAction().equals("topic_and_folder")) {
            loadTopics(true);
        } else if (cevent.getAction().equals("Topic_Draft")) {
            refreshDraftFolder();
        }
    }

    /**
     * Created once, on the first shown page; its change listener redraws the list.
     */
    private void initFlowerManager() {
        if (flowerManager == null) {
            flowerManager = new UserFlowerManager(getActivity(), getLoaderManager());
            flowerManager.setListener(new UserFlowerManager.ChangeListener() {

                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Joined users who may add topics get a prompt whose link segment, found by searching for the
     * link text inside the full text, opens topic creation; everyone else gets plain text.
     */
    private void updatePromptText() {

        if (group == null) return;
        if (hasJoined(group) && canAddTopic(group)) {
            String promptText = getString(R.string.topiclist_nothing);
            String linkText = getString(R.string.topiclist_nothing_wirte);
            int start = promptText.indexOf(linkText);
            SpannableString ss = new SpannableString(promptText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The link works only while the user is joined; when the app config requires a
                    // phone and the account has none, a bind-phone dialog appears instead, and an
                    // incomplete user name stops the flow.
                    if (group.getStatus_join() == 1) {
                        promptView.setEnabled(true);
                        if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 &&
                                TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                            BindPhoneHelper.showBindPhoneDialog(getContext());
                        } else {
                            if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
                                return;
                            }
                            createTopic();
                        }
                    }
                }

                // Draws the link in a fixed blue without underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(clickableSpan, start, start + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promptView.setText(ss);
            promptView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            promptView.setText("没有话题");
        }
    }

    /**
     * True only when the first visible adapter position is 0.
     */
    public boolean isAtTop() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();

        if (position == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing at the top; when the last visible position is past 10 the list jumps to
     * position 10 first, so the smooth scroll covers at most about ten rows, e.g. last visible 40
     * jumps to 10 and then glides to 0.
     */
    public void scrollToTop() {//回顶操作
        if (!isFinishing()) {
            if (recyclerView != null) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = manager.findLastVisibleItemPosition();
                int positionFirst = manager.findFirstVisibleItemPosition();

                if (positionFirst == 0) {
                    return;
                }
                if (position > 10) {
                    recyclerView.scrollToPosition(10);
                }
                recyclerView.smoothScrollToPosition(0);//利用smoothScrollToPosition方法让列表缓慢改变位置
            }
        }
    }

    /**
     * Done in choice mode: selections are de-duplicated by id, topics reversed, and handed to the
     * selection callback before the activity closes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRight) {
            // distinctTopics orders by the id's string form, so reversing gives descending string
            // order; ids 9, 10 and 2 sort as "10", "2", "9" and leave as 9, 2, 10.
            selectedTopics = distinctTopics(selectedTopics);
            selectedFolders = distinctFolders(selectedFolders);
            if (selectedTopics != null && selectedTopics.size() > 0) {
                Collections.reverse(selectedTopics);
            }
            finishSelection();
        }
    }

    /**
     * Applies the new show-company setting to the group and re-attaches the group to every
     * ordinary topic; pinned topics are not updated.
     */
    @Subscribe
    public void refreshGroupInfoShowUnit(GroupInfoEvent commonEvent) {
        group.setIsShowCompanyValue(commonEvent.showCompanyValue);
        if (topics != null && !topics.isEmpty()) {
            for (Topic activeTopic : topics) {
                activeTopic.setGroup(group);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * De-duplicates by id through a TreeSet whose comparator compares ids as strings; the first
     * entry per id is kept and the result comes back in string order of id.
     */
    private List<Topic> distinctTopics(List<Topic> x) {
        Set<Topic> names = new TreeSet<Topic>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }

        });
        names.addAll(x);
        return new ArrayList<Topic>(names);
    }

    /**
     * Same id-based de-duplication and string ordering as distinctTopics, for folders.
     */
    private List<TopicFolder> distinctFolders(List<TopicFolder> x) {
        Set<TopicFolder> names = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }

        });
        names.addAll(x);
        return new ArrayList<TopicFolder>(names);
    }

    /**
     * 选择模式下更新完成按钮的状态和已选数量
     */
    private void updateDoneButton() {
        // Does nothing outside choice mode; in choice mode fixedGroups is never null here, because
        // onCreateView replaced a missing list with an empty one.
        if (!choiceMode) {
            return;
        }
        boolean isHdEmpty = fixedGroups.isEmpty();
        // Sub-selections are merged into the main lists on every call and the lists are rebuilt
        // de-duplicated, so repeated merges leave no repeats.
        if (subSelectedTopics != null && subSelectedTopics.size() > 0) {
            selectedTopics.addAll(subSelectedTopics);
        }
        if (subSelectedFolders != null && subSelectedFolders.size() > 0) {
            selectedFolders.addAll(subSelectedFolders);
        }

        selectedTopics = distinctTopics(selectedTopics);
        selectedFolders = distinctFolders(selectedFolders);
        // With nothing selected and no fixed groups the button is disabled and grey; otherwise the
        // count adds topics, folders and fixed groups, e.g. 2 topics, 1 folder and 1 group show
        // "(4)".
        if (selectedTopics.isEmpty() && selectedFolders.isEmpty() && isHdEmpty) {
            btnRight.setEnabled(false);
            btnRight.setText(getString(R.string.comment_done));
            btnRight.setTextColor(0xff999999);
        } else {
            int count = selectedTopics.size() + selectedFolders.size();
            if (fixedGroups != null && fixedGroups.size() > 0) {
                count += fixedGroups.size();
            }
            btnRight.setEnabled(true);
            btnRight.setText(getString(R.string.comment_done) + "(" + count + ")");
            btnRight.setTextColor(0xff0099ff);
        }
        btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * Changing the class item reloads pinned topics and then the first page, since both URLs
     * include a key built from it.
     */
    public void setClassItem(CourseGroupClassItem classItem) {
        this.classItem = classItem;
        loadTopTopics();
    }

    public void setUserAuthListener(UserAuthListener listener) {
        userAuthListener = listener;
    }

    public void setGroupErrorListener(GroupErrorListener listener) {
        groupErrorListener = listener;
    }

    /**
     * Notified on every updateUserAuth call with the filled-in auth.
     */
    public interface UserAuthListener {
        void onUserAuthChanged(UserAuth auth);
    }

    /**
     * Notified when the pinned-topic load fails for a user who has not joined the group.
     */
    public interface GroupErrorListener {
        void onGroupError(GroupErrorData error);
    }

    /**
     * The arguments must hold at least the group; onCreateView reads it and the other options from
     * them.
     */
    public static TopicRootListFragment newInstance(Bundle args) {
        TopicRootListFragment topicRootListFragment = new TopicRootListFragment();
        topicRootListFragment.setArguments(args);
        return topicRootListFragment;
    }

    /**
     * The second argument is sent to the server as the delete-with-topics flag; the folder rides
     * along in the callbacks so onFolderDeleted knows which row to remove.
     */
    public void deleteFolder(final TopicFolder folder, final int deleteWithTopic) {
        if (folder == null) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_DELETE_FOLDER);
        String apiUrl = ApiUrls2.topicFolderActionUrl(group.getId(), group.getBbsid(), "" + folder.getId(),
                folder.getFolder_uuid(), deleteWithTopic);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_DELETE_FOLDER, args, new TopicLoaderCallbacks(folder));

    }

    /**
     * 删除文件夹回调
     *
     * @param folder
     * @param result
     */
    private void onFolderDeleted(final TopicFolder folder, Result result) {
        // Status 1 removes the folder row, clears its unread records and shows the message; 0
        // shows the error; -1 asks the user to confirm deleting the folder with its topics. These
        // statuses come from parseDeleteFolderResult.
        if (result.getStatus() == 1) {
            for (Iterator<TopicFolder> iterator = folders.iterator(); iterator.hasNext(); ) {
                TopicFolder mFolder = iterator.next();
                if (folder.getId() == mFolder.getId()) {
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

            // 删除对应文件夹的未读话题记录
            TopicFolderUnreadCache.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).deleteByFolder("" + folder.getId());

            updatePromptView();
            ToastUtils2.showShortToast(getActivity(), result.getMessage());
        } else if (result.getStatus() == 0) {
            ToastUtils2.showShortToast(getActivity(), result.getMessage());
        } else if (result.getStatus() == -1) {
            confirmDeleteFolder(folder, result.getMessage());
        }
    }

    /**
     * Confirming resends the delete with the flag set to 1; cancel just closes the dialog.
     */
    private void confirmDeleteFolder(final TopicFolder folder, String message) {
        if (folder == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.setMessageText(message);
        dialog.setConfirmButton(R.string.course_teacher_student_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface view, int which) {
                        deleteFolder(folder, 1);
                    }
                }).setCancelButton(
                R.string.cancel, null);
        dialog.show();
    }

    /**
     * Runs from onCompleteInBackground and maps the server's result field onto Result's status: 1
     * keeps msg, -1 and any other value take errorMsg with status -1 or 0. A parse exception gives
     * status 0 with a readable error, and a null parse leaves the result unchanged.
     */
    private void parseDeleteFolderResult(Context context, Result result) {
        Context applicationContext = context.getApplicationContext();
        try {
            SimpleData data = JsonParser.getInstance().fromJson(result.getRawData(), SimpleData.class);
            if (data != null) {
                if (data.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(data.getMsg());
                } else if (data.getResult() == -1) {
                    result.setStatus(-1);
                    result.setMessage(data.getErrorMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ErrorUtils.getErrorMessage(applicationContext, e));
        }
    }

    /**
     * May be null before the first load; afterwards updateUserAuth keeps it non-null.
     */
    public UserAuth getUserAuth() {
        return userAuth;
    }

    /**
     * 编辑折叠列表
     *
     * @param folder
     */
    private void editTopicFolder(TopicFolder folder) {
        // Opens the folder editor in edit mode with "from" code 61217; a rename comes back under
        // REQUEST_EDIT_FOLDER.
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("isCreate", false);
        b.putInt("from", 61217);
        b.putParcelable("groupInfo", group);
        b.putParcelable("courseGroupClassInfo", classItem);
        b.putBoolean("isResFolder", false);
        b.putParcelable("folder", folder);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * 编辑  -  批量移动
     */
    private void batchMoveTopics() {
        // The ordinary topic list goes through TempDataCache under "topicList" rather than the
        // Bundle, and the folder is passed as null.
        Bundle b = new Bundle();
        b.putParcelable("folder", null);
        b.putParcelable("group", group);
        TempDataCache.getInstance().put("topicList", topics);
        b.putParcelable("courseGroupClassInfo", classItem);

        BatchEditTagFolderActivity.start(getActivity(), b);
    }

    /**
     * 进入折叠内话题列表
     */
    private void viewTopicsInTopicFolder(TopicFolder folder) {
        // The draft pseudo folder (id -1) opens the draft box as a fragment; any other folder
        // opens the folder activity. Both report back under REQUEST_FOLDER_TOPICS.
        if (folder.getId() == -1) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            FragmentLauncher.startFragmentForResult(this, DraftBoxFragment.class, bundle, REQUEST_FOLDER_TOPICS);
        } else {
            Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
            Bundle b = new Bundle();

            ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
            if (clazzData != null) {
                b.putInt(Codes.KEY_FROM, Codes.FROM_CLAZZ);
                b.putParcelable("clazzData", clazzData);
            }

            b.putBoolean("group_choiceModel", choiceMode);//是否是选择模式
            b.putParcelable("groupInfo", group);
            b.putParcelable("folder", folder);
            b.putParcelable("courseGroupClassInfo", classItem);
            b.putParcelable("chapterDiscuss", chapterDiscuss);
            b.putLong("groupUndateTime", groupUpdateTime);
            b.putParcelableArrayList("folderlist", folders);
            // In choice mode the folder screen gets the fixed groups, the topics and folders
            // picked inside folders so far, and this screen's current picks.
            if (choiceMode) {
                if (fixedGroups == null) {
                    fixedGroups = new ArrayList<>();
                }
                if (subSelectedTopics == null) {
                    subSelectedTopics = new ArrayList<>();
                }
                if (selectedTopics == null) {
                    selectedTopics = new ArrayList<>();
                }
                if (selectedFolders == null) {
                    selectedFolders = new ArrayList<>();
                }
                b.putParcelableArrayList("fixedGroupList", (ArrayList<? extends Parcelable>) fixedGroups);
                b.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) subSelectedTopics);
                b.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) subSelectedFolders);
                b.putParcelableArrayList("currentTopicList", (ArrayList<? extends Parcelable>) selectedTopics);
                b.putParcelableArrayList("currentFolderList", (ArrayList<? extends Parcelable>) selectedFolders);
            }
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_FOLDER_TOPICS);
            // The folder's unread badge is cleared locally as soon as it is opened.
            folder.setUnReadCount(0);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 移动话题到文件夹
     */
    private void moveTopic(Topic topic) {
        // The topic is kept so the REQUEST_TOPIC_FOLDER_LIST result can remove it once moved.
        movingTopic = topic;
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("topic", topic);
        b.putParcelable("courseGroupClassInfo", classItem);
        b.putParcelable("group", group);
        b.putParcelable("mfolder", null);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_TOPIC_FOLDER_LIST);
    }

    /**
     * 创建弹出框
     *
     * @param parentView
     * @param topic
     * @param anchorView
     */
    private boolean showTopicPopupMenu(View parentView, View anchorView, View view, final Topic topic, final Attachment att) {
        // Guests get no menu. Permissions come from the auth stored on the topic itself; a topic
        // without one gets an empty OperationAuth, which leaves delete open only to its creator.
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        OperationAuth operationAuth = topic.getUserAuth() != null ?
                topic.getUserAuth().getOperationAuth() : null;
        if (operationAuth == null) {
            operationAuth = new OperationAuth();
        }

        // 本人和管理员都能删除
        boolean candelte = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())
                || operationAuth.getDelete() == 1 ||
                operationAuth.getDelTopicFromFolder() == 1;
        // Pin, move and highlight each need their own operation flag; move and highlight are also
        // withheld from active topics.
        boolean canTop = operationAuth.getTopSet() == 1;
        boolean caMove = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();
        boolean caHightModify = operationAuth.getAddTopicToFolder() == 1 && !topic.isActiveTopic();
        final boolean titleOnly = isAttachmentOnly(topic);


        final List<String> items = new ArrayList<String>();
        // The topic menu has copy plus the permitted actions; the attachment menu has copy,
        // optional save-to-cloud, forward and, for other users' reportable attachments, report.
        // The attachmentMenu field records which menu is open for the click handler.
        if (att == null) {
            attachmentMenu = false;
            items.add(getString(R.string.forward_copy));
            if (canTop) {
                if (topic.getTop() == 1) {
                    items.add(getString(R.string.grouplist_Unpin));
                } else {
                    items.add(getString(R.string.grouplist_Top));
                }
            }
            if (caMove) {
                items.add(getString(R.string.grouplist_Move));
            }
            if (caHightModify) {
                if (topic.getChoice() == 1) {
                    items.add(getString(R.string.topiclist_code_Dimmed));
                } else {
                    items.add(getString(R.string.topiclist_code_Highlight));
                }
            }
            if (candelte) {
                items.add(getString(R.string.grouplist_Delete));
            }
        } else {
            attachmentMenu = true;
            items.add(getString(R.string.forward_copy));
            addSaveToCloudItem(items, att);
            items.add(getString(R.string.grouplist_forward));
            if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId()) && AttachmentPopupHelper.canReport(att)) {
                items.add(getString(R.string.topic_Report));
            }
            // For the attachment menu the pressed view itself becomes the anchor that is shown
            // while the menu is open.
            anchorView = view;
        }
        if (items.isEmpty()) {
            return false;
        }

        // The attachment used by copy, forward, save and report is the pressed attachment, else
        // the first attachment of an attachment-only topic, else a topic card attachment; a topic
        // without a group gets none.
        final Attachment toolbarAtt;
        if (att != null) {
            toolbarAtt = att;
        } else if (titleOnly) {
            toolbarAtt = topic.getAttachment().get(0);
        } else if (topic != null && topic.getGroup() != null) {
            toolbarAtt = AttachmentFactory.topicAttachment(topic);
        } else {
            toolbarAtt = null;
        }

        ToolbarPopup pop = new ToolbarPopup();
        pop.setItems(getActivity(), items, new ToolbarPopup.ItemClickListener() {
            @Override
            public void onItemClick(PopupWindow mWindow, String text) {
                mWindow.dismiss();
                // Clicks are matched by comparing the label text with the same string resources
                // used to build the items.
                if (StringUtils3.isEqual(getString(R.string.forward_copy), text)) {
                    if (attachmentMenu) {
                        AttachmentPopupHelper.copyAttachment(activity, toolbarAtt);
                    } else {
                        if (topic.getGroup() == null && group != null) {
                            topic.setGroup(group);
                        }
                        if (topic.getGroup() == null) {
                            return;
                        }
                        Attachment topicAtt = AttachmentFactory.topicAttachment(topic);
                        AttachmentPopupHelper.copyAttachment(activity, topicAtt);
                    }
                } else if (StringUtils3.isEqual(getString(R.string.grouplist_forward), text)) {
                    forwardAttachment(toolbarAtt, topic);
                } else if (StringUtils3.isEqual(getString(R.string.save_to_cloud), text)) {
                    saveToCloud(toolbarAtt);
                } else if (StringUtils3.isEqual(getString(R.string.topic_Report), text)) {
                    AttachmentPopupHelper.reportAttachment(activity, toolbarAtt);
                } else if (StringUtils3.isEqual(text, getString(R.string.grouplist_Delete))) {
                    confirmDeleteTopic(topic);
                } else if (StringUtils3.isEqual(text, getString(R.string.grouplist_Top))
                        || StringUtils3.isEqual(text, getString(R.string.grouplist_Unpin))) {
                    toggleTop(topic);
                } else if (StringUtils3.isEqual(text, getString(R.string.grouplist_Move))) {
                    moveTopic(topic);
                } else if (StringUtils3.isEqual(text, getString(R.string.topiclist_code_Highlight)) ||
                        StringUtils3.isEqual(text, getString(R.string.topiclist_code_Dimmed))) {
                    toggleChoice(topic);
                }
            }
        });

        // The window is kept so scrolling can dismiss it; the anchor is made visible for as long
        // as the menu is open and hidden on dismiss.
        popupWindow = pop.getPopupWindow();
        final View anchor = anchorView;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setVisibility(View.GONE);
            }
        });
        anchorView.setVisibility(View.VISIBLE);
        pop.showPopup(getActivity(), parentView);
        return true;
    }

    /**
     * Save to cloud is offered only for attachment types 29, 18, 38 and 26.
     */
    private void addSaveToCloudItem(List<String> items, Attachment att) {

        int type = att.getAttachmentType();
        if (type == 29
                || type == 18
                || type == 38
                || type == 26) {
            items.add(getString(R.string.save_to_cloud));
        }
    }

    /**
     * Forwards one attachment with its topic as source type 1; a topic without a group borrows
     * this fragment's group, and with neither nothing is sent.
     */
    private void forwardAttachment(Attachment att, Topic topic) {
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        ArrayList<Attachment> atts = new ArrayList<Attachment>();
        atts.add(att);
        AttachmentFactory.forward(getActivity(), 1, data, atts);
    }

    /**
     * True only when title, content and images are all empty and at least one attachment exists; a
     * topic with no title, no text and one file qualifies, while adding a title makes it false.
     */
    private boolean isAttachmentOnly(Topic topic) {
        boolean infoEmpty = StringUtils3.isEmpty(topic.getTitle());
        boolean contentEmpty = StringUtils3.isEmpty(topic.getContent());
        boolean imgsEmpty = topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty();
        boolean attachmentEmpty = topic.getAttachment() == null || topic.getAttachment().isEmpty();
        return infoEmpty && contentEmpty && imgsEmpty && !attachmentEmpty;
    }

    /**
     * 删除话题
     *
     * @param topic
     */
    private void confirmDeleteTopic(final Topic topic) {
        // Group admins (addMem 1 in the group's auth) see a different warning text; the delete
        // action itself is the same.
        String message;
        //管理员删除
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1) {
            message = getResources().getString(R.string.comment__delete_message3);
        } else {
            message = getResources().getString(R.string.common_delete_remind);
        }
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(message);
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface view, int which) {
                view.dismiss();
                deleteTopic(topic);
            }
        });
        dialog.show();
    }

    /**
     * Delivers a fresh copy of one topic, which replaces the listed one.
     */
    public final class TopicDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        public String topicId;

        public TopicDetailLoaderCallbacks(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            // The loader is destroyed on delivery so the next loadTopicDetail builds a new one
            // with its own URL; only result 1 with data replaces the topic.
            getLoaderManager().destroyLoader(LOADER_TOPIC_DETAIL);
            if (msg.getResult() == 1) {
                DynamicDataInfo info = msg.getMsg();
                if (info == null) {
                    return;
                }
                Topic4Newest topic = info.getTopic();
                replaceTopic(topic);
            }
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle bundle) {
            if (id == LOADER_TOPIC_DETAIL) {
                return new MsgLoader<>(getContext(), bundle, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
        }
    }

    /**
     * Runs after each DataLoader finishes, in onCompleteInBackground, parsing raw responses into
     * typed data before onLoadFinished sees them.
     */
    public final class DataCompleteListener implements DataLoader.OnCompleteListener {
        public DataCompleteListener() {
        }

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Pinned responses are parsed into a TopicList; their unread marking happens later in
            // parseTopTopics.
            if (id == LOADER_TOP_TOPICS) {
                DataParser.parseObject(getActivity(), result, TopicList.class);
            } else if (id == LOADER_TOPICS) {
                // Page responses are parsed into TopicOffsetData, and folders and topics are
                // tagged here; a null data object leaves the result as parsed.
                TopicOffsetParser.parseTopicOffsetList(getContext(), result, Topic.class);
                TopicOffsetData data = (TopicOffsetData) result.getData();
                if (data == null) {
                    return;
                }
                List<TopicFolder> folderList = ((TopicOffsetData) result.getData()).getFolder_list();
                List<Topic> list = data.getList();
                if (list == null) {
                    list = new ArrayList<>();
                }
                boolean joined = isJoinedGroup();
                // For joined users a folder is marked unread when its last topic was updated by
                // someone else after groupUpdateTime.
                if (joined && folderList != null) {
                    for (TopicFolder folder : folderList) {
                        LastTopic lastTopic = folder.getLastTopic();
                        if (lastTopic != null && !StringUtils3.isEqual(lastTopic.getLastUpdateUid(), AccountManager.getInstance().getAccount().getUid())
                                && folder.getLastUpdateTime() > groupUpdateTime) {
                            folder.setUnReadCount(1);
                        }
                    }
                }
                if (list != null) {
                    // Each topic gets the group and current auth; for joined users, topics created
                    // at or after groupUpdateTime by another user are flagged unread, so
                    // non-members see no unread marks on ordinary topics.
                    for (Topic topic : list) {
                        topic.setGroup(group);
                        topic.setUserAuth(userAuth);
                        if (joined && topic.getCreate_time() >= groupUpdateTime
                                && !AccountManager.getInstance().getAccount().getUid().equals("" + topic.getCreaterId())) {
                            topic.setAlreadlyRead(1);
                        }
                    }
                }
            } else if (id == LOADER_DELETE_FOLDER) {
                // Delete results are turned into status 1, 0 or -1 before onFolderDeleted reads
                // them.
                parseDeleteFolderResult(context, result);
            }
        }
    }

    /**
     * Shared callbacks for the pinned, page and folder-delete loaders; the folder field is set
     * only for deletes.
     */
    public final class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public TopicFolder folder;

        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicFolder folder) {
            this.folder = folder;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Each loader is destroyed once delivered so the next request with the same id builds
            // a new loader.
            getLoaderManager().destroyLoader(id);
            // The overlay stays up after a successful pinned load because the first-page load
            // follows; onTopTopicsLoaded hides it on failure.
            if (id != LOADER_TOP_TOPICS) {
                loadingView.setVisibility(View.GONE);
            }
            switch (id) {
                case LOADER_TOP_TOPICS:
                    onTopTopicsLoaded(result);
                    break;
                case LOADER_TOPICS:
                    onTopicsLoaded(result);
                    break;
                case LOADER_DELETE_FOLDER:
                    onFolderDeleted(folder, result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // Every id gets a DataLoader with a DataCompleteListener, which picks the parser by
            // loader id.
            DataLoader loader = new DataLoader(getActivity(), bundle);
            loader.setOnCompleteListener(new DataCompleteListener());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
