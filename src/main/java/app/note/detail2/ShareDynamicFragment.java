/*
 * Shows a paged feed of group topics and shared notes in a pull-to-refresh list, and carries out
 * the user's actions on its items: praise, forward, copy, move, delete, hide an author or group,
 * and open details. Arguments read in onAttach pick the feed: a notebook, a user, and a tag for
 * notes only or topics only. Views are built in onCreateView, and the adapter and first load come
 * in onActivityCreated. Network work runs through LoaderManager callbacks, each on its own loader
 * id, which is destroyed before every new request and again when its result lands. Most loader
 * results, the item menus and the EventBus handlers edit the shared dataList and then notify the
 * adapter, while paging state is reset together whenever the list restarts from its first page.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.ui.FlowerDynamicSearchActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.ShareDynamicListAdapter;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendListView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import search.dao.SearchHistoryDao;
import app.contacts.ContactManager;
import app.forward.AttachmentFactory;
import contact.repository.CacheManager;
import app.group.PraisePresenter;
import app.group.TopicStateBus;
import topic.body.TopicOpenEvent;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import e.g.u.v0.groupdb.GroupUnreadMessageDao;
import app.iclass.sync.TempDataCache;
import app.cache2.NoteImageDao;
import json.JsonParser;
import app.lifecycle.FragmentLauncher;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.attachment.popup.AttachmentPopupHelper;
import app.attachment.popup.DynamicEventBus;
import app.attachment.popup.DynamicEventListener;
import app.note.event.NoteDeleteEvent;
import app.note.event.NoteMoveEvent;
import app.note.event.NoteOpenEvent;
import app.note.event.TopicDeleteEvent;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.player.session.SessionContext;
import app.base.popup.PopupManager;
import app.schedule2.ChatLauncher;
import app.base.BaseFragment;
import app.core.task.TaskCallback;
import app.core.mobile.theme.ThemeManager;
import app.user.detail.UserInfoLauncher;
import app.util2.CommonUtils2;
import app.video.upload.LiveStatusCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDynamicFragment extends BaseFragment implements View.OnClickListener, ThemeManager.ThemeListener, BackHandler {

    /**
     * Action codes for openDynamicPage: open the detail page, go to the comment area, or open the
     * item's last reply. openDynamicByAction maps them to the "from" values 5, 9 and 3 for topics.
     */
    public static final int ACTION_OPEN = 1;
    public static final int ACTION_COMMENT = 2;
    public static final int ACTION_REPLY = 3;
    /**
     * Request codes passed to startActivityForResult and launchers; only REQUEST_VALIDATE_FRIEND,
     * REQUEST_TOPIC_BODY and RESULT_REFRESH are checked in onActivityResult.
     */
    public static final int REQUEST_EDIT_TOPIC = 62227;
    public static final int REQUEST_TOPIC_BODY = 62228;
    public static final int REQUEST_USER_SEARCH = 1085;
    public static final int RESULT_REFRESH = 1004;
    public static final int REQUEST_PICK_CONTACT = 65320;
    public static final int REQUEST_SHARE_NOTE = 62241;
    public static final int REQUEST_MOVE_NOTE = 662; // 笔记移动到文件夹
    /**
     * Page size sent with every list request. Paging itself runs on the cursor pair lastUpdateTime
     * and lastIndexId, not on pageIndex.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Loader ids. Each request type has its own id, so starting one kind of request never destroys
     * a different kind that is still running.
     */
    public static final int LOADER_DYNAMIC_LIST = 66;
    public static final int REQUEST_VALIDATE_FRIEND = 65059;
    public static final int LOADER_TOPIC_DELETE = 5;
    public static final int LOADER_NOTE_REFRESH = 18; // 刷新笔记
    public static final int LOADER_TOPIC_REFRESH = 19; // 刷新话题
    public static final int LOADER_CIRCLE_UNFOLLOW = 6;
    public static final int LOADER_PRAISE_COUNTS = 2;
    public static final int LOADER_NOTE_BLOCK = 68;
    public static final int LOADER_CONTACT_TOP = 33;
    public static final int LOADER_CIRCLE_ATTENTION = 34;
    /**
     * Values of the tag argument. NOTE_TAG asks the server for list type 5 (notes only),
     * TOPIC_TAG_ONLY for type 4 (topics only), and any other value, TOPIC_TAG included, for the
     * mixed type 1.
     */
    private static final String TOPIC_TAG = "note_topic";
    private static final String NOTE_TAG = "note";
    private static final String TOPIC_TAG_ONLY = "topic";
    /**
     * Created with the looper of the thread that builds the fragment; it posts the delayed
     * list-state updates that follow loads and deletions.
     */
    Handler mainHandler = new Handler();
    /**
     * Read from the "order" argument and sent with every list request; a value of 1 also keeps the
     * search header out of the list.
     */
    int sortOrder;
    /**
     * User whose feed is shown. When both puid and fuid are empty, buildListUrl asks for the
     * signed-in account's feed and the praise and read bar is never added.
     */
    String puid;
    String fuid;
    String noteBookCid;
    String noteBookName;
    String title;
    String searchKeyword;
    /**
     * Defaults to the empty string, which selects the mixed feed in buildListUrl and is never
     * null, so the equals calls on it cannot throw.
     */
    String tag = "";

    TextView titleView;
    DynamicListTitleBar titleBar;
    ImageView backToTopView;
    ShareDynamicListAdapter adapter;
    Activity hostActivity;
    NoteStore noteManager;
    NoteBookDao noteBookManager;
    NoteImageDao contactCache;
    /**
     * Wall-clock time in milliseconds of the last successful local note deletion.
     */
    long lastDeleteTime = 0;
    LoaderManager loaderManager;
    /**
     * Backing list for the adapter, holding DynamicDataInfo items and other Parcelable rows. Some
     * resets replace it with a new list, and NoteListLoader hands it to the adapter again whenever
     * it is empty, so the adapter and this field point at the same list again after the next load.
     */
    List<Parcelable> dataList;
    SearchHistoryDao noteBookHelper;
    private ContactManager ownerHelper;
    /**
     * True while the search bar is a list header; NoteListLoader clears it when a load succeeds
     * but leaves the list empty.
     */
    boolean searchHeaderAdded = false;
    /**
     * True once the praise and read bar has been added as a list header for the signed-in user's
     * own feed.
     */
    private boolean hasHeaderAdded;
    /**
     * Drives the wording of the partial-notes tip: 1 and 0 pick the two gendered forms, and -1
     * (the default when no argument is given) or any other value picks the neutral one.
     */
    int gender = -1;
    String partialNoteTip = "";
    private ChoiceController listener;     //在选择模式中监听选择中项目的变化

    private View coverView;
    //顶部赞、阅标签
    private View praiseReadBar;
    FloatListRelativeLayout floatListLayout;
    FloatListView listView;
    View loadingView;
    SearchBar searchBar;
    View searchContainer;
    View contentContainer;
    View noticeBarLayout;
    View reloadView;
    View reloadView2;
    TextView emptyTipView;
    private View noticeBarView;
    private TextView praiseCountView;
    private TextView readCountView;
    Button rightButton;
    Button rightButton2;
    Button backButton;
    /**
     * Width of one cell in a three-column layout: the screen width minus 36 dp, divided by 3. For
     * example, 1080 px at density 3 gives (1080 - 108) / 3 = 324 px.
     */
    int itemWidth;
    private LiveStatusCache pageTracker;


    /**
     * Cursor sent with the next list request. Both fields are copied from each successful
     * response, and an update time of "-1" marks the end of the feed.
     */
    private String lastUpdateTime = "";
    private String lastIndexId = "";
    /**
     * Counts successful list loads starting from 1. A value of 1 makes the next result replace the
     * list rather than append to it, and 3 is when scrollThreshold is fixed.
     */
    private int pageIndex = 1;
    /**
     * Item count past which the back-to-top button shows. It stays 0 (button hidden) until the
     * third page has loaded.
     */
    private int scrollThreshold = 0;
    private boolean isLoading = false;
    private String searchText;
    private int screenHeight;
    /**
     * Pending state of the most recent topic praise request, published on TopicStateBus. It is a
     * single field for the whole fragment, not one per topic.
     */
    private Boolean praiseFlag = false;

    /**
     * Called by NoteListLoader after a successful load that leaves the list non-empty; it does
     * nothing here.
     */
    public void onDataLoadedHook() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Starts a new search. The list and both cursors are cleared and pageIndex returns to 1, so
     * the result replaces the list; the adapter is refreshed only when that result arrives.
     */
    @Override
    public void setKeyword(String searchText) {
        this.searchText = searchText;
        dataList.clear();
        pageIndex = 1;
        scrollThreshold = 0;
        lastIndexId = "";
        lastUpdateTime = "";
        loadList(true);
    }

    /**
     * Confirms hiding an item from the feed. For a topic the message depends on whether its group
     * is specially followed, and for a note it depends on whether the author is a pinned contact.
     * Other types return before the dialog is shown.
     */
    private void showHideDialog(final DynamicDataInfo info) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        int type = info.getType();

        if (!(type == 1 || type == 2)) {
            return;
        }

        if (type == 1) {
            Group4Newest circle = info.getCircle();
            boolean isFollowed = circle != null && circle.getAttention() == 1;
            if (isFollowed) {
                dialog.setMessageText(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.setMessageText(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (ownerHelper.isTopSigned(info.getCreateId())) {
                dialog.setMessageText(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.setMessageText(getString(R.string.Timeline_Donotshow));
            }
        }

        dialog.setCancelButton(getString(R.string.Timeline_code_Cancel), null);
        // The confirm action checks the same condition again when clicked. A followed group is
        // only unfollowed, while an unfollowed one has all its topics removed through
        // loadCircleInfo. A pinned author is only unpinned, while any other author is blocked
        // through blockNoteDynamic.
        dialog.setConfirmButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) { // 小组动态
                    Group4Newest circle = info.getCircle();
                    boolean isFollowed = circle != null && circle.getAttention() == 1;
                    if (isFollowed) {
                        setCircleAttention(info, false);
                    } else {
                        loadCircleInfo(info);
                    }
                } else { // 笔记动态
                    if (ownerHelper.isTopSigned(info.getCreateId())) { // 取消置顶联系人
                        setContactTop(info.getCreateId(), false);
                    } else {
                        blockNoteDynamic(info);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the unread-message record saved when a group with unread posts is opened, copying its
     * bbsid, name and last update time.
     */
    private GroupUnreadMessage buildUnreadMessage(Group group) {
        GroupUnreadMessage unreadMessage = new GroupUnreadMessage();
        unreadMessage.setGroupId(group.getBbsid());
        unreadMessage.setGroupName(group.getName());
        unreadMessage.setLastUpdateTime(group.getLastUpdateTime());
        return unreadMessage;
    }

    /**
     * Asks before deleting. A topic is deleted on the server, and the row is removed only when
     * TopicDeleteLoader reports success. A note is deleted from the local store at once by
     * deleteDynamicItem. Other types show nothing.
     */
    private void showDeleteDialog(DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) { // 删除话题
            CustomerDialog dialog = new CustomerDialog(hostActivity);
            dialog.setMessageText("话题删除后将无法恢复！\n确认删除？")
                    .setCancelButton(getString(R.string.Timeline_code_Cancel), null)
                    .setConfirmButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopic(info);
                        }
                    }).show();
        } else if (type == 2) { // 删除笔记
            CustomerDialog dialog = new CustomerDialog(hostActivity);
            dialog.setMessageText(getString(R.string.note_deletenoteinfo))
                    .setCancelButton(getString(R.string.Timeline_code_Cancel), null)
                    .setConfirmButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDynamicItem(info);
                        }
                    }).show();
        }
    }

    /**
     * Toggles praise on the item's topic or note; any other item type is ignored.
     */
    private void shareDynamicItem(DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) { // 赞话题
            Topic4Newest topic = info.getTopic();
            praiseTopic(topic);
        } else if (type == 2) { // 赞笔记
            praiseNote(info.getNote());
        }
    }

    /**
     * Forwards a topic or note to chat through AttachmentFactory.forward.
     */
    private void forwardDynamic(DynamicDataInfo info) {
        if (info == null) {
            return;
        }

        if (info.getType() == 1) { //转发话题
            Topic4Newest topic = info.getTopic();
            Group4Newest group4Newest = info.getCircle();
            // The topic has its group set from the item's circle data so the forwarded attachment
            // carries the group id, logo, name and check flag; a null circle would throw here.
            Group group = new Group();
            group.setId(group4Newest.getId());
            group.setLogo(group4Newest.getLogo());
            group.setName(group4Newest.getName());
            group.setIsCheck(group4Newest.getIsCheck());
            topic.setGroup(group);

            // Topics of a group with isCheck equal to 1 get a confirmation dialog before they are
            // forwarded.
            if (group4Newest.getIsCheck() == 1) { // 审核小组话题
                confirmShareTopic(topic);
            } else {
                shareTopic(topic);
            }
        } else { // 转发笔记
            NoteInfo note = info.getNote();
            // A note whose local copy has edit status 5 or 3 is not forwarded; a toast with the
            // sync message is shown instead. Notes with no local copy pass this check.
            Note localNote = noteManager.getNote(note.getCid());
            if (localNote != null && (localNote.getEditStatus() == 5 ||
                    localNote.getEditStatus() == 3)) {
                ToastUtils2.show(hostActivity, getString(R.string.forward_note_sync_message));
                return;
            }
            shareNoteWithCheck(note);
        }
    }

    /**
     * Chooses the server list type from tag: 5 for notes only, 4 for topics only, 1 for everything
     * else. The width passed is the screen width minus 30 dp. The reload argument is not read
     * here. Without a user of its own (the Notes tab's feed) the list asks for the signed-in one's.
     */
    public String buildListUrl(boolean reload) {
        String puid = StringUtils3.isEmpty(this.puid) ? AccountManager.getInstance().getAccount().getPuid() : this.puid;
        // For example, a 1080 px screen at density 3 gives 1080 - 90 = 990 px for the width
        // parameter.
        int width = DisplayUtils.getScreenWidth(hostActivity) - DisplayUtils.dpToPx(hostActivity, 30);
        if (tag.equals(NOTE_TAG)) {
            return ApiUrls2.getNewestNotes(
                    hostActivity,
                    5,
                    "",
                    puid,
                    sortOrder,
                    PAGE_SIZE,
                    searchText,
                    searchKeyword,
                    null,
                    width,
                    lastUpdateTime,
                    lastIndexId);
        } else if (tag.equals(TOPIC_TAG_ONLY)) {
            return ApiUrls2.getNewestNotes(
                    hostActivity,
                    4,
                    "",
                    puid,
                    sortOrder,
                    PAGE_SIZE,
                    searchText,
                    searchKeyword,
                    null,
                    width,
                    lastUpdateTime,
                    lastIndexId);
        } else {
            return ApiUrls2.getNewestNotes(
                    hostActivity,
                    1,
                    "",
                    puid,
                    sortOrder,
                    PAGE_SIZE,
                    searchText,
                    searchKeyword,
                    null,
                    width,
                    lastUpdateTime,
                    lastIndexId);
        }
    }

    /**
     * Returns the row view for a list position. A visible row is read from the list's children at
     * an offset from the first visible position; for example, first visible 5 and position 7 gives
     * child 2. A row that is off screen is built fresh by the adapter, with no recycled view.
     */
    public View getChildViewAt(int position) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = firstPosition + listView.getChildCount() - 1;
        if (position < firstPosition || position > lastPosition) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - firstPosition);
    }

    /**
     * Asks the server to close this topic's group in the feed. The response goes to
     * CircleUnfollowLoader, which on success removes every topic row of that group. Any exception
     * while building the request is printed and swallowed.
     */
    private void loadCircleInfo(DynamicDataInfo info) {
        try {
            loaderManager.destroyLoader(LOADER_CIRCLE_UNFOLLOW);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls2.showCircleActivityUrl(info.getTopic().getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_CIRCLE_UNFOLLOW, args, new CircleUnfollowLoader(info));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Serializes the note as a chat attachment in JSON and opens a chat with it; a null note does
     * nothing.
     */
    private void sendNoteToChat(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = AttachmentFactory.noteInfoAttachment(hostActivity, noteInfo);
        String attachmentJson = JsonParser.getInstance().toJson(attachment);
        ChatLauncher.openChat(hostActivity, 1, attachmentJson);

    }

    private void openNoteDynamic(DynamicDataInfo info) {
        if (info == null) {
            return;
        }
        openDynamicPage(info, ACTION_COMMENT);
    }

    /**
     * Another user's note whose opened state is 0 or 2 gets a warning dialog first. The creator's
     * own notes, and notes in any other state, are forwarded directly.
     */
    private void shareNoteWithCheck(NoteInfo note) {
        if (note == null) {
            return;
        }
        if (!StringUtils3.isSame(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) &&
                (note.getOpenedState() == 0 || note.getOpenedState() == 2)) {
            showPrivateShareDialog(note);
        } else {
            shareNoteItem(note);
        }
    }

    /**
     * Wraps the note as a chat attachment with source type 9, the same source type shareTopic
     * uses, and opens the forward flow.
     */
    private void shareNoteItem(NoteInfo note) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentFactory.noteInfoAttachment(hostActivity, note));
        AttachmentFactory.forward(hostActivity, sourceData);
    }

    /**
     * The message depends on the opened state, 0 or 2; confirming forwards the note regardless.
     */
    private void showPrivateShareDialog(final NoteInfo note) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        if (note.getOpenedState() == 0) {
            dialog.setMessageText(getString(R.string.pcenter_notes_share_private_message));
        } else if (note.getOpenedState() == 2) {
            dialog.setMessageText(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareNoteItem(note);
            }
        });
        dialog.show();
    }

    /**
     * Confirms removing special attention. For a group it unfollows; for a note it clears the
     * author's pinned-contact flag. Other types return before the dialog is shown.
     */
    private void showUnfollowDialog(final DynamicDataInfo info) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        final int type = info.getType();
        if (!(type == 1 || type == 2)) {
            return;
        }
        if (type == 1) {
            dialog.setMessageText(getString(R.string.Timeline_Donotshowatta));
        } else if (type == 2) {
            dialog.setMessageText("确定取消特别关注？");
        }
        dialog.setCancelButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setConfirmButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) { // 取消特别关注小组
                    setCircleAttention(info, false);
                } else if (type == 2) { // 取消置顶联系人
                    setContactTop(info.getCreateId(), false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Acts only on the three known tag values; the mixed feed with an empty tag does nothing here.
     */
    public void openDynamicItem(DynamicDataInfo info) {
        if (tag.equals(TOPIC_TAG) || tag.equals(NOTE_TAG) || tag.equals(TOPIC_TAG_ONLY)) {
            if (info.getType() == 2) { //相关笔记
                // The fragment's own arguments bundle is changed in place to point at the note's
                // notebook, then reused to start a new instance of this fragment. A null arguments
                // bundle would throw here.
                Bundle args = getArguments();
                NoteInfo noteInfo = info.getNote();
                if (noteInfo != null) {
                    args.putString("noteBookCid", noteInfo.getNotebookCid());
                    args.putString("noteBookName", noteInfo.getNotebookName());
                }
                FragmentLauncher.startFragment(hostActivity, ShareDynamicFragment.class, args, true);
            } else if (info.getType() == 1) { //话题
                info.getTopic();
                Group4Newest circle = info.getCircle();
                if (circle !=null) {
                    Group group = circle.getParent();
                    if (group != null ) {
                        try {
                            // A blank or non-positive parent group id stops the navigation; an id
                            // that is not numeric throws inside the try and also returns.
                            if (StringUtils3.isBlank(group.getId())) {
                                return;
                            }
                            if (Integer.parseInt(group.getId()) <= 0) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        GroupNavigator.openTopicListForGroup(getActivity(), group);
                        // After opening a group with unread posts, a record of it is saved in the
                        // per-user unread store.
                        if (group.getGroupUnReadMsgCount() > 0) {
                            getCacheManager().saveMessage(buildUnreadMessage(group));
                        }
                    }
                }
            }
        }
    }

    /**
     * Praise is toggled optimistically: the flag and count change before the request is sent. The
     * isPraiseing guard stops a second toggle while a request is pending. onError reverts the
     * toggle and clears the flag.
     */
    private void praiseNote(final NoteInfo note) {
        if (note.isPraiseing()) {
            return;
        }
        String url;
        // The URL is chosen from the current state before that state is flipped below. For
        // example, isPraise 0 with count 4 sends the add request and shows 1 with count 5; on
        // error it goes back to 0 and 4.
        if (note.getIsPraise() == 0) {
            url = ApiUrls2.addNotePraiseUrl(hostActivity, note.getCid());
        } else {
            url = ApiUrls2.cancelNotePraise(hostActivity, note.getCid());
        }

        if (note.getIsPraise() == 0) {
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            note.setIsPraise(0);
            note.setPraise_count(note.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();

        PraisePresenter praisePresenter = new PraisePresenter(hostActivity);
        note.setPraiseing(true);
        // The pending state is published before the request starts, so other listeners on the bus
        // can show the praise as in progress.
        DynamicEventBus.getInstance().notifyState(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        praisePresenter.praise(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                if (result.getResult() == 1) {
                    // A confirmed change clears CacheManager and publishes the note as changed;
                    // the in-progress flag is cleared whatever the result was.
                    CacheManager.getInstance().clearAll();
                    DynamicEventBus.getInstance().notifyChanged(note, NotifyFrom.TOPICBODY);
                }
                note.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
            }

            @Override
            public void onError(Throwable e) {
                if (note.getIsPraise() == 1) {
                    note.setIsPraise(0);
                    note.setPraise_count(note.getPraise_count() - 1);
                } else {
                    note.setIsPraise(1);
                    note.setPraise_count(note.getPraise_count() + 1);
                }
                adapter.notifyDataSetChanged();
                note.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
            }
        });
    }

    /**
     * Opens the item's last reply; the page opened depends on the item type.
     */
    public void openReplies(DynamicDataInfo info) {
        if (info == null) {
            return;
        }
        openDynamicPage(info, ACTION_REPLY);
    }

    /**
     * Arguments are attached only when a notebook cid is given; otherwise the fragment has none,
     * and onAttach keeps its defaults.
     */
    public static ShareDynamicFragment newInstance(String noteBookCid, String noteBookName, String getTag) {
        ShareDynamicFragment fragment = new ShareDynamicFragment();
        if (!StringUtils3.isEmpty(noteBookCid)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", noteBookCid);
            args.putString("noteBookName", noteBookName);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void openShareNoteList(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        startActivity(intent);
    }

    /**
     * Opens a topic's group, but only when the circle id is positive. For a note, it opens that
     * notebook's shared note list with the creator's name in brackets in the title, such as
     * "Folder(Author)".
     */
    private void openFolderOrCircle(DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) { //话题
            int circleId = info.getTopic().getCircleId();
            if (circleId <= 0) {
                return;
            }
            GroupNavigator.openTopicListByIds(getActivity(), "" + circleId, null, info.getTopic().getCircleName());
        } else if (type == 2) { // 笔记
            NoteInfo note = info.getNote();
            openShareNoteList(note.getNotebookCid(), note.getNotebookName() + "("+ note.getCreaterName()+")");
        }
    }

    /**
     * Deletes the note from the local store. On failure it shows a toast and leaves the list
     * unchanged.
     */
    private void deleteDynamicItem(DynamicDataInfo info) {
        boolean success = noteManager.saveOrDelete(info.getNote());
        if (!success) {
            ToastUtils2.show(hostActivity, "删除失败！");
            return;
        }
        dataList.remove(info);
        adapter.notifyDataSetChanged();
        // This fragment's own onNoteDel receives this event too, but finds nothing to remove
        // because the row is already gone.
        EventBus.getDefault().post(new NoteDeleteEvent(info.getNote()));
        lastDeleteTime = System.currentTimeMillis();
        updateEmptyState();
        // Uploads the change for this cid so the deletion reaches the server; no callback is
        // given, so the outcome is not reported here.
        NoteManager.getInstance(hostActivity).uploadNotes(info.getNote().getCid(), (TaskCallback) null);
    }

    /**
     * Closes an item from the popup menu without asking: a topic's whole group is hidden, and a
     * note's author is blocked.
     */
    private void handleDynamicAction(DynamicDataInfo info) {
        final int type = info.getType();
        if (type == 1 || type == 2) {
            if (type == 1) {
                loadCircleInfo(info);
            } else if (type == 2) {
                blockNoteDynamic(info);
            }
        }
    }

    /**
     * Starts the next list request using the current cursor. It returns early in choice mode
     * without search text, when login is required, or when there is no network (the reload view is
     * shown in that case). The reload argument only reaches buildListUrl, which does not read it.
     */
    private void loadList(boolean reload) {
        if (StringUtils3.isEmpty(searchText) && listener != null) {
            return;
        }
        if (AccountManager.getInstance().isLoginRequired()) {
            return;
        }
        if (!CommonUtils2.isNetworkConnected(hostActivity)) {
            reloadView.setVisibility(View.VISIBLE);
            return;
        }

        // LoaderManager.initLoader reuses a loader that already exists for the id, so the old one
        // is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_DYNAMIC_LIST);
        // The full-screen loading view is shown only when nothing is listed yet; later pages rely
        // on the list's own footer.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        String url = buildListUrl(reload);
        Bundle args = new Bundle();
        args.putString("url", url);
        // Every tag branch uses the same callbacks; only the URL built above differs between
        // feeds.
        if (tag.equals(NOTE_TAG)) {
            loaderManager.initLoader(LOADER_DYNAMIC_LIST, args, new NoteListLoader());
        } else if (tag.equals(TOPIC_TAG_ONLY)) {
            loaderManager.initLoader(LOADER_DYNAMIC_LIST, args, new NoteListLoader());
        } else if (tag.equals(TOPIC_TAG)) {
            loaderManager.initLoader(LOADER_DYNAMIC_LIST, args, new NoteListLoader());
        } else {
            loaderManager.initLoader(LOADER_DYNAMIC_LIST, args, new NoteListLoader());
        }

    }

    /**
     * Sends the topic delete request with the signed-in puid and the topic's circle id, bbsid,
     * uuid and id. The row is removed only when TopicDeleteLoader sees success. Exceptions while
     * building the request are printed and swallowed.
     */
    private void deleteTopic(DynamicDataInfo info) {
        try {
            loaderManager.destroyLoader(LOADER_TOPIC_DELETE);
            loadingView.setVisibility(View.VISIBLE);
            Topic4Newest topic = info.getTopic();
            String url = ApiUrls2.deleteTopicUrl(
                    AccountManager.getInstance().getAccount().getPuid(),
                    String.valueOf(topic.getCircleId()),
                    topic.getBbsid(),
                    topic.getUuid(),
                    String.valueOf(topic.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            TopicDeleteLoader loader = new TopicDeleteLoader(info);
            loaderManager.initLoader(LOADER_TOPIC_DELETE, args, loader);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Blocks the note's author with operation type 1; on success NoteBlockLoader removes every
     * note row by that author. An item without a note is ignored.
     */
    private void blockNoteDynamic(DynamicDataInfo info) {
        if (info.getNote() == null) {
            return;
        }
        changeDynamicStatus(info, info.getNote().getCreaterPuid(), 1);
    }

    /**
     * Wraps the topic as a chat attachment with source type 9 and opens the forward flow.
     */
    private void shareTopic(Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentFactory.topicAttachment(topic));
        AttachmentFactory.forward(hostActivity, sourceData);
    }

    /**
     * Shown for topics of checked groups; confirming forwards the topic.
     */
    private void confirmShareTopic(final Topic4Newest topic) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessageText(getString(R.string.forward_topic_share_message));
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareTopic(topic);
            }
        });
        dialog.show();
    }

    /**
     * Sets or clears special attention on the item's group, sending 1 or 0. CircleAttentionLoader
     * then updates the flag on every topic row of that group.
     */
    private void setCircleAttention(DynamicDataInfo info, boolean bFlag) {
        loaderManager.destroyLoader(LOADER_CIRCLE_ATTENTION);
        String url = ApiUrls2.attentionCircleUrl(info.getCircle().getId(), AccountManager.getInstance().getAccount().getUid(), bFlag ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        CircleAttentionLoader loader = new CircleAttentionLoader(info, bFlag);
        loaderManager.initLoader(LOADER_CIRCLE_ATTENTION, args, loader);
    }

    /**
     * Fetches one topic again and swaps it into the list in place; an empty topic id does nothing.
     * The second argument goes into the URL as the bbs id.
     */
    private void reloadTopic(String topicId, String bbsId) {
        if (StringUtils3.isEmpty(topicId)) {
            return;
        }
        loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
        String url = ApiUrls2.topicUpdateUrl(bbsId, topicId, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_TOPIC_REFRESH, args, new TopicRefreshLoader(topicId));
    }

    /**
     * Adds attention: a topic marks its group as specially followed, and a note pins its author as
     * a contact.
     */
    public void toggleAttention(DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) { // 特别关注小组
            setCircleAttention(info, true);
        } else if (type == 2) { // 置顶联系人
            setContactTop(info.getCreateId(), true);
        }
    }

    /**
     * Opens the folder picker for a note that exists in the local store; a note that is not stored
     * locally does nothing.
     */
    public void moveNoteToFolder(DynamicDataInfo info) {
        if (info.getNote() == null) {
            return;
        }
        Note note = noteManager.getNote(info.getNote().getCid());
        if (note != null) {
            Intent intent = new Intent(hostActivity, MoveFolderActivity.class);
            note.setEditorData(null); // 避免向下传递一个很大的数据对象
            intent.putExtra("selNote", note);
            startActivityForResult(intent, REQUEST_MOVE_NOTE);
        }
    }

    /**
     * Shows a full-screen bottom menu offering to hide a group's or author's items. Choosing it
     * closes them at once, with no confirmation dialog. A tap on the dimmed area or on cancel
     * dismisses the popup.
     */
    private void showHidePopup(final DynamicDataInfo info, View anchor) {
        View layout = LayoutInflater.from(hostActivity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = (TextView) layout.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) layout.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) layout.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tvCancel);
        layout.findViewById(R.id.llReport);
        View relativeLayout = layout.findViewById(R.id.rlpop);
        View llShield = layout.findViewById(R.id.llShield);

        tvAddAttention.setVisibility(View.GONE);
        if (info.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }


        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDynamicAction(info);
                popupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                
            }
        });
        // A background drawable is set because PopupWindow only dismisses on outside touches when
        // it has one on older Android versions.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Types 3 and 4 are web subjects, opened in the web viewer whatever the action is; all other
     * types are routed by the action.
     */
    private void openDynamicPage(DynamicDataInfo info, int action) {
        int type = info.getType();
        if (type != 3 && type != 4) {
            openDynamicByAction(info, action);
        } else {
            openSubjectWeb(info.getData());
        }
    }

    /**
     * Requires searchBar, noticeBarLayout and praiseReadBar to be inflated first, as onCreateView
     * does. The adapter does not exist yet, so the listeners set here only take effect after
     * onActivityCreated.
     */
    private void initViews(View rootView) {
        searchContainer = searchBar.findViewById(com.elnoren.scan.R.id.container);
        noticeBarView = noticeBarLayout.findViewById(R.id.noteNoticeBar);
        titleBar = (DynamicListTitleBar) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        praiseCountView = (TextView) praiseReadBar.findViewById(R.id.tvPraiseCount);
        readCountView = (TextView) praiseReadBar.findViewById(R.id.tvReadCount);
        floatListLayout = (FloatListRelativeLayout) rootView.findViewById(R.id.vgFloat);
        listView = (FloatListView) rootView.findViewById(R.id.listView);
        // The footer color is fixed here and does not follow the theme.
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DisplayUtils.dpToPx(hostActivity, 8));
        TextView tvNotice = (TextView) noticeBarLayout.findViewById(R.id.tvNotice);
        // The tip text depends on gender: 1 and 0 pick the gendered forms, and anything else picks
        // the neutral one.
        partialNoteTip = gender == 1 ? "他的部分笔记"
                : gender == 0 ? "她的部分笔记"
                : "TA的部分笔记";
        partialNoteTip += "，不在查看权限范围内哦";
        tvNotice.setText(partialNoteTip);
        coverView = rootView.findViewById(R.id.viewCover);
        coverView.setVisibility(View.GONE);
        loadingView = rootView.findViewById(R.id.viewLoading);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView2 = rootView.findViewById(R.id.viewReload2);
        reloadView2.setClickable(false);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);

        // 支持下拉刷新和上拉加载更多
        listView.enablePullRefresh();
        // Pull-to-refresh restarts from the first page, and reaching the end of the list asks for
        // the next page with the current cursor.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadList(false);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows only after the third page has fixed a threshold.
                // For example, with a threshold of 60, a first visible item of 50 and 12 visible
                // rows gives 62 > 60, so the button shows.
                if (firstVisibleItem + visibleItemCount > scrollThreshold && totalItemCount > 0 && scrollThreshold > 0) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }
        });
        // The search header is used only outside choice mode, outside a notebook, and when the
        // sort order is not 1.
        if (listener == null && TextUtils.isEmpty(noteBookCid) && sortOrder != 1) {
            listView.addSearchHeader(searchBar);
            searchHeaderAdded = true;
        }

        // The praise and read bar is added when the shown user is the signed-in one, matched by
        // uid against fuid or by puid against puid, and only outside choice mode.
        if (!(TextUtils.isEmpty(fuid) && TextUtils.isEmpty(puid))) {
            if (listener == null) {
                String uid = AccountManager.getInstance().getAccount().getUid();
                if (uid.equals(fuid) || StringUtils3.isSame(AccountManager.getInstance().getAccount().getPuid(), puid)) { // 显示当前用户话题的赞和阅读数
                    listView.addHeaderView(praiseReadBar);
                    hasHeaderAdded = true;
                    loadPraiseStats();
                }
            }
        }
        searchBar.setOnClickListener(this);
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        backButton.setText("");
        backButton.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        backToTopView = (ImageView) rootView.findViewById(R.id.ivBackTop);
        contentContainer = rootView.findViewById(com.elnoren.scan.R.id.container);
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        // Registered here and unregistered in onDestroy.
        ThemeManager.registerListener(this);
        applyTheme();
    }

    /**
     * Applies theme colors to the containers, list, titles and search bar; onThemeChanged calls it
     * again and redraws the rows.
     */
    private void applyTheme() {
        contentContainer.setBackgroundResource(ThemeManager.getThemeBackground(hostActivity, R.color.background));
        listView.setBackgroundResource(ThemeManager.getThemeBackground(hostActivity, R.color.background));
        titleView.setTextColor(ThemeManager.getThemeTextColor(hostActivity, R.color.CommentTextColor));
        titleBar.titleText.setTextColor(ThemeManager.getThemeTextColor(hostActivity, R.color.CommentTextColor));
        searchBar.setMode(ThemeManager.getThemeMode());
        titleBar.setTitleBackgroundColor(ThemeManager.getThemeBackground(hostActivity, com.fanzhou.R.drawable.top_toolbar_bg));
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a small popup above a long-pressed row with copy, move, delete and to-do buttons,
     * showing only those that apply. Topic menus open only for the topic's creator.
     */
    private void addItemMenu(DynamicDataInfo info, ShareDynamicItemView itemView, int type) {
        if (info == null) {
            return;
        }
        Topic topic;
        if (type == 1) { // 话题
            topic = info.getTopic();
            if (topic == null) {
                return;
            }
            // The viewer counts as the creator if either the puid or the uid matches.
            if (!StringUtils3.isSame(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid()) &&
                    !StringUtils3.isSame(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())) {
                return;
            }
        }
        // The row's cover stays visible while the popup is open; the dismiss listener hides it
        // again.
        itemView.coverView.setVisibility(View.VISIBLE);
        View customView = LayoutInflater.from(hostActivity).inflate(R.layout.pw_toolbar_3, null);
        // The popup is created focusable, so it takes key and touch focus until dismissed.
        final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(hostActivity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemView.coverView.setVisibility(View.GONE);
                
            }
        });

        // 复制
        Button copyButton = (Button) customView.findViewById(R.id.btn0_0);
        copyButton.setVisibility(View.VISIBLE);
        final View line000 = customView.findViewById(R.id.line0_0);
        line000.setVisibility(View.VISIBLE);
        copyButton.setText(getString(R.string.forward_copy));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Copy works for anyone who can open the menu. A topic is given its group data
                // first, as when forwarding, so the copied attachment carries it.
                if (type == 1) { // 话题
                    Topic topic = info.getTopic();
                    Group4Newest group4Newest = info.getCircle();
                    Group group = new Group();
                    group.setId(group4Newest.getId());
                    group.setLogo(group4Newest.getLogo());
                    group.setName(group4Newest.getName());
                    group.setIsCheck(group4Newest.getIsCheck());
                    topic.setGroup(group);
                    Attachment attachment = AttachmentFactory.topicAttachment(topic);
                    AttachmentPopupHelper.copyAttachment(hostActivity, attachment);
                } else { // 笔记
                    Attachment attachment = AttachmentFactory.noteInfoAttachment(hostActivity, info.getNote());
                    AttachmentPopupHelper.copyAttachment(hostActivity, attachment);
                }
            }
        });

        // 移动到
        Button button0 = (Button) customView.findViewById(R.id.btn0);
        button0.setText(getString(com.fanzhou.R.string.common_move));
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                moveNoteToFolder(info);
            }
        });

        final View line0 = customView.findViewById(R.id.line0);
        final View line1 = customView.findViewById(com.fanzhou.R.id.line1);

        // 删除
        Button button1 = (Button) customView.findViewById(R.id.btn1);
        button1.setText(getString(R.string.common_delete));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                showDeleteDialog(info);
            }
        });

        // 发起代办
        Button button2 = (Button) customView.findViewById(R.id.btn2);
        button2.setText(getString(R.string.pcenter_notice_daiban));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                sendNoteToChat(info.getNote());
            }
        });
        // Notes offer move and delete, and topics offer delete only. The to-do button and the
        // second divider are hidden in both cases.
        if (type == 2) {
            button0.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            NoteInfo note = info.getNote();

            // On another user's note, move, delete and their dividers are hidden, leaving only
            // copy.
            if (note != null && !StringUtils3.isSame(AccountManager.getInstance().getAccount().getPuid(), note.getCreaterPuid()) &&
                    !StringUtils3.isSame(AccountManager.getInstance().getAccount().getUid(), note.getCreaterId())) {
                button0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line000.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            button0.setVisibility(View.GONE);
            button1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // 笔记夹不可操作时隐藏移动和删除
        Note note = info.getNote();
        if (note != null) {
            final NoteBook noteBook;
            // A note with no notebook cid is not checked against a notebook; a notebook found
            // locally with operable 0 hides move and delete even for the owner.
            if (!StringUtils3.isEmpty(note.getNotebookCid())) {
                noteBook = noteBookManager.getByCid(note.getNotebookCid());
            } else {
                noteBook = null;
            }
            if (noteBook != null && noteBook.getOperable() == 0) {
                button0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line000.setVisibility(View.GONE);
            }
        }

        // The popup is measured before showing so its size is known for the position and for the
        // touch check below.
        customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredWidth = customView.getMeasuredWidth();
        final int measuredHeight = customView.getMeasuredHeight();
        //设置pop的touch事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                final int x = (int) arg1.getX();
                final int y = (int) arg1.getY();
                // A press outside the measured bounds, or an outside-touch event, dismisses the
                // popup and consumes the touch, so it does not reach the row underneath.
                if ((arg1.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        //      显示的高度位置： 条目的顶部 - 自身的高度
        Rect rect = new Rect();
        // If the row is not visible, rect stays all zero, so its top counts as 0 and the clamp
        // below applies.
        if (itemView.getVisibility() == View.VISIBLE) {
            itemView.getGlobalVisibleRect(rect);
        }
        // The popup sits above the row: row top minus popup height, but never less than 30 dp from
        // the top. For example, a top of 400 px and a height of 120 px give y 280; a top of 100 px
        // gives -20, which becomes 90 px at density 3.
        int popupHeight = -measuredHeight + rect.top;
        int delt = DisplayUtils.dpToPx(this.getContext(), 30);
        popupHeight = popupHeight >= delt ? popupHeight : delt;
        popupWindow.showAtLocation(itemView, Gravity.TOP, 0, popupHeight);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Opens a recommended item. Type 1 opens the topic page for a result, 4 opens the note viewer,
     * 5 opens a group with a positive id, the two subject types open the web viewer, and the user
     * type opens a profile. Missing payloads and other types do nothing.
     */
    private void openRecommend(DynamicRecommend recommend) {
        // 打开推荐目标
        int type = recommend.getType();
        if (type == 1) { // 话题
            DynamicTopic dynamicTopic = recommend.getDynamicTopic();
            if (dynamicTopic != null) {
                Group group = new Group();
                group.setId("" + dynamicTopic.getCircleId());
                group.setName(dynamicTopic.getCircleName());
                Topic topic = new Topic();
                topic.setId(dynamicTopic.getId());
                // The topic is opened with from value 5 and extra-from CODE_23. The same values go
                // both to TopicManager and in the bundle passed to TopicBodyActivity.
                TopicArgsBean args = new TopicArgsBean(group, topic, 5);
                args.setExtraFrom(Codes.CODE_23);
                TopicManager.getInstance().createTopicIntent(getActivity(), args);
                Bundle bundle = new Bundle();
                bundle.putLong("topicId", dynamicTopic.getId());
                bundle.putString("groupId", "" + dynamicTopic.getCircleId());
                bundle.putString("groupName", dynamicTopic.getCircleName());
                bundle.putInt("from", 5);
                bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_23);
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_TOPIC_BODY);
            }
        } else if (type == 4) { // 笔记
            DynamicNote dynamicNote = recommend.getDynamicNote();
            if (dynamicNote != null) {
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", "" + dynamicNote.getCid());
                intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_23);
                intent.putExtra("createrPuId", recommend.getPuid());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                // A note with no notebook name is shown under the root folder's name; the
                // recommended note object is changed in place.
                if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                    dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                startActivity(intent);
            }
        } else if (type == 5) { // 小组
            DynamicGroup dynamicGroup = recommend.getDynamicGroup();
            if (dynamicGroup != null) {
                int circle_id = dynamicGroup.getId();
                if (circle_id <= 0) {
                    return;
                }
                GroupNavigator.openTopicListByIds(getActivity(), "" + circle_id, null, dynamicGroup.getName());
            }
        } else if (type == 100000001) {
            DynamicSubject subject = recommend.getDynamicSubject();
            if (subject == null) {
                return;
            }
            openSubjectWeb(subject);
        } else if (type == 100000006) {
            DynamicSubject subject = recommend.getDynamicSubject();
            if (subject == null) {
                return;
            }
            openSubjectWeb(subject);
        } else if (type == 200000001) { // 推荐用户
            DynamicPersonInfo info = recommend.getDynamicPersonInfo();
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("puid", "" + info.getPuid());
            getContext().startActivity(intent);
        }
    }

    private void openSubjectWeb(DynamicSubject subject) {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(subject.getResUrl());
        webViewerParams.setTitle(subject.getResTitle());
        webViewerParams.setUseClientTool(1);
        webViewerParams.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(hostActivity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        hostActivity.startActivity(intent);
    }

    /**
     * Opens a topic or a note for one of the three actions. Recommended items (isRecom 1) pass
     * CODE_22 as the extra-from value and all others pass CODE_23. Unknown actions or types open
     * nothing.
     */
    private void openDynamicByAction(DynamicDataInfo info, int action) {
        int type = info.getType();
        if (action == ACTION_OPEN) { // 打开动态详情
            if (type == 2) { // 笔记
                NoteInfo note = info.getNote();
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                if (info.getIsRecom() == 1) {
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_22);
                } else {
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_23);
                }
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("notebookCid", note.getNotebookCid());
                // An empty notebook name is replaced with the root folder's name on the item
                // itself before the viewer opens.
                if (TextUtils.isEmpty(note.getNotebookName())) {
                    note.setNotebookName(getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", note.getNotebookName());
                startActivity(intent);
            } else if (type == 1) { // 话题
                Topic4Newest topic = info.getTopic();
                Group group = new Group();
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                if (info.getCircle() != null) {
                    group.setBbsid(info.getCircle().getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 5);
                if (info.getIsRecom() == 1) {
                    args.setExtraFrom(Codes.CODE_22);
                } else {
                    args.setExtraFrom(Codes.CODE_23);
                }
                TopicManager.getInstance().createTopicIntent(getActivity(), args);
                Bundle bundle = new Bundle();
                // The full topic is put in TempDataCache under "topic", alongside the ids in the
                // bundle.
                TempDataCache.getInstance().put("topic", info.getTopic());
                bundle.putLong("topicId", info.getTopic().getId());
                bundle.putString("groupId", "" + info.getTopic().getCircleId());
                bundle.putString("groupName", info.getTopic().getCircleName());
                if (info.getCircle() != null) {
                    bundle.putString("groupBBSId", info.getCircle().getBbsid());
                }
                bundle.putInt("from", 5);
                if (info.getIsRecom() == 1) {
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_22);
                } else {
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_23);
                }
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                // Only the plain open goes through startActivityForResult; the comment and reply
                // paths start from the host activity, so their results never reach
                // onActivityResult here.
                startActivityForResult(intent, REQUEST_TOPIC_BODY);
            }
        } else if (action == ACTION_COMMENT) { // 去评论
            if (type == 1) { // 话题
                Topic4Newest topic = info.getTopic();
                Group group = new Group();
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                if (info.getCircle() != null) {
                    group.setBbsid(info.getCircle().getBbsid());
                }
                // From value 9 opens the topic at its comments.
                TopicArgsBean args = new TopicArgsBean(group, topic, 9);
                if (info.getIsRecom() == 1) {
                    args.setExtraFrom(Codes.CODE_22);
                } else {
                    args.setExtraFrom(Codes.CODE_23);
                }
                TopicManager.getInstance().createTopicIntent(getActivity(), args);
                Bundle bundle = new Bundle();
                TempDataCache.getInstance().put("topic", info.getTopic());
                bundle.putLong("topicId", info.getTopic().getId());
                bundle.putString("groupId", "" + info.getTopic().getCircleId());
                bundle.putString("groupName", info.getTopic().getCircleName());
                if (info.getCircle() != null) {
                    bundle.putString("groupBBSId", info.getCircle().getBbsid());
                }
                bundle.putInt("from", 9);
                if (info.getIsRecom() == 1) {
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_22);
                } else {
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_23);
                }
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                hostActivity.startActivity(intent);
            } else if (type == 2) { // 笔记
                NoteInfo note = info.getNote();
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                if (info.getIsRecom() == 1) {
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_22);
                } else {
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_23);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                // Opens the note scrolled to its replies.
                intent.putExtra("isScrollToReply", true);
                hostActivity.startActivity(intent);
            }
        } else if (action == ACTION_REPLY) { // 回复评论
            if (type == 1) { // 话题
                Topic4Newest topic = info.getTopic();
                Group group = new Group();
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                if (info.getCircle() != null) {
                    group.setBbsid(info.getCircle().getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 3);
                if (info.getIsRecom() == 1) {
                    args.setExtraFrom(Codes.CODE_22);
                } else {
                    args.setExtraFrom(Codes.CODE_23);
                }
                // TopicManager is called before checking for a last reply; without one the method
                // returns and TopicBodyActivity is not opened.
                TopicManager.getInstance().createTopicIntent(getActivity(), args);
                Topic4Newest topic4Newest = info.getTopic();
                LastReply reply = topic4Newest.getLastReply();
                if (reply == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                TempDataCache.getInstance().put("topic", topic);
                bundle.putLong("topicId", topic4Newest.getId());
                bundle.putString("groupId", "" + topic4Newest.getCircleId());
                bundle.putString("groupName", topic4Newest.getCircleName());
                if (info.getCircle() != null) {
                    bundle.putString("groupBBSId", info.getCircle().getBbsid());
                }
                bundle.putInt("from", 3);
                bundle.putInt("replyId", reply.getReplyId());
                if (info.getIsRecom() == 1) {
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_22);
                } else {
                    bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_23);
                }
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                hostActivity.startActivity(intent);
            } else if (type == 2) { // 笔记
                NoteInfo note = info.getNote();
                LastReply reply = note.getLastReply();
                if (reply == null) {
                    return;
                }
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                // Note replies pass "from" as CODE_29 together with the reply id.
                intent.putExtra("from", Codes.CODE_29);
                intent.putExtra("replyId", reply.getReplyId());
                if (info.getIsRecom() == 1) {
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_22);
                } else {
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_23);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                hostActivity.startActivity(intent);
            }
        }
    }

    /**
     * LOADER_NOTE_BLOCK is used here, apart from the id of loadPraiseStats, so the block request
     * and the praise and read stats request do not cancel each other; each new block request
     * replaces the previous one on that id.
     */
    private void changeDynamicStatus(DynamicDataInfo info, String shieldUserPuid, int optype) {
        loaderManager.destroyLoader(LOADER_NOTE_BLOCK);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls2.getUpdateShieldingUserUrl(
                AccountManager.getInstance().getAccount().getPuid(),
                shieldUserPuid,
                optype);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_BLOCK, args, new NoteBlockLoader(info));
    }

    /**
     * Requests the signed-in account's total praise and read counts for the header bar. Any
     * earlier request on the same id is destroyed first.
     */
    private void loadPraiseStats() {
        loaderManager.destroyLoader(LOADER_PRAISE_COUNTS);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.userStatisticUrl(AccountManager.getInstance().getAccount().getPuid()));
        loaderManager.initLoader(LOADER_PRAISE_COUNTS, args, new PraiseReadCountLoader());
    }

    /**
     * A non-null controller puts the fragment in choice mode: the title bar and search header are
     * left out, nothing loads without search text, and results are appended without the duplicate
     * check.
     */
    @Override
    public void setCallback(ChoiceController listener) {
        this.listener = listener;
    }

    /**
     * Opens friend validation for an item's creator, with the second flag set to the opposite of
     * fromAdd. Topics use the creator id first and then the puid; notes use the creator puid, and
     * an empty one does nothing.
     */
    public void requestFriendValidation(DynamicDataInfo info, boolean fromAdd) {
        if (info == null) {
            return;
        }
        int type = info.getType();
        String puid = null;
        if (type == 1) {
            Topic topic = info.getTopic();
            if (topic == null) {
                return;
            }
            String friendId = topic.getCreaterId() + "";
            puid = topic.getCreate_puid();
            if (!StringUtils3.isEmpty(friendId)) {
                ValidateFriendActivity.startByFriendId(hostActivity, REQUEST_VALIDATE_FRIEND, friendId, !fromAdd);
                return;
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startByPid(hostActivity, REQUEST_VALIDATE_FRIEND, puid, !fromAdd);
                return;
            }
        } else if (type == 2) {
            NoteInfo note = info.getNote();
            if (note == null) {
                return;
            }
            puid = note.getCreaterPuid();
        }

        if (StringUtils3.isEmpty(puid)) {
            return;
        } else {
            ValidateFriendActivity.startByPid(hostActivity, REQUEST_VALIDATE_FRIEND, puid, !fromAdd);
        }
    }

    /**
     * Clears the list and restarts from the first page with the loading view shown. If the views
     * are gone, it stops after clearing the data.
     */
    public void refreshList() {
        dataList.clear();
        adapter.notifyDataSetChanged();
        if (listView == null) {
            return;
        }
        listView.onRefreshComplete();
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        lastUpdateTime = "";
        lastIndexId = "";
        scrollThreshold = 0;
        loadList(true);
    }

    public int getLayoutId() {
        return R.layout.fragment_share_group_list;
    }

    /**
     * Restarts from the first page for pull-to-refresh and back-to-top. The new empty list is
     * handed to the adapter when the result arrives.
     */
    private void reloadFirstPage() {
        dataList = new ArrayList<>();
        pageIndex = 1;
        scrollThreshold = 0;
        lastUpdateTime = "";
        lastIndexId = "";
        loadList(false);
        // 加载当前用户的阅读量和赞
        if (!(TextUtils.isEmpty(fuid) && TextUtils.isEmpty(puid))) {
            // Praise and read counts are reloaded only when not searching and only for the
            // signed-in user's own feed.
            if (TextUtils.isEmpty(searchText)) { // 不在搜索状态下的阅读量和赞的统计
                String uid = AccountManager.getInstance().getAccount().getUid();
                String ownerPuid = AccountManager.getInstance().getAccount().getPuid();
                if (StringUtils3.isSame(uid, fuid) || StringUtils3.isSame(ownerPuid, puid)) {
                    loadPraiseStats();
                }
            }
        }
    }

    /**
     * Adds a page to dataList, appended or inserted at the front when newMsg is true. For a topic
     * with the same id or a note with the same cid, the old row is dropped, so the new copy moves
     * to the new position. A web subject with the same resUrl is dropped from the incoming page
     * instead. Types other than 1 through 4 are never deduplicated.
     */
    private void mergeDynamicList(List<DynamicDataInfo> data, boolean newMsg) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            DynamicDataInfo info = data.get(i);
            int newType = info.getType();
            boolean isRepeated = false;
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable item = dataList.get(j);
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo info2 = (DynamicDataInfo) item;
                    int preType = info2.getType();

                    if (newType == preType) {
                        if (newType == 1) {
                            // Topics compare by numeric id and notes by cid; items of different
                            // types never match.
                            isRepeated = info.getTopic().getId() == info2.getTopic().getId();
                        } else if (newType == 2) {
                            isRepeated = StringUtils3.isSame(info.getNote().getCid(), info2.getNote().getCid());
                        } else if (newType == 3 || newType == 4) {
                            isRepeated = StringUtils3.isSame(info.getData().getResUrl(), info2.getData().getResUrl());
                            if (isRepeated) {
                                // Removing from data while looping over it by index needs i--, so
                                // the next incoming item is not skipped.
                                data.remove(info);
                                i--;
                                break;
                            }
                        }
                        if (isRepeated) {
                            dataList.remove(info2);
                            break;
                        }
                    } else {
                        isRepeated = false;
                    }
                }
            }
        }

        if (newMsg) {
            if (data != null && !data.isEmpty()) {
                dataList.addAll(0, data);
            }
        } else {
            if (data != null && !data.isEmpty()) {
                dataList.addAll(data);
            }
        }
    }

    /**
     * Same optimistic toggle as praiseNote, keyed by the topic's uuid and the signed-in puid.
     * Pending state goes through the fragment-wide praiseFlag, with no guard per topic.
     */
    private void praiseTopic(final Topic4Newest topic) {
        String url;
        if (topic.getIsPraise() == 0) {
            url = ApiUrls2.addPraise(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        } else {
            url = ApiUrls2.getCancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        }

        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();

        PraisePresenter praisePresenter = new PraisePresenter(hostActivity);
        praiseFlag = true;
        TopicStateBus.getInstance().publish(praiseFlag, NotifyFrom.TOPICBODY, topic);
        praisePresenter.praise(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                if (result.getResult() == 1) {
                    CacheManager.getInstance().clearAll();
                    // A confirmed change clears CacheManager and publishes the updated topic;
                    // praiseFlag is cleared and published whatever the result was.
                    TopicStateBus.getInstance().publish(topic, NotifyFrom.TOPICBODY);
                }
                praiseFlag = false;
                TopicStateBus.getInstance().publish(praiseFlag, NotifyFrom.TOPICBODY, topic);
            }

            @Override
            public void onError(Throwable e) {
                if (topic.getIsPraise() == 1) {
                    topic.setIsPraise(0);
                    topic.setPraise_count(topic.getPraise_count() - 1);
                } else {
                    topic.setIsPraise(1);
                    topic.setPraise_count(topic.getPraise_count() + 1);
                }
                adapter.notifyDataSetChanged();
                praiseFlag = false;
                TopicStateBus.getInstance().publish(praiseFlag, NotifyFrom.TOPICBODY, topic);
            }
        });
    }

    /**
     * Attaches flower data to matching rows. Topics match on creator uid or puid, notes match on
     * creator puid only, and the first match wins for each row. The adapter is refreshed when both
     * lists are present.
     */
    private void updateFlowerData(List<UserFlower> list) {
        List<Parcelable> items = dataList;
        if (items != null && list != null) {
            for (Parcelable item : items) {
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) item;
                    for (int i = 0; i < list.size(); i++) {
                        UserFlower flower = list.get(i);
                        if (flower != null) {
                            int type = info.getType();
                            if (type == 1) {
                                Topic4Newest topic = info.getTopic();
                                if (topic != null && (StringUtils3.isSame("" + topic.getCreaterId(), flower.getUid())
                                        || StringUtils3.isSame(topic.getCreate_puid(), flower.getPuid()))) {
                                    topic.setFlowerData(flower);
                                    break;
                                }
                            } else if (type == 2) {
                                NoteInfo note = info.getNote();
                                if (note != null && StringUtils3.isSame(note.getCreaterPuid(), flower.getPuid())) {
                                    note.setFlowerData(flower);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the praise and read counts in the header bar. Any failure, empty data or JSON error
     * shows 0 for both.
     */
    public class PraiseReadCountLoader implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == LOADER_PRAISE_COUNTS) {
                loader = new DepDataLoader<>(getActivity(), args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_PRAISE_COUNTS);
            int praiseCountNum = 0;
            int readCountNum = 0;
            if (result.getResult() == 1) {
                String data = result.getData();
                if (!StringUtils3.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Missing keys also fall back to 0.
                        praiseCountNum = jsonObject.optInt("totalPraiseCount", 0);
                        readCountNum = jsonObject.optInt("totalReadCount", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            praiseCountView.setText(String.valueOf(praiseCountNum));
            readCountView.setText(String.valueOf(readCountNum));
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Carries the item and the requested flag. On success every topic row in the same group gets
     * attention 1 or 0; on failure a toast shows the server message or a default text.
     */
    public class CircleAttentionLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        DynamicDataInfo dynamicInfo;
        Boolean attention;

        public CircleAttentionLoader(DynamicDataInfo info, Boolean bFlag) {
            dynamicInfo = info;
            attention = bFlag;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int arg0, Bundle arg1) {
            Loader<TMsg<String>> loader = null;
            if (arg0 == LOADER_CIRCLE_ATTENTION) {
                loader = new MsgLoader<>(hostActivity, arg1, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> arg0, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_CIRCLE_ATTENTION);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                int atti = attention ? 1 : 0;
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) item;
                        // Group ids are compared with equals, so a null id on any row's circle
                        // would throw here.
                        if (info.getType() == 1 && info.getCircle().getId().equals(dynamicInfo.getCircle().getId())) {
                            info.getCircle().setAttention(atti);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "加载失败了，稍候再试吧";
                }
                ToastUtils2.show(hostActivity, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> arg0) {

        }
    }

    /**
     * On success, removes every topic row of the item's group and shows the server message. If the
     * list ends up empty, paging is reset and the first page is loaded again.
     */
    public class CircleUnfollowLoader implements LoaderManager.LoaderCallbacks<TData<String>> {
        DynamicDataInfo dynamicInfo;

        public CircleUnfollowLoader(DynamicDataInfo info) {
            dynamicInfo = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int arg0, Bundle arg1) {
            Loader<TData<String>> loader = null;
            if (arg0 == LOADER_CIRCLE_UNFOLLOW) {
                loader = new DepDataLoader<>(hostActivity, arg1, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> arg0, TData<String> result) {
            loaderManager.destroyLoader(LOADER_CIRCLE_UNFOLLOW);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils2.show(hostActivity, result.getMsg());
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) item;
                        if (info.getType() == 1 && StringUtils3.isSame(info.getCircle().getId(), dynamicInfo.getCircle().getId())) {
                            // i-- keeps the index on the element that moved into the removed slot.
                            dataList.remove(info);
                            i--;
                        }
                    }
                }
                // An empty list starts over with a new list, both cursors cleared and more data
                // allowed, so the next page is not read from the old cursor.
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    pageIndex = 1;
                    scrollThreshold = 0;
                    adapter.setHasMoreData(true);
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(hostActivity, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> arg0) {

        }
    }

    /**
     * On success, removes every note row whose creator puid matches the blocked item's and shows
     * the server message. An emptied list reloads from the first page, as in CircleUnfollowLoader.
     */
    public class NoteBlockLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        DynamicDataInfo dynamicInfo;

        public NoteBlockLoader(DynamicDataInfo info) {
            dynamicInfo = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<String>> loader = null;
            // This id check has to match the id changeDynamicStatus uses.
            if (id == LOADER_NOTE_BLOCK) {
                loader = new MsgLoader<>(hostActivity, args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_NOTE_BLOCK);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                ToastUtils2.show(hostActivity, result.getMsg());
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) item;
                        if (info.getType() == 2 && StringUtils3.isSame(info.getNote().getCreaterPuid(), dynamicInfo.getNote().getCreaterPuid())) {
                            dataList.remove(info);
                            i--;
                        }
                    }
                }
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    pageIndex = 1;
                    adapter.setHasMoreData(true);
                    scrollThreshold = 0;
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "关闭失败了,请重试";
                }
                ToastUtils2.show(hostActivity, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    /**
     * On success, clears CacheManager, removes the deleted row and updates the empty tip; on
     * failure, shows the server message or a default text.
     */
    public class TopicDeleteLoader implements LoaderManager.LoaderCallbacks<TData<String>> {
        DynamicDataInfo dataInfo;

        public TopicDeleteLoader(DynamicDataInfo info) {
            dataInfo = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == LOADER_TOPIC_DELETE) {
                loader = new DepDataLoader<>(hostActivity, args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_TOPIC_DELETE);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                CacheManager.getInstance().clearAll();
                ToastUtils2.show(hostActivity, result.getMsg());
                dataList.remove(dataInfo);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(hostActivity, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Shows or hides the empty tip. After 500 ms it ends the pull-to-refresh (empty list) or marks
     * loading complete with more data allowed (non-empty list).
     */
    private void updateEmptyState() {
        if (dataList.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
            setEmptyTip("");
        } else {
            emptyTipView.setVisibility(View.GONE);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onLoadComplete(true, null);
                }
            }, 500);
        }
    }

    /**
     * An empty message falls back to the default no-shared-notes text.
     */
    private void setEmptyTip(String msg) {
        if (StringUtils3.isEmpty(msg)) {
            emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
        } else {
            emptyTipView.setText(msg);
        }
    }

    /**
     * Handles each list page: it replaces or merges rows, moves the cursor forward, sets whether
     * more data exists, and updates the empty, reload and loading views.
     */
    public final class NoteListLoader implements LoaderManager.LoaderCallbacks<TDataDynamicList<DynamicDataInfo>> {
        @Override
        public Loader<TDataDynamicList<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TDataDynamicList<DynamicDataInfo>> loader = null;
            if (id == LOADER_DYNAMIC_LIST) {
                // The loader built here is a different class from this callback; both share the
                // simple name NoteListLoader.
                loader = new app.attachment.popup.NoteListLoader<>(hostActivity, args, DynamicDataInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataDynamicList<DynamicDataInfo>> loader, final TDataDynamicList<DynamicDataInfo> result) {
            loaderManager.destroyLoader(LOADER_DYNAMIC_LIST);
            listView.onDataRefreshed();
            emptyTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // Only the first page replaces what is listed; later pages are merged in.
                if (pageIndex == 1) {
                    dataList.clear();
                }
                // The cursor is copied from every successful response. If data were null, these
                // two lines would throw before any row is added.
                lastUpdateTime = result.getData().getIndex_updateTime() + "";
                lastIndexId = result.getData().getIndex_Id() + "";
                // An empty list is handed to the adapter again, since resets may have replaced
                // dataList with a new list.
                if (dataList.isEmpty()) {
                    adapter.setItems(dataList);
                }

                List<DynamicDataInfo> info = result.getData().getList();
                // In choice mode rows are appended as they come; otherwise mergeDynamicList
                // removes duplicates.
                if (listener == null) {
                    mergeDynamicList(info, false);
                } else {
                    if (info != null && !info.isEmpty()) {
                        dataList.addAll(info);
                    }
                }
                // After the third page, the list size becomes the back-to-top threshold; for
                // example, 60 rows after three full pages of 20.
                if (pageIndex == 3) {
                    scrollThreshold = dataList.size();
                }
                // An update time of "-1" stops load-more; any other value allows another page.
                if (lastUpdateTime.equals("-1")) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
                if (!dataList.isEmpty() && searchHeaderAdded) {
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    searchContainer.setVisibility(View.VISIBLE);
                    searchHeaderAdded = false;
                    loadingView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                // An empty result shows the server's message, or the no-data text when the message
                // is empty.
                if (dataList.isEmpty()) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(result.getMsg())) {
                        emptyTipView.setText(R.string.has_no_data);
                    } else {
                        setEmptyTip(result.getMsg());
                    }
                } else {
                    onDataLoadedHook();
                }
                // Counts only successful loads, so a failed load leaves the page number unchanged
                // and the next request reuses the same cursor.
                pageIndex++;
            } else {
                // Failures are shown after a second. The reload view appears only when nothing is
                // listed, and the toast only when dataList is empty.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (adapter != null && adapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                            searchContainer.setVisibility(View.GONE);
                        }
                        String msg = result.getErrorMsg();
                        if (StringUtils3.isBlank(msg)) {
                            msg = "加载失败";
                        }
                        if (dataList.isEmpty()) {
                            ToastUtils2.show(hostActivity, msg);
                        }
                    }
                }, 1000L);
            }
            // Posted so that it runs after the code above. It ends whichever list state is active:
            // refresh or load-more through onLoadComplete, otherwise the pull-to-refresh header.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.isRefreshing() || listView.isLoadingMore()) {
                        listView.onLoadComplete(true, null);
                    } else {
                        listView.onRefreshComplete();
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataDynamicList<DynamicDataInfo>> loader) {

        }
    }

    /**
     * Replaces a note row with freshly fetched note data matched by cid. The row keeps the old
     * flower data and opened state, because the fresh copy's values are overwritten with them.
     */
    public final class NoteRefreshLoader implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id,
                                                            Bundle args) {
            Loader<TMsg<DynamicDataInfo>> loader = null;
            if (id == LOADER_NOTE_REFRESH) {
                loader = new MsgLoader<>(hostActivity, args, DynamicDataInfo.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(
                Loader<TMsg<DynamicDataInfo>> loader,
                TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
            if (result.getResult() == 1) {
                DynamicDataInfo info = result.getMsg();
                if (info == null) {
                    return;
                }
                int newType = info.getType();
                boolean replaced = false;
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo info2 = (DynamicDataInfo) item;
                        int preType = info2.getType();
                        if (newType == 2 && preType == 2) {
                            replaced = info.getNote().getCid().equals(info2.getNote().getCid());
                            if (replaced) {
                                // The fetched note takes the old row's flower data and opened
                                // state before it replaces the row's note.
                                UserFlower flowerData = info2.getNote().getFlowerData();
                                info.getNote().setFlowerData(flowerData);
                                int openState = info2.getNote().getOpenedState();
                                info.getNote().setOpenedState(openState);
                                info2.setNote(info.getNote());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    /**
     * Swaps a fresh topic row into the same list position. Rows are matched by comparing the topic
     * id string with each row's topic id; a result missing its topic or circle is ignored.
     */
    public final class TopicRefreshLoader implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        String topicId;

        public TopicRefreshLoader(String topicUid) {
            this.topicId = topicUid;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id,
                                                            Bundle args) {
            Loader<TMsg<DynamicDataInfo>> loader = null;
            if (id == LOADER_TOPIC_REFRESH) {
                loader = new MsgLoader<>(hostActivity, args, DynamicDataInfo.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(
                Loader<TMsg<DynamicDataInfo>> loader,
                TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
            if (result.getResult() == 1) {
                DynamicDataInfo info = result.getMsg();
                if (info == null || info.getTopic() == null || info.getCircle() == null) {
                    return;
                }
                int newType = info.getType();
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof DynamicDataInfo) {
                        DynamicDataInfo info2 = (DynamicDataInfo) item;
                        if (newType == 1 && info2.getType() == 1) {
                            boolean hasReplaced = false;
                            Topic topic = info2.getTopic();
                            hasReplaced = topicId.equals(topic.getId() + "");
                            if (hasReplaced) {
                                // The old row is removed and the new one inserted at the same
                                // index, so the order does not change; the loop ends after the
                                // first match.
                                dataList.remove(item);
                                dataList.add(i, info);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    /**
     * On success, stores the pin flag locally for the contact's uid and redraws the rows; on
     * failure, shows the server message or a default text.
     */
    public class ContactTopLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        ContactPersonInfo contactInfo;

        public ContactTopLoader(ContactPersonInfo info) {
            contactInfo = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int arg0, Bundle arg1) {
            Loader<TMsg<String>> loader = null;
            if (arg0 == LOADER_CONTACT_TOP) {
                loader = new MsgLoader<>(hostActivity, arg1, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> arg0, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_CONTACT_TOP);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                if (contactInfo.getTopsign() == 1) {
                    ownerHelper.setTopSign(contactInfo.getUid());
                } else {
                    ownerHelper.clearTopSign(contactInfo.getUid());
                }
                adapter.notifyDataSetChanged();
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isBlank(error)) {
                    error = "加载失败了，稍候再试吧";
                }
                ToastUtils2.show(hostActivity, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> arg0) {

        }

    }

    /**
     * Pins or unpins a contact by uid, sending 1 or 0 with the signed-in puid and uid.
     * ContactTopLoader records the new flag locally on success.
     */
    public void setContactTop(String fuid, boolean flag) {
        loaderManager.destroyLoader(LOADER_CONTACT_TOP);
        String url = ApiUrls2.updateFollowTopsignUrl(
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(),
                "", fuid, flag ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo contactInfo = new ContactPersonInfo();
        contactInfo.setUid(fuid);
        contactInfo.setTopsign(flag ? 1 : 0);
        ContactTopLoader contactLoader = new ContactTopLoader(contactInfo);
        loaderManager.initLoader(LOADER_CONTACT_TOP, args, contactLoader);
    }

    /**
     * The unread-message store for the signed-in user's uid.
     */
    private GroupUnreadMessageDao getCacheManager() {
        return GroupUnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Scrolls to the top and reloads the first page. If the last visible item is past position 10,
     * the list first jumps to position 10, so the smooth scroll covers at most ten rows.
     */
    private void scrollToTop() {
        if (listView != null) {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            if (firstVisibleItem == 0) {
            } else {
                if (lastVisibleItem > 10) {
                    listView.setSelection(10);
                }
            }
            // The 20 ms delay lets the jump take effect before the smooth scroll; the reload
            // starts in the same runnable.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                    reloadFirstPage();
                }
            }, 20);

            backToTopView.setVisibility(View.GONE);
        }
    }

    //******************生命周期*****************//


    @Override
    public void onAttach(Activity activity) {
        // Sets up the shared stores and the loader manager and reads the feed arguments. The host
        // activity is kept for use by the later methods.
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
        pageTracker = LiveStatusCache.getInstance(activity);
        // The page tracker is stopped and cleared when attached; onResume starts it again.
        pageTracker.stop();
        pageTracker.clearEntries();
        contactCache = NoteImageDao.getInstance(activity);
        noteBookManager = NoteBookDao.getInstance(activity);
        noteManager = NoteStore.getInstance(activity);
        noteBookHelper = SearchHistoryDao.getInstance(activity);
        ownerHelper = ContactManager.getInstance(activity);
        Bundle args = getArguments();
        if (args != null) {
            noteBookCid = args.getString("noteBookCid");
            noteBookName = args.getString("noteBookName");
            fuid = args.getString("fuid");
            title = args.getString("title");
            sortOrder = args.getInt("order");
            puid = args.getString("puid");
            gender = args.getInt("gender", -1);
            // With no arguments, all these fields keep their defaults: null strings, order 0,
            // gender -1 and an empty tag.
            tag = getArguments().getString("tag", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here for the note and topic events and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The headers and notice bar are inflated before initViews, which looks up views inside
        // them.
        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        noticeBarLayout = inflater.inflate(R.layout.note_bar_less_notice, null);
        praiseReadBar = inflater.inflate(R.layout.flowernote_praisecount_readcount_bar, null);
        searchBar.setMode(ThemeManager.getThemeMode());

        View v = inflater.inflate(getLayoutId(), null);
        initViews(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataList and the adapter are created here, after initViews, and the first load starts at
        // the end of this method.
        dataList = new ArrayList<>();
        adapter = new ShareDynamicListAdapter(hostActivity);
        adapter.setFromNoteBook(!StringUtils3.isEmpty(noteBookCid));
        itemWidth = (DisplayUtils.getScreenWidth(hostActivity) - DisplayUtils.dpToPx(hostActivity, 36)) / 3;
        DisplayMetrics display = getResources().getDisplayMetrics();
        screenHeight = display.heightPixels;

        // In choice mode the title bar is hidden; outside it, a notebook or user feed shows a
        // plain title with a back button instead of the title bar's own content.
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            // Title priority: notebook name, then the title argument, then the user's name with a
            // suffix for topics or notes, then the notes tab text.
            if (!StringUtils3.isEmpty(noteBookCid) || !StringUtils3.isEmpty(fuid) || !StringUtils3.isEmpty(puid)) {
                adapter.setFromHomeDynamic(false);
                titleBar.container.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                String aboutUserName = "";
                if (getArguments() != null) {
                    aboutUserName = getArguments().getString("aboutUserName", "");
                }
                if (!StringUtils3.isEmpty(noteBookCid)) {
                    titleView.setText(noteBookName);
                } else if (!StringUtils3.isEmpty(fuid) || !StringUtils3.isEmpty(puid)) {
                    if (!StringUtils3.isEmpty(title)) {
                        titleView.setText(title);
                    } else if (!StringUtils3.isEmpty(aboutUserName)) {
                        if (tag.equals(TOPIC_TAG_ONLY)) {
                            String title = aboutUserName + "的话题";
                            SpannableString colorTitle = new SpannableString(title);
                            // Only the name part is colored; for a name "abc", characters 0 to 3
                            // get the color and the suffix keeps the default color.
                            colorTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), 0, aboutUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleView.setText(colorTitle);
                        } else {
                            String title = aboutUserName + "的笔记";
                            SpannableString colorTitle = new SpannableString(title);
                            colorTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), 0, aboutUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleView.setText(colorTitle);
                        }


                        // Tapping the title opens the user's profile, by fuid first and by puid
                        // otherwise.
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtils3.isEmpty(fuid)) {
                                    UserInfoLauncher.openUserInfo(hostActivity, fuid);
                                } else if (!StringUtils3.isEmpty(puid)) {
                                    UserInfoLauncher.openUserInfoByPuid(hostActivity, puid);
                                }
                            }
                        });
                    } else {
                        titleView.setText(hostActivity.getString(R.string.tab_note));
                    }
                }
                rightButton.setVisibility(View.GONE);
            }
        }
        // Item events from the rows go to itemActionListener; the join and load-more listeners are
        // set to null.
        adapter.setContentItemListener(itemActionListener);
        adapter.setJoinGroupListener((ShareDynamicRecommendItemView.ItemListener) null);
        adapter.setOnLoadMoreDataListener((ShareDynamicRecommendListView.OnLoadMoreListener) null);
        adapter.setHasMoreData(false);
        adapter.setTag(tag);
        listView.setAdapter(adapter);
        setupListListeners();
        loadList(false);
    }

    /**
     * Routes row events to the fragment's methods. Several handler names differ from what they
     * trigger: for example, onDynamicCollected opens the comment page, onDynamicRestored toggles
     * praise, onDynamicOpened opens friend validation and onDynamicTop opens the last reply.
     */
    private final DynamicEventListener itemActionListener = new DynamicEventListener() {
        public void onAttention(DynamicDataInfo info) {
            toggleAttention(info);
        }

        // Long presses are handled by the list's own long-click listener instead.
        @Override
        public void onDynamicLongClick(DynamicDataInfo info, View anchor) {
        }

        public void onHide(DynamicDataInfo info) {
            showHideDialog(info);
        }

        @Override
        public void onDynamicCollected(DynamicDataInfo data) {
            openNoteDynamic(data);
        }

        public void onOpenRelated(DynamicDataInfo data) {
            openDynamicItem(data);
        }

        @Override
        public void onDynamicTop(DynamicDataInfo data) {
            openReplies(data);
        }

        @Override
        public void onDynamicOpened(DynamicDataInfo info) {
            requestFriendValidation(info, true);
        }

        @Override
        public void onDynamicDeleted(DynamicDataInfo data) {
            showDeleteDialog(data);
        }

        public void onPraiseNote(NoteInfo note) {
            praiseNote(note);
        }

        @Override
        public void onDynamicRestored(DynamicDataInfo data) {
            shareDynamicItem(data);
        }

        @Override
        public void onDynamicTagged(DynamicDataInfo data) {
            // A note without a notebook starts NoteListFragment for a result. A notebook that
            // exists locally opens directly, and any other notebook opens the shared list through
            // openFolderOrCircle.
            String notebookCid = data.getNote().getNotebookCid();
            if (StringUtils3.isEmpty(notebookCid)) {
                openContactPicker();
            } else {
                // 本地存在该笔记夹时直接打开
                NoteBook notebook = NoteBookDao.getInstance(hostActivity).getByCid(notebookCid);
                if (notebook != null) {
                    NoteListFragment.startByCid(hostActivity, notebookCid);
                } else {
                    openFolderOrCircle(data);
                }
            }
        }

        @Override
        public void onDynamicExported(DynamicDataInfo data) {
            forwardDynamic(data);
        }

        @Override
        public void onDynamicMoved(DynamicDataInfo data) {
            openFolderOrCircle(data);
        }

        public void onOpenNoteBook(String noteBookCid, String noteBookName) {
            openShareNoteList(noteBookCid, noteBookName);
        }
    };

    /**
     * Installs the click and long-click handlers. Both ignore taps within 500 ms of the previous
     * one and taps after the host has died.
     */
    private void setupListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                if (CommonUtils.isFastClick(500) || ImageLoader2.isContextDead(hostActivity)) {
                    return;
                }

                // Item types: DynamicDataInfo opens its page, DynamicRecommend opens its target,
                // and a DynamicRecommendList row returns before the search and choice steps.
                Parcelable item = (Parcelable) adapter.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) item;
                    openDynamicPage(info, ACTION_OPEN);
                } else if (item instanceof DynamicRecommend) {
                    DynamicRecommend data = (DynamicRecommend) item;
                    openRecommend(data);
                } else if (item instanceof DynamicRecommendList) {
                    return;
                }

                // While searching, each opened item posts a SessionContext event.
                if (!StringUtils3.isEmpty(searchText)) {
                    final SessionContext sc = new SessionContext(hostActivity);
                    EventBus.getDefault().post(sc);
                }

                // In choice mode the controller is told after each opened item.
                if (listener != null) {
                    listener.onListChanged();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                // A fast repeat returns false, leaving the long press unconsumed; every other case
                // returns true.
                if (CommonUtils.isFastClick(500) || ImageLoader2.isContextDead(hostActivity)) {
                    return false;
                }
                Parcelable item = (Parcelable) adapter.getItemAtPosition(position);
                if (item == null) {
                    return true;
                }
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) item;
                    int type = info.getType();
                    if (type == 1 || type == 2) {
                        // Only topic and note rows get a menu. When the row view passed in is not
                        // a ShareDynamicItemView, it is fetched again by position.
                        if (view instanceof ShareDynamicItemView) {
                            ShareDynamicItemView adv = (ShareDynamicItemView) view;
                            addItemMenu(info, adv, type);
                        } else {
                            View ad2 = getChildViewAt(position);
                            if (ad2 instanceof ShareDynamicItemView) {
                                addItemMenu(info, (ShareDynamicItemView) ad2, type);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Updates the moved note's notebook cid, name and opened state from the local notebook. If
     * that notebook is not stored locally, the note falls back to the root folder name with opened
     * state 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NoteMoveEvent event) {
        Note note = event.getNote();
        if (note != null) {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable item = dataList.get(i);
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) item;
                    if (info.getType() == 2 && StringUtils3.isSame(info.getNote().getCid(), note.getCid())) {
                        NoteInfo noteInfo = info.getNote();
                        noteInfo.setNotebookCid(note.getNotebookCid());
                        NoteBook parent = noteBookManager.getByCid(note.getNotebookCid());
                        if (parent != null) {
                            noteInfo.setNotebookName(parent.getName());
                            noteInfo.setOpenedState(parent.getOpenedState());
                        } else {
                            noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                            noteInfo.setOpenedState(0);
                        }
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row whose note cid matches the deleted note's. Without a thread mode,
     * EventBus delivers this on the posting thread.
     */
    @Subscribe
    public void onNoteDel(NoteDeleteEvent event) {
        if (ImageLoader2.isContextDead(hostActivity)) {
            return;
        }
        Note delNote = event.getNote();
        List<Parcelable> items = dataList;
        if (items != null && !items.isEmpty()) {
            // The loop breaks right after the removal, because changing the list inside a for-each
            // loop would fail on the next iteration.
            for (Parcelable item : dataList) {
                if (!(item instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo info = (DynamicDataInfo) item;
                if (info.getType() != 2) {
                    continue;
                }
                Note note = info.getNote();
                if (note != null && StringUtils3.isSame(delNote.getCid(), note.getCid())) {
                    dataList.remove(info);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A refresh event fetches the note again from the server. Otherwise the counters, praise flag
     * and a non-empty notebook name are copied onto the matching note rows.
     */
    @Subscribe
    public void onNoteOpend(NoteOpenEvent event) {
        NoteInfo newNote = event.getNoteInfo();
        boolean refresh = event.isRefresh();
        String newCid = newNote.getCid();
        if (refresh) {
            loadNoteDetail(newNote);
        } else {
            for (Parcelable item : dataList) {
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) item;
                    if (info.getType() == 2) {
                        NoteInfo note = info.getNote();
                        if (note.getCid().equals(newCid)) {
                            note.setPraise_count(newNote.getPraise_count());
                            note.setReadPersonCount(newNote.getReadPersonCount());
                            note.setReply_count(newNote.getReply_count());
                            // A reply count of 0 also clears the row's last reply.
                            if (newNote.getReply_count() == 0) {
                                note.setLastReply(null);
                            }
                            if (!StringUtils3.isEmpty(newNote.getNotebookName())) {
                                note.setNotebookName(newNote.getNotebookName());
                            }

                            note.setIsPraise(newNote.getIsPraise());
                            info.setNote(note);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one note's details through NoteRefreshLoader, destroying any earlier refresh first;
     * a null note does nothing.
     */
    private void loadNoteDetail(NoteInfo newNote) {
        if (newNote == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
        String url = ApiUrls2.getNoteDetail(hostActivity, newNote.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_REFRESH, args, new NoteRefreshLoader());
    }

    /**
     * A reload event fetches the topic again, passing its uuid as the bbs id. Otherwise the
     * counters and praise flag are copied onto every row with the same topic id.
     */
    @Subscribe
    public void onTopicOpend(TopicOpenEvent event) {
        boolean isReload = event.isReload();
        Topic newTopic = event.getTopic();
        if (isReload) {
            reloadTopic(newTopic.getId() + "", newTopic.getUuid() + "");
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable item = dataList.get(i);
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) item;
                    if (info.getType() == 1) {
                        Topic4Newest topic = info.getTopic();
                        if (topic.getId() == newTopic.getId()) {
                            topic.setPraise_count(newTopic.getPraise_count());
                            topic.setReadPersonCount(newTopic.getReadPersonCount());
                            topic.setReply_count(newTopic.getReply_count());
                            topic.setIsPraise(newTopic.getIsPraise());
                            info.setTopic(topic);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first topic row whose id matches the deleted topic's, then redraws the list.
     */
    @Subscribe
    public void onTopicDel(TopicDeleteEvent event) {
        Topic delTopic = event.getTopic();
        for (int i = 0; i < dataList.size(); i++) {
            Parcelable item = dataList.get(i);
            if (item instanceof DynamicDataInfo) {
                DynamicDataInfo info = (DynamicDataInfo) item;
                if (info.getType() == 1) {
                    Topic topic = info.getTopic();
                    if (topic != null && delTopic.getId() == topic.getId()) {
                        dataList.remove(info);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts NoteListFragment for a result with an empty bundle, under REQUEST_USER_SEARCH.
     */
    private void openContactPicker() {
        int req = REQUEST_USER_SEARCH;

        final Class<NoteListFragment> clazz = NoteListFragment.class;

        FragmentLauncher.startFragmentForResult(this, clazz, new Bundle(), req);

    }

    /**
     * Back finishes the host activity. The search bar opens the search screen with this fragment's
     * arguments, and the reload view retries the current page. Title and right-button clicks do
     * nothing here.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            hostActivity.finish();
        } else if (view != titleBar.titleText) {
            if (view == searchBar) {
                Intent intent = new Intent(hostActivity, FlowerDynamicSearchActivity.class);
                if (getArguments() != null) {
                    intent.putExtras(getArguments());
                }
                startActivity(intent);
            } else if (view != rightButton) {
                if (view == reloadView) {
                    loadList(true);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The page tracker runs only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageTracker.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        
    }

    @Override
    public void onPause() {
        super.onPause();
        pageTracker.stop();
    }


    /**
     * A successful friend validation redraws the rows, and an OK result for the RESULT_REFRESH
     * code reloads the list. Every other request code, REQUEST_TOPIC_BODY included, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) { //添加好友成功之后刷新列表
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_TOPIC_BODY) {
        } else if (requestCode == RESULT_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        }
    }

    /**
     * Undoes the EventBus and theme registrations made in onCreate and initViews, and asks the
     * audio player to show its floating window.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        AudioPlayerController.getInstance().showFloatWindows();
        ThemeManager.unregisterListener(this);
        super.onDestroy();
    }

}
