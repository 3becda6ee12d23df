package com.elnoren.mobile.group.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.PullToRefreshListView;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.cache.queue.LinkedQueue;
import app.cache.queue.ParcelableQueue;
import app.misavio.settings.ApiUrls;
import app.api.MobileApiUrls;
import app.choice.BackHandler;
import app.base2.Codes;
import app.forward.AttachmentFactory;
import app.base.BaseFragment;
import e.g.u.v0.groupdb.TopInTopicCache;
import app.group.select.GroupSelectorHelper;
import app.group.select.TopicManager;
import app.study.mobile.group.popup.TopicOrderPopup;
import app.live.player.LiveStatusFetcher;
import app.note.store.NoteBookDao;
import app.user.profile.UserNameChecker;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TopicSubListFragment extends BaseFragment implements BackHandler {



    /**
     * Messages with MSG_REFRESH redraw the list adapter on the handler's thread; other message
     * codes are ignored.
     */
    public class RefreshHandler extends Handler {

        public static final int MSG_REFRESH = 0x0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            }
        }
    }

    public Group group;
    public OperationAuth operationAuth;
    public NoteBookDao fileManager;

    public List<String> segWords = new ArrayList<>();

    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public CourseGroupClassItem courseClassItem;

    public UserAuth userAuth;
    public LinkedQueue<Group> groupCache;
    public TopicFolder currentFolder;
    public TopicFolder parentFolder;
    public ChapterDiscuss chapterDiscuss;
    public boolean isAdmin = false;
    public Activity activity;
    public TopicFolder targetFolder;
    public TopInTopicCache cacheManager;
    public int fromType;

    public ParcelableQueue<Parcelable> parcelableCache;
    public int cachePage = 0;
    public Button leftButton;

    public ImageView headerImage;
    public ImageView scrollTopButton;
    public TextView emptyText;
    public RelativeLayout contentLayout;
    public PullToRefreshListView listView;
    public View emptyView;
    public LinearLayout footerLayout;
    public ViewTopicListFooter footerView;
    public View contentView;
    public ArrayList<Topic> topics = new ArrayList<>();
    public List<Topic> allTopics2 = new ArrayList<>();
    public boolean isLoading = false;
    public List<Topic> pendingTopics = new ArrayList<>();
    public GroupPraise groupPraise;
    public View bottomView;
    public View loadingView;
    public Button actionButton;
    public int defaultSort;
    public int pageIndex = 0;
    public String lastValue = "";
    public Bundle arguments;
    public LoaderManager loaderManager;
    public List<Group> groupList = new ArrayList<>();
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public PopupWindow popupWindow;
    public long groupUpdateTime;
    public List<TopicFolder> fixedFolders = new ArrayList<>();
    public GroupModel groupModel;
    public static final int LIST_TYPE_FOLDER = 2;
    public static final int REQUEST_CODE_FOUR = 4;
    public static final int REQUEST_CODE_FIVE = 5;

    public static final int REQUEST_CODE = 65316;
    public static final int REQUEST_CODE_TEN = 10;
    public static final int REQUEST_CODE_SIX = 6;
    public static final int REQUEST_CODE_SEVEN = 7;
    public static final int REQUEST_CODE_EIGHT = 8;
    public static final int REQUEST_CODE_NINE = 9;
    public static final int REQUEST_CODE_THREE = 3;

    public static final int REQUEST_CODE_GROUP_INFO = 65185;
    public static final int REQUEST_CODE_ADD_TOPIC = 65028;


    public static String createFolderLabel = "\u5efa\u6587\u4ef6\u5939";
    public static String batchEditLabel = "\u6279\u91cf\u7f16\u8f91";
    public static String forwardLabel = "\u8f6c\u53d1";
    public static String sortOption = "\u8bdd\u9898\u6392\u5e8f";

    public List<Topic> selectedTopics = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();

    /**
     * Live status updates only trigger a redraw of the current adapter rows.
     */
    public class AdapterUpdateListener implements LiveStatusFetcher.UpdateObserver {
        @Override
        public void onUpdate() {
            getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
        }
    }

    private void updateEmptyHint() {
        if (group == null) {
            return;
        }

        // Only joined members who also hold add permission get the clickable hint; everyone else
        // sees the plain message.
        if (!isJoined() || !hasAddPermission()) {
            //用户未加入小组,或者对普通用户不可见
            emptyText.setText(getString(R.string.topiclist_nothing_message));
            return;
        }
        String defaultTips = getString(R.string.topiclist_nothing);
        String link = getString(R.string.topiclist_nothing_wirte);
        int indexOfLink = defaultTips.indexOf(link);

        SpannableString spannableString = new SpannableString(defaultTips);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Creating a topic is blocked until the user name is complete; the checker decides
                // whether to prompt.
                if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
                    return;
                }
                createTopic(TopicSubListFragment.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0099ff"));
                ds.setUnderlineText(false);
            }
        };
        // The link text must occur inside defaultTips, since indexOf returns -1 otherwise and the
        // span range would start at -1.
        spannableString.setSpan(clickableSpan, indexOfLink, indexOfLink + link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan draws but never receives taps.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * These static helpers let other classes reach this fragment's members and actions through a
     * fragment reference.
     */
    public static void refreshFromFragment(TopicSubListFragment fragment) {
        fragment.loadGroupTopicsById();
    }

    private void showShareConfirmDialog() {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessageText("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        customerDialog.setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshFolders(TopicSubListFragment.this);
            }
        }).setCancelButton(R.string.comment_cancle, null);
        customerDialog.show();

    }

    private void showOrderDialog() {
        TopicOrderPopup orderPopup = new TopicOrderPopup();
        orderPopup.setCurrentOrder(replyOrder.getOrders());

        orderPopup.addItem(new TopicOrderPopup.OrderItemCallback() {

            @Override
            public void onSelect(int position, int id) {
                // Each item stores the order value equal to its item index (0 to 3), then forces a
                // refresh and reload so the list is refetched in that order.
                getReplyOrder(TopicSubListFragment.this).setOrders(0);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_default;
            }
        }).setItemIndex(0).setTextColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new TopicOrderPopup.OrderItemCallback() {

            @Override
            public void onSelect(int position, int id) {
                getReplyOrder(TopicSubListFragment.this).setOrders(1);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_posting_time;
            }
        }).setItemIndex(1).setTextColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new TopicOrderPopup.OrderItemCallback() {

            @Override
            public void onSelect(int position, int id) {
                getReplyOrder(TopicSubListFragment.this).setOrders(2);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_parise;
            }
        }).setItemIndex(2).setTextColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        orderPopup.addItem(new TopicOrderPopup.OrderItemCallback() {

            @Override
            public void onSelect(int position, int id) {
                getReplyOrder(TopicSubListFragment.this).setOrders(3);
                setNeedRefresh(TopicSubListFragment.this, true);
                reloadTopics(TopicSubListFragment.this);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_reply_count;
            }
        }).setItemIndex(3).setTextColor(getResources().getColor(R.color.color_333333)).setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        orderPopup.show(activity, listView);

    }

    // Swaps orders 1 and 3, keeps the others
    private int getToggledOrder() {
        int order = replyOrder.getOrders();
        if (order == 1) {
            order = 3;
        } else if (order == 3) {
            order = 1;
        }
        return order;
    }

    private void openNoticeEditor() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> selGroups = new ArrayList<>();
        selGroups.add(group);
        // The receiver list is fixed to this one group and the editor is told it cannot be
        // changed.
        selPersonInfo.list_group.addAll(selGroups);
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_GROUP);
        // The tag joins "circleId" with the group id, the same form the keyword search in
        // loadTopicsByCircle uses.
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, 36928);
    }

    private boolean hasAddPermission() {
        // Permission counts only when the add flag is exactly 1; a null auth means no permission.
        return operationAuth != null && operationAuth.getAdd() == 1;
    }

    private void openWebAppViewer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The puid and uid are read from the current account each time, so a switched account is
        // reflected.
        String url = String.format(ApiUrls.gotaskSignUrl(), group.getId(), AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getUid(), 17);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void updateListVisibility() {
        // With no topics, mode 1 always shows the empty layout. Other modes show it only when
        // there are no folders either, and then refresh the hint first.
        if (topics.isEmpty()) {
            if (fromType == 1) {
                contentView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                if (folders.isEmpty()) {
                    updateEmptyHint();

                    contentView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    // Folders exist, so the content stays as it was and only the empty layout is
                    // hidden.
                    contentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private void scrollListToTop() {
        if (listView != null) {
            int topVisiblePosition = listView.getFirstVisiblePosition();
            int bottomVisiblePosition = listView.getLastVisiblePosition();
            // Already at the top, so there is nothing to scroll and the button state is left
            // alone.
            if (topVisiblePosition == 0) {
                return;
            }
            // A long smooth scroll is slow, so the list first jumps to row 10 and only animates
            // the last stretch. For example, from rows 40 to 48 it snaps to 10, then glides to 0.
            if (bottomVisiblePosition > 10) {
                listView.setSelection(10);
            }
            // The short delay lets the setSelection jump take effect before the smooth scroll
            // starts from the new position.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListView(TopicSubListFragment.this).smoothScrollToPosition(0);
                }
            }, 20);

            if (scrollTopButton.getVisibility() == View.VISIBLE) {
                scrollTopButton.setVisibility(View.GONE);
            }
        }
    }

    private void onAddClicked() {
        // Checked groups must confirm sharing first; others go straight to the folder source
        // picker.
        if (isGroupChecked(group)) {
            showShareConfirmDialog();
            return;
        }
        openFolderSourcePicker();
    }

    private void openGroupInfoByGroup() {
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65026);
    }

    private Resource createRootResource() {
        Resource rootResurce = new Resource();
        // -1 marks the root folder and is set on both the resource and its folder info so they
        // agree.
        rootResurce.setCfid(-1l);
        rootResurce.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
        rootResurce.setCataid("100000017");
        FolderInfo rootFolderInfo = new FolderInfo();
        rootFolderInfo.setFolderName(getString(R.string.note_root));
        rootFolderInfo.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        rootFolderInfo.setCfid(-1l);
        // The folder info travels as JSON inside the resource content.
        rootResurce.setContent(JsonParser.getInstance().toJson(rootFolderInfo));
        return rootResurce;
    }

    private void openGroupInfoByKey() {
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65026);
    }

    private void loadGroupPraise() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader build a new loader with these args. With a live loader
        // under the same id, initLoader would reuse it and ignore the new URL.
        loaderManager.destroyLoader(65313);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        Bundle args = new Bundle();
        String url = MobileApiUrls.createCircleAnnouncementUrl(puid, group.getId());
        args.putString("apiUrl", url);
        loaderManager.initLoader(65313, args, new ResultLoaderCallback());
    }

    public static void refreshTopicsFromFragment(TopicSubListFragment fragment) {
        fragment.updatePraiseView();
    }

    private void deliverSelection() {
        GroupSelectorHelper.SelectListener listener = GroupSelectorHelper.getInstance().getSelectListener();
        List<Group> currentGroups = new ArrayList<>();
        Group currentGroup = group;
        if (currentGroup != null) {
            currentGroups.add(currentGroup);
            // The current group is added to groupCache only when present, on every delivery.
            groupCache.add(group);
        }
        if (listener != null) {
            // Both selections are resolved before use. Topics are then reversed so the listener
            // receives them in the opposite order to that held here.
            selectedTopics = resolveSelectedTopics(selectedTopics);
            selectedFolders = resolveSelectedFolders(selectedFolders);
            List<Topic> topicList = selectedTopics;
            if (topicList != null && topicList.size() > 0) {
                Collections.reverse(selectedTopics);
            }
            List<Group> otherGroups = groupList;
            // Null, not an empty list, is passed when there are no other groups, so listeners can
            // tell the cases apart.
            if (otherGroups != null && otherGroups.size() > 0) {
                listener.onSelected(groupList, selectedTopics, selectedFolders, currentGroups);
            } else {
                listener.onSelected(null, selectedTopics, selectedFolders, currentGroups);
            }
        }
        // -1 is Activity.RESULT_OK. The host closes even when no listener was registered.
        getActivity().setResult(-1);
        getActivity().finish();
    }

    private HashMap<String, String> buildAccountParams() {
        HashMap<String, String> params = new HashMap<>();
        // uid takes priority and puid is sent only when uid is empty, so exactly one of them is in
        // the map.
        if (StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())) {
            params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            params.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        }
        Group currentGroup = group;
        if (currentGroup != null) {
            // bbsid is preferred and circleId is the fallback, so exactly one group key is sent.
            // Neither is sent when group is null.
            if (!TextUtils.isEmpty(currentGroup.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
        }
        return params;
    }

    /**
     * getRealMetrics needs API 17, which is why the method is marked for JELLY_BEAN_MR1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // The gap between the real and usable heights is taken as the bar height. For example,
        // 2340 real and 2214 usable gives 126, and it never goes negative because equal or smaller
        // real heights return 0.
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        return 0;
    }

    private void openTopicSearch() {
        Intent intent = new Intent(activity, TopicSearchActivity.class);
        Bundle args = new Bundle();
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        // The course extras are added only when class data was passed in; the group and folder
        // arguments are always sent.
        if (courseInfo != null) {
            args.putInt(Codes.EXTRA_SOURCE, Codes.FROM_COURSE_CLASS);
            args.putParcelable("clazzData", courseInfo);
        }
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", currentFolder);
        args.putParcelableArrayList("folderlist", folderList);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65027);
    }

    private void openGroupSourcePicker() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(7);
        sourceData.setGroup(group);
        AttachmentFactory.forward(activity, sourceData);
    }

    private void openFolderSourcePicker() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(47);
        sourceData.setGroup(group);
        sourceData.setTopicFolder(currentFolder);
        AttachmentFactory.forward(activity, sourceData);
    }

    private void loadTopicsByCircle() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroyed before init for the same reason as the praise loader, so each call fetches
        // with fresh args.
        loaderManager.destroyLoader(65314);
        Bundle args = new Bundle();
        String topicSearchWord = "circleId" + group.getId();
        String url = MobileApiUrls.getMyNoticesByKw(activity, "", 10, "", topicSearchWord, 30, 1, 20);
        args.putString("apiUrl", url);
        loaderManager.initLoader(65314, args, new ResultLoaderCallback());
    }

    private void loadUpdateTime() {
        if (currentFolder == null) {
            groupUpdateTime = GroupManager.getInstance(activity).getGroupUpdateTime(activity, AccountManager.getInstance().getCurrentAccount().getUid(), group.getId());
        } else {
            // Inside a folder, the group time comes from the arguments under the key
            // "groupUndateTime", spelled as the sender writes it. The later of that time and the
            // folder's own last update is kept.
            if (arguments != null) {
                groupUpdateTime = arguments.getLong("groupUndateTime");
                long folderTopicLastUpdateTime = TopicManager.getInstance().getFolderLastUpdateTime(activity, "" + currentFolder.getId(), AccountManager.getInstance().getCurrentAccount().getUid());
                if (folderTopicLastUpdateTime > groupUpdateTime) {
                    groupUpdateTime = folderTopicLastUpdateTime;
                }
            }
        }
        // A zero time means nothing was recorded, so the current time is used as the baseline.
        if (groupUpdateTime == 0) {
            groupUpdateTime = System.currentTimeMillis();
        }
    }

    private List<String> buildOperationList() {
        List<String> operationList = new ArrayList<>();
        // Missing auth data yields an empty list, not null.
        if (userAuth == null || userAuth.getGroupAuth() == null) {
            return operationList;
        }
        GroupAuth groupAuth = userAuth.getGroupAuth();

        // The folder option needs either the folder permission or a course class with a non-zero
        // rule, and in both cases the group must pass isDeptGroup.
        if (groupAuth.getAddTopicFolder() == 1 || (courseClassItem != null && courseClassItem.getRule() != 0)) {
            if (isDeptGroup(group)) {
                operationList.add(createFolderLabel);
            }
        }
        if (groupAuth.getBatchOperation() == 1) {
            operationList.add(batchEditLabel);
        }
        // The sort option is always offered, even without group permissions being denied
        // individually.
        operationList.add(sortOption);
        // With no topics, forward is offered only if at least one folder holds items, and it is
        // added at most once.
        if (topics.isEmpty()) {
            for (int i = 0; i < folders.size(); i++) {
                TopicFolder folder = folders.get(i);
                if (folder.getCount() > 0) {
                    operationList.add(forwardLabel);
                    break;
                }
            }
            return operationList;
        }

        operationList.add(forwardLabel);
        return operationList;
    }

    private List<String> collectCreatorPuids() {
        List<String> puids = new ArrayList<>();
        // Each topic contributes one entry, duplicates included, in list order.
        if (topics == null) {
            return puids;
        }
        for (Topic topic : topics) {
            puids.add(topic.getCreate_puid());
        }
        return puids;
    }

    public static void refreshGroupData(TopicSubListFragment fragment) {
        fragment.openBatchEdit();
    }

    public static Bundle getArgs(TopicSubListFragment fragment) {
        return fragment.arguments;
    }

    public static List getPendingTopics(TopicSubListFragment fragment) {
        return fragment.pendingTopics;
    }

    public static List getDisplayedTopics(TopicSubListFragment fragment) {
        return fragment.allTopics2;
    }

    public static Activity getHostActivity(TopicSubListFragment fragment) {
        return fragment.activity;
    }

    public static void invokeReplaceTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.replaceTopicInLists(topic);
    }

    public static void invokeShareTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.shareTopic(topic);
    }

    public static void invokeClearUnread(TopicSubListFragment fragment, Topic topic) {
        fragment.clearUnreadInRecent(topic);
    }

    public static void refreshDisplayedList(TopicSubListFragment fragment) {
        fragment.updateActionViews();
    }

    public static void reloadFolders(TopicSubListFragment fragment) {
        fragment.refreshFolderList();
    }

    public static int getListMode(TopicSubListFragment fragment) {
        return fragment.fromType;
    }

    public static ParcelableQueue getParcelableCache(TopicSubListFragment fragment) {
        return fragment.parcelableCache;
    }

    public static LoaderManager getFragmentLoaderManager(TopicSubListFragment fragment) {
        return fragment.loaderManager;
    }

    public static long getGroupUpdateTime(TopicSubListFragment fragment) {
        return fragment.groupUpdateTime;
    }

    public static GroupPraise getGroupPraise(TopicSubListFragment fragment) {
        return fragment.groupPraise;
    }

    public static TopicFolder getCurrentFolder(TopicSubListFragment fragment) {
        return fragment.currentFolder;
    }

    public static Group getGroup(TopicSubListFragment fragment) {
        return fragment.group;
    }

    public static DataLoader.OnCompleteListener getCompleteListener(TopicSubListFragment fragment) {
        return fragment.loadCompleteListener;
    }

    public static List getSubFolderList(TopicSubListFragment fragment){
        return fragment.selectedFolders;
    }
}
