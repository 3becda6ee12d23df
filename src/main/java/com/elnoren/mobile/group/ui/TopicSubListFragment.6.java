package com.elnoren.mobile.group.ui;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.TopicOffsetData2;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.PullToRefreshListView;
import com.google.common.reflect.TypeToken;

import app.contacts.ContactManager;
import app.chat.message.RedPacketHelper;
import app.choice.BackHandler;
import app.live.player.LiveStatusFetcher;
import app.note.event.TopicDeleteEvent;
import app.base.BaseFragment;
import topic.body.TopicOpenEvent;
import app.group.TopicStateBus;
import app.group.GroupChangeListener;
import contact.repository.CacheManager;
import app.group.select.GroupSelectorHelper;
import app.group.select.TopicManager;
import e.g.u.v0.groupdb.TopInTopicCache;
import e.g.u.v0.groupdb.TopicListCacheDao;
import app.group.event.ChatRefreshEvent;
import app.group.classid.FolderCacheManager;
import app.flower.petal.UserFlowerManager;
import app.attachment.ui.holder.AttachmentTarget;
import app.note.store.NoteBookDao;
import app.cache.queue.LinkedQueue;
import app.cache.queue.ParcelableQueue;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.home.popup.UserAuthManager;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicSubListFragment extends BaseFragment implements BackHandler {

    public static final int REQUEST_CLEAR_TOPIC = 65451;
    public static final int LIST_TYPE_FOLDER = 2;
    public ContactManager dataManager;
    public TopInTopicCache cacheManager;
    public TopicListCacheDao cacheManager2;
    public Activity activity;
    public boolean allLoaded;
    public boolean needRefresh;

    public TopicListFooter footer;
    public PullToRefreshListView listView;
    public TopicSubListAdapter adapter;
    public UserFlowerManager dataLoader;
    public View contentView;
    public View bottomView;
    public RelativeLayout contentLayout;
    public ArrayList<Topic> topics = new ArrayList<>();
    public boolean hasLoaded;
    public View emptyHeaderView;
    public boolean isLoading = false;
    public Button actionButton;
    public List<Topic> visibleTopics = new ArrayList<Topic>();
    public Bundle arguments;
    public Group group;
    public TopicFolder currentFolder;
    public List<String> segWords = new ArrayList<String>();
    public boolean hideRight = false;
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public ParcelableQueue<Parcelable> parcelableCache;

    public LinkedQueue<Group> groupCache;

    public ArrayList<Topic> createdTopics = new ArrayList<>();

    public TopicFolder parentFolder;
    public TopicFolder outerFolder;
    public LoaderManager loaderManager;
    public OperationAuth operationAuth;
    public UserAuth userAuth;
    public int msgId = -1;

    public LiveStatusFetcher attachmentManager;
    public AdapterUpdateListener dataChangeListener = new AdapterUpdateListener();
    public int defaultSort;
    public NoteBookDao fileManager;
    public GroupModel groupModel;
    public CourseGroupClassItem courseClassItem;
    public ChapterDiscuss chapterDiscuss;
    public boolean isAdmin = false;
    public int pageIndex = 0;
    public String lastValue = "";
    public boolean batchEditing;
    public List<Group> groupList = new ArrayList<>();
    public List<Topic> pendingTopics = new ArrayList<>();
    public List<TopicFolder> currentFolders = new ArrayList<>();
    public int fromType;

    public boolean enabled = true;
    public GroupChangeListener groupNotifyListener = new GroupChangeListener() {
        @Override
        public void onGroupChanged(Group group, NotifyFrom from) {
            if (from == NotifyFrom.GROUPINFO) {
                onGroupInfoUpdated(TopicSubListFragment.this, group);
            }
        }
    };
    public List<Topic> fixedTopics = new ArrayList<>();
    public List<TopicFolder> fixedFolders = new ArrayList<>();
    public List<Topic> selectedTopics = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();

    /**
     * Registers every observer and listener this fragment needs; onDetach and onDestroy undo them,
     * so a listener added here needs a matching removal there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        CacheManager.getInstance().registerObserver(groupNotifyListener);
        TopicStateBus.getInstance().registerObserver(topicChangeObserver);
        dataManager = ContactManager.getInstance(activity);
        fileManager = NoteBookDao.getInstance(activity);
        cacheManager = TopInTopicCache.getInstance(activity);
        cacheManager2 = TopicListCacheDao.getInstance(activity);
        attachmentManager = new LiveStatusFetcher(activity, dataChangeListener);
        TopicManager.getInstance().addFolderListener(folderImageListener);
        FolderCacheManager.getInstance().addListener(folderListener);
        FolderCacheManager.getInstance().addListener(folderUpdateListener);
        // Offsets start as 72 and 25 with offsetting turned off.
        offsetTop = 72;
        offsetBottom = 25;
        offsetEnabled = false;
        parcelableCache = ParcelableQueue.getShared();
        groupCache = LinkedQueue.getShared();
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
            // Only the inner fragment is popped, so false tells the caller the back press was not
            // fully consumed here; the activity keeps running.
            return false;
        } else {
            // Reached when no child fragment is on the back stack, so leaving this screen means
            // finishing the host activity with a result.
            final Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("needFulsh", createdTopics);
            bundle.putParcelable("createfolder", parentFolder);
            bundle.putParcelableArrayList("folderList", folderList);
            bundle.putParcelable("readFolder", currentFolder);
            if (batchEditing) {
                // Fixed topics are merged first, then pending ones; contains() relies on Topic
                // equality, so two copies with the same id but unequal objects would both be kept.
                if (fixedTopics != null && fixedTopics.size() > 0) {
                    for (int i = 0; i < fixedTopics.size(); i++) {
                        if (!selectedTopics.contains(fixedTopics.get(i))) {
                            selectedTopics.add(fixedTopics.get(i));
                        }
                    }
                }
                if (fixedFolders != null && fixedFolders.size() > 0) {
                    for (int i = 0; i < fixedFolders.size(); i++) {
                        if (!selectedFolders.contains(fixedFolders.get(i))) {
                            selectedFolders.add(fixedFolders.get(i));
                        }
                    }
                }
                if (pendingTopics != null && pendingTopics.size() > 0) {
                    for (int i = 0; i < pendingTopics.size(); i++) {
                        if (!selectedTopics.contains(pendingTopics.get(i))) {
                            selectedTopics.add(pendingTopics.get(i));
                        }
                    }
                }
                if (currentFolders != null && currentFolders.size() > 0) {
                    for (int i = 0; i < currentFolders.size(); i++) {
                        if (!selectedFolders.contains(currentFolders.get(i))) {
                            selectedFolders.add(currentFolders.get(i));
                        }
                    }
                }
                // Returned only in choice mode: the selection sent back is the union of the
                // caller's fixed items and the items passed in as current, each added once by
                // equals so repeated back presses do not duplicate entries.
                bundle.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) selectedTopics);
                bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) selectedFolders);
                data.putExtras(bundle);
                // Result code 1 marks a choice-mode return carrying the selection lists; 5 marks a
                // plain return carrying only created topics and folder state.
                getActivity().setResult(1, data);
            } else {
                data.putExtras(bundle);
                getActivity().setResult(5, data);
            }
            getActivity().finish();
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An expired login ends the screen before any argument is read, so no view is built for a
        // user who must sign in again.
        if (AccountManager.getInstance().isLoginInvalid()) {
            AccountManager.getInstance().relogin();
            getActivity().finish();
            return null;
        }
        arguments = getArguments();
        // Every later read goes through the arguments bundle, so without it the screen cannot show
        // anything and closes.
        if (arguments == null) {
            getActivity().finish();
            return null;
        }
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);
        // Admin status comes only from the current account role; role 1 is treated as admin and
        // any other role, or no account, leaves it false.
        if (isAdded()) {
            OperationAuth user = UserAuthManager.getInstance().getCurrentAuth();
            if (user != null && user.getRole() == 1) {
                isAdmin = true;
            }
        }
        // The group may arrive under either key; "group" wins when both are present.
        group = arguments.getParcelable("group");
        if (group == null) {
            group = arguments.getParcelable("groupInfo");
        }
        hideRight = arguments.getBoolean("hideRight", false);
        // A newly created group starts marked as fully loaded.
        allLoaded = arguments.getBoolean("newCreate");
        currentFolder = arguments.getParcelable("folder");
        batchEditing = arguments.getBoolean("group_choiceModel", false);
        // Choice mode carries extra lists from the caller; each missing list is replaced by an
        // empty one so later loops and the back-press merge never meet null.
        if (batchEditing) {
            groupList = arguments.getParcelableArrayList("fixedGroupList");
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            List<Topic> list6 = arguments.getParcelableArrayList("selectTopicList");
            List<TopicFolder> list7 = arguments.getParcelableArrayList("selectTopicFolderList");
            if (list6 != null && list6.size() > 0) {
                fixedTopics.clear();
                fixedTopics.addAll(list6);
                for (int i = 0; i < fixedTopics.size(); i++) {
                    long id = fixedTopics.get(i).getId();
                    for (int j = 0; j < selectedTopics.size(); j++) {
                        if (selectedTopics.get(i).getId() != id) {
                            selectedTopics.add(fixedTopics.get(i));
                        }
                    }
                }
            }
            if (list7 != null && list7.size() > 0) {
                fixedFolders.clear();
                fixedFolders.addAll(list7);
                for (int i = 0; i < fixedFolders.size(); i++) {
                    int id = fixedFolders.get(i).getId();
                    for (int j = 0; j < selectedFolders.size(); j++) {
                        if (selectedFolders.get(j).getId() != id) {
                            selectedFolders.add(fixedFolders.get(i));
                        }
                    }
                }
            }
            // These lists are stored as given and come back out through the back-press result, so
            // items the caller passed in stay selected.
            pendingTopics = arguments.getParcelableArrayList("currentTopicList");
            currentFolders = arguments.getParcelableArrayList("currentFolderList");
            if (pendingTopics == null) {
                pendingTopics = new ArrayList<>();
            }
            if (currentFolders == null) {
                currentFolders = new ArrayList<>();
            }
            List<Topic> fixedTopicsSubList = arguments.getParcelableArrayList("subListFixedTopicList");
            List<TopicFolder> fixedFolderSubList = arguments.getParcelableArrayList("subListFixedFolderList");
            // Fixed items from a sub list are appended after the caller's fixed items, without
            // removing duplicates.
            if (fixedTopicsSubList != null && fixedTopicsSubList.size() > 0) {
                fixedTopics.addAll(fixedTopicsSubList);
            }
            if (fixedFolderSubList != null && fixedFolderSubList.size() > 0) {
                fixedFolders.addAll(fixedFolderSubList);
            }
        }
        courseClassItem = arguments.getParcelable("courseGroupClassInfo");
        chapterDiscuss = arguments.getParcelable("chapterDiscuss");
        // The folder list and default sort are only taken when this screen shows a folder;
        // defaultSort is the folder's count.
        if (currentFolder != null) {
            ArrayList<TopicFolder> arrayList = arguments.getParcelableArrayList("folderlist");
            if (arrayList != null) {
                folderList.clear();
                folderList.addAll(arrayList);
            }
            defaultSort = currentFolder.getCount();
        }
        fromType = arguments.getInt("from", 0);
        msgId = arguments.getInt("msgId");
        outerFolder = arguments.getParcelable("parentFolder");
        // From type 5 builds a bare group from resource arguments, replacing any group read above;
        // a missing resource entry becomes an empty string so setSinfo never gets null.
        if (fromType == 5) {
            group = new Group();
            group.setId(arguments.getString("groupInfo4Res"));
            int restype = arguments.getInt("resourceType", 0);
            group.setStype(restype);
            String str = arguments.getString("resourceEntry");
            if (str == null) {
                str = "";
            }
            group.setSinfo(str);
        }
        // Without a group nothing can be loaded, so the user sees a short notice and the screen
        // backs out.
        if (group == null) {
            Toast.makeText(activity, "未获取到参数", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        // Later auth checks read the group's GroupAuth, so a default one is attached when none was
        // sent.
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }

        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_list, container, false);

        // The search bar is inflated separately and starts hidden; it only becomes visible through
        // later view updates.
        emptyHeaderView = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal_parent, null);
        contentView = emptyHeaderView.findViewById(com.elnoren.mobile.R.id.searchBar);
        contentView.setOnClickListener(new ActionClickListener());
        contentView.setVisibility(View.GONE);

        initView(rootView);
        loadLabels();

        return rootView;
    }

    @Subscribe
    public void onDeleteTopic(TopicDeleteEvent event) {
        removeTopic(event.getTopic());
    }

    /**
     * Folder listeners are dropped here, while group and topic observers are dropped in onDetach,
     * matching where each pair is registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        attachmentManager.destroy();
        EventBus.getDefault().unregister(this);
        // Selector callbacks are cleared only outside choice mode, so in choice mode they remain
        // for the caller.
        if (!batchEditing) {
            GroupSelectorHelper.getInstance().clearCallbacks();
        }
        FolderCacheManager.getInstance().removeListener(folderListener);
        FolderCacheManager.getInstance().removeListener(folderUpdateListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CacheManager.getInstance().unregisterObserver(groupNotifyListener);
        TopicStateBus.getInstance().unregisterObserver(topicChangeObserver);
        TopicManager.getInstance().removeFolderListener(folderImageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        attachmentManager.pause();
    }

    @Subscribe
    public void onRefreshData(ChatRefreshEvent event) {
        // Events can arrive after the screen starts closing, when the list and adapter may no
        // longer be usable.
        if (isFinishing()) {
            return;
        }
        // "all" reloads the whole list; "topic_and_folder" is ignored here.
        if (event.getAction().equals("all")) {
            listView.refresh();
        } else if (!event.getAction().equals("topic_and_folder") && visibleTopics != null && !visibleTopics.isEmpty()) {
            // Otherwise the action carries the aid of an active topic's mission that is now read
            for (Topic topic : visibleTopics) {
                if (topic.isActiveTopic()) {
                    // Only the first attachment of an active topic is checked for its mission aid.
                    Attachment att = topic.getAttachment().get(0);
                    if (att != null) {
                        AttMission attachMis = att.getAtt_mission();
                        if (attachMis != null && !StringUtils3.isEmpty((attachMis.getAid()))) {
                            if (attachMis.getAid().equals(event.getAction())) {
                                // Marks the matching topic read; the adapter refresh is posted to
                                // the UI thread because the event may be delivered on another
                                // thread. Only the first match is updated.
                                topic.setAlreadlyRead(0);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                                    }
                                });
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A flag set while loading pops a child fragment left on the back stack when the user comes
     * back, then clears itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLoading) {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                fm.popBackStack();
            }
            isLoading = false;
        }
        attachmentManager.resume();
    }

    @Subscribe
    public void onTopicOpend(TopicOpenEvent event) {
        boolean isRefresh = event.isRefresh();
        Topic topic = event.getTopic();
        // A refresh event reloads chat info for the topic; otherwise the topic object is swapped
        // into the shown lists as it is.
        if (isRefresh) {
            loadGroupChatInfo(topic.getId() + "", topic.getUuid() + "");
        } else {
            replaceTopicInLists(topic);
        }
    }

    @Subscribe
    public void openRedPacket(AttachmentTarget event) {
        // Red packets open only for events raised from this fragment's own activity, so other
        // screens' events are ignored.
        if (event.getContext() == activity) {
            RedPacketHelper.openRedPacket(activity, event.getName());
        }
    }

    /**
     * Parses one page of topic data and updates lists, footer, read times and the group's
     * counters. A null parse result leaves everything untouched.
     */
    private void applyTopicData(String fetchResult) {
        bottomView.setVisibility(View.GONE);

        Result<TopicOffsetData2> result = JsonParser.getInstance().fromJson(fetchResult, new TypeToken<Result<TopicOffsetData2>>() {
        }.getType());
        if (result == null) {
            return;
        }
        TopicOffsetData2 data = result.getData();
        List<String> segWords2 = data.getSegWords();
        segWords.clear();
        if (segWords2 != null) {
            segWords.addAll(segWords2);
        }
        // Operation and user auth are replaced on every page, so the newest response decides what
        // actions are allowed.
        operationAuth = data.getUserAuth().getOperationAuth();
        userAuth = data.getUserAuth();
        List<Topic> list1 = data.getList();
        int count = data.getAllCount();
        group.setTopic_Count(count);
        int pages = data.getLastPage();
        // Append when paging on from a last value, otherwise replace the list
        if (!needRefresh && !StringUtils3.isEmpty(lastValue)) {
            if (list1 != null) {
                topics.addAll(list1);
            }
        } else {
            if (topics != null && topics.size() > 0) {
                topics.clear();
            }
            if (list1 != null) {
                topics.addAll(list1);
            }
        }
        // The next page request continues from this value, so it must be stored after the merge
        // above.
        lastValue = data.getLastValue();

        List<TopicFolder> list2 = data.getFolder_list();
        // From type 1 fills the folder list returned on back press; other types fill the shown
        // folder list. Each is replaced, not appended.
        if (fromType == 1) {
            if (folderList != null && folderList.size() > 0) {
                folderList.clear();
            }

            if (list2 != null) {
                folderList.addAll(list2);
            }
        } else {
            if (folders != null && folders.size() > 0) {
                folders.clear();
            }
            if (list2 != null) {
                folders.addAll(list2);
            }
        }

        // A last page of 1 means nothing more to load: the footer is disabled on an empty list or
        // shows "no more data".
        if (pages == 1) {
            if (topics.isEmpty()) {
                footer.setLoadEnable(false);
            } else {
                footer.setLoadEnable(true);
                footer.showNoMoreData();
            }
        } else {
            if (list1.isEmpty()) {
                footer.showEmptyPage();
            } else {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            }
        }
        adapter.notifyDataSetChanged();
        long nowTime = System.currentTimeMillis();
        contentLayout.setVisibility(View.VISIBLE);
        // Read time is saved per group at top level, or per folder when a folder is open, so
        // unread marks clear in the right place.
        if (currentFolder == null) {
            GroupManager.getInstance(activity).saveReadTime(activity, group.getId(), nowTime);
        } else {
            TopicManager.getInstance().saveFolderUnread(activity, currentFolder.getId() + "", group.getId(), "uid", nowTime);
        }
        GroupManager.getInstance(getActivity()).notifyGroupRead(group.getId());
        removeAttachments(list1);
        initDataLoader();
        updateListVisibility();
        updateActionViews();
        // The group's update time only moves forward from a positive server value, and never for
        // from type 1.
        if (data.getUpdate_time() > 0 && fromType != 1) {
            group.setLastUpdateTime(data.getUpdate_time());
        }
    }

    /**
     * Returns null until the flower loader exists, so callers must accept a missing result.
     */
    private UserFlower getUserFlower(String puid) {
        if (dataLoader == null) {
            return null;
        }
        return dataLoader.findByPuid(puid);
    }

    /**
     * The chat screen gets this fragment's own arguments bundle, which now also keeps the group
     * name.
     */
    private void openChat(String groupName) {
        Intent intent = new Intent(activity, ChattingActivity.class);
        arguments.putString("imGroupName", groupName);
        intent.putExtras(arguments);
        activity.startActivity(intent);
    }

    /**
     * Refreshes the list whenever live status data changes.
     */
    public class AdapterUpdateListener implements LiveStatusFetcher.UpdateObserver {

        @Override
        public void onUpdate() {
            getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
        }

    }

    /**
     * Only MSG_REFRESH redraws the list; any other message is ignored.
     */
    public class RefreshHandler extends Handler {

        public static final int MSG_REFRESH = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
