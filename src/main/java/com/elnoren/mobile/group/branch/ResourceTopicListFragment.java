/*
 * Shows one group's page: it loads the group's details through GroupModel, or from the local topic
 * cache when offline, then builds a ViewPager of tabs with a MagicIndicator title bar and fills
 * the header, cover and toolbar buttons. The main path is onCreateView reading the arguments into
 * group, then loadGroupInfo, groupInfoObserver, onGroupLoaded, initTabsIfIdle and showContent,
 * which calls bindGroupHeader. The tab set, the menu entries and the two right-hand buttons all
 * depend on the shared group, its GroupAuth, and the tab titles kept in topicTabName,
 * materialTabName and communities; the current tab is always identified by looking up its title in
 * TopicPagerAdapter. Screens opened from the menu or the add button report back through
 * onActivityResult, keyed by request code, and older requests run through LoaderManager with
 * ResultLoaderCallbacks. Listeners registered in onAttach are removed in onDestroy, and initViews
 * must run before loadGroupInfo because the observer writes to the views.
 */
package com.elnoren.mobile.group.branch;

import com.alibaba.android.arouter.launcher.ARouter;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LearningCommMenu;
import com.elnoren.mobile.group.LearningCommunity;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.BatchEditTagFolderActivity;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupMissionActivity;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.widget.BoldPagerTitleView;
import com.elnoren.mobile.group.widget.TopicLinePagerIndicator;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.webkit.WebLink;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.widget.DispatchViewPager;
import com.fanzhou.widget.PullToRefreshBaseView;
import com.umeng.analytics.MobclickAgent;

import app.base.ResourceUtils;
import app.core.util.KeyboardUtils;
import app.network.Resource2;
import app.net.http2.DisplayUtils;
import app.speech.ScreenUtils;
import app.course.data.WebLauncher;
import app.main.course.net.api.CourseApi;
import app.misavio.settings.ApiUrls;
import app.user.profile.BindPhoneHelper;
import app.user.profile.UserNameChecker;
import app.iclass.sync.TempDataCache;
import app.video.upload.ConversationManager;
import app.video.upload.GroupChatCache;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.cloud.upload.DalneTiaUtils;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.peltemex.PelteMexPopup;
import contact.repository.CacheManager;
import app.group.GroupJoinEvent;
import app.main.mobile.group.TopicSender;
import app.group.ViewPagerScroller;
import app.group.select.GroupNavigator;
import app.group.select.ResourceForwarder;
import app.main.mobile.group.data.TopicDataManager;
import app.group.select.TopicManager;
import e.g.u.v0.groupdb.TopicListCacheDao;
import app.group.event.ChatRefreshEvent;
import shared.core.app.call.event.CallingStatusEvent;
import e.g.u.v0.topicutil.TopicReplyMenu;
import app.main.mobile.group.page.BaseFragment;
import topic.body.GroupJoiner;
import topic.body.GroupResourceFragment;
import topic.body.JoinGroupPopup;
import app.main.mobile.group.popup.ClassPickerPopup;
import app.main.mobile.group.popup.SortPopup;
import app.log.Logger;
import app.media.VideoAttachmentHelper;
import app.registry.ServiceRegistry;
import app.forward.AttachmentFactory;
import app.bridge.impl.CourseNavigator;
import app.zendalin.hook.WebHookManager;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;
import app.async.TaskCallback;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组讨论列表页、通过getArguments获取传递的数据
 * group，新建列表ViewModel模式
 */
public class ResourceTopicListFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBaseView.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Loader ids used with getLoaderManager. Both loaderCompleteListener and ResultLoaderCallbacks
     * switch on them to pick the parser and the handler, so each id must stay unique within this
     * fragment's LoaderManager.
     */
    public static final int CHAT_GROUP_LOADER_ID = 12180;        // 创建班级群聊
    public static final int UPLOAD_COVER_LOADER_ID = 12181;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They must stay
     * distinct from one another and from the literal codes 65298 and 65026 that onActivityResult
     * also tests.
     */
    public static final int REQUEST_CREATE_FOLDER = 13809;          // 创建文件夹
    public static final int REQUEST_CREATE_CHAT = 13810;            // 创建群聊

    public static final int REQUEST_CREATE_NOTICE = 36928;       // 创建通知
    public static final int REQUEST_CLASS_PICK = 36929;

    public static final int REQUEST_CODE_62247 = 62247;
    /**
     * Request code of the album opened from the cover long-press menu. Its result becomes the new
     * cover through onCoverSelected.
     */
    public static final int REQUEST_CODE_62244 = 62244;
    /**
     * Passed to CourseNavigator.openWebHelp from the add-options handler.
     */
    public static final int REQUEST_PC_FILE = 62245;       // PC文件
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_1 = 1;
    /**
     * Bundle key for the picker's selection limit. Both pickers set it to 1, which is why
     * onActivityResult reads only the first selected item.
     */
    public static final String IMG_MAX_SIZE_KEY = "imgMaxSize";

    /**
     * Album pick for an upload. The chosen file is sent on to TopicUploadActivity.
     */
    public static final int REQUEST_PICK_IMAGE = 62242;
    /**
     * Request code of TopicUploadActivity. A successful result reloads the web page of the current
     * type-1 community tab.
     */
    public static final int REQUEST_UPLOAD_FILES = 20633;
    /**
     * Camera opened by recordVideo. Only a result whose opt mode is 2 is uploaded.
     */
    public static final int REQUEST_CAPTURE_VIDEO = 62241;      //录制视频
    /**
     * Menu labels are static and mutable. loadMenuLabels overwrites most of them with localized
     * strings each time a view is created, so all instances share the values last written.
     * onMenuItemClick matches a clicked entry by string equality against these fields, so a
     * label's text is also the key of its action. Labels that loadMenuLabels does not touch keep
     * the literals written here.
     */
    public static String groupInfoLabel = "小组详情";
    public static String oneKeyChatLabel = "一键群聊";
    public static String sendNoticeLabel = "发通知";
    public static String signInLabel = "发签到";
    public static String groupSettingLabel = "小组设置";
    public static String memberManageLabel = "小组管理";
    public static String topicManageLabel = "话题管理";
    public static String createFolderLabel = "建文件夹";
    public static String batchEditLabel = "批量编辑";
    public static String forwardLabel = "转发小组";
    public static String resourceManageLabel = "资料管理";
    public static String activityManageLabel = "活动管理";
    public static String groupChatLabel = "小组群聊";
    public static String sendChatLabel = "发群聊";
    public static String groupStatsLabel = "小组统计";
    public static String statsLabel = "统计";
    public static String topicSortLabel = "话题排序";


    /**
     * Ids of the group-info, tab-resource and join loaders. GROUP_INFO and TAB_RESOURCE are parsed
     * in loaderCompleteListener and handled in onLoadFinished; JOIN_GROUP is handed to
     * GroupJoiner.
     */
    public static final int GROUP_INFO_LOADER_ID = 12177;
    public static final int TAB_RESOURCE_LOADER_ID = 12178;
    public static final int JOIN_GROUP_LOADER_ID = 12179;

    /**
     * Shared executor. uploadVideo builds its attachment here, off the main thread, then posts the
     * result back through refreshHandler.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    // UI
    public View toolbarView;
    public AppBarLayout appBarLayout;
    public CoordinatorLayout coordinatorLayout;
    public View parentView;
    public PullToRefreshBaseView pullRefreshView;
    public TextView titleView;
    public Button rightButton;
    public Button rightButton2;
    public View searchBarView;
    public GroupAvatar groupAvatar;
    public TextView groupNameView;
    public TextView memberCountView;
    public TextView topicCountView;
    public ImageView coverImageView;
    public View tabDividerView;
    public MagicIndicator tabIndicator;
    public CommonNavigator commonNavigator;
    /**
     * Swiping is turned off in initViews, so pages change only through a title click or
     * setCurrentItem.
     */
    public DispatchViewPager resourcePager;
    public View loadingView;
    public View reloadView;
    /**
     * Created once in initTabs and then reused. Each rebuild clears and refills its tab lists
     * instead of replacing the adapter.
     */
    public TopicPagerAdapter pagerAdapter;
    /**
     * Stays null until initTabs adds a topic tab. Most callers check for null first; openBatchEdit
     * does not.
     */
    public TopicRootListFragment topicListFragment;
    /**
     * The materials tab fragment. It is null unless initTabs created a materials tab.
     */
    public GroupResourceFragment resourceFragment;
    /**
     * Overwritten by each createWebFragment call, so it holds the last web fragment created.
     */
    public WebAppViewerFragment webFragment;
    public CommonNavigatorAdapter titleNavigatorAdapter;//顶部滑动栏
    public ClassPickerPopup<CourseGroupClassItem> classPickerDialog;//班级列表pop

    public View chatHeadView;//班级群聊信息
    public TextView recentMessageView;
    public TextView chatTimeView;

    // Data
    public String groupId;
    public String bbsId;
    public String groupName;
    /**
     * When non-empty, a successful join posts a GroupJoinEvent carrying this id.
     */
    public String validateMsgId;
    public Group group;

    public CourseGroupInfo courseGroupInfo;
    public CourseGroupClassItem selectedClassItem;
    /**
     * When 1, loadGroupInfo adds it to the request parameters as "sourceType".
     */
    public int webSourceType;
    public ChapterDiscuss chapterDiscuss;
    public EditorData editorData;
    /**
     * App bar offset that saveAppBarOffset records at the end of showCover. scrollCurrentToTop
     * writes it back into the AppBarLayout behavior.
     */
    public int toolbarOffset;
    /**
     * Set by onRefresh and cleared once group data has arrived. loadGroupInfo hides the spinner
     * while it is true, and initTabs passes it to the topic fragment as KEY_LOAD_STATE. Because
     * initTabsIfIdle returns early while it is set, a pull-to-refresh refreshes the data without
     * rebuilding the tabs. Only loads that are not refreshes rebuild them.
     */
    public boolean isRefreshing = false;
    public GroupModel groupModel;
    public TopicListCacheDao topicCache;
    /**
     * Current sort choice. showSortPopup highlights it and each sort item changes it, and showMenu
     * hands it to TopicReplyMenu.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    /**
     * Titles under which the topic and materials tabs were added. Tabs are found with
     * indexOfTab(title), so these must equal the strings passed to appendTab. While empty, or when
     * no tab carries the title, indexOfTab returns -1, which never equals the current item.
     */
    public String topicTabName = "";
    public String materialTabName = "";
    public List<CourseGroupClassItem> classItems;
    /**
     * Delivered by the topic fragment through userAuthListener. canAddTopic reads only this field,
     * so the new-topic icon stays hidden until it arrives.
     */
    public UserAuth userAuth;
    /**
     * Filled only for extendType 1 groups while initTabs walks the community list. menus1 and
     * menus2 take the menu of type-1 and type-2 communities, and menus3 takes that of any type
     * other than 1, 2, 4 and 5. When several communities share a type, the last one wins.
     */
    public List<LearningCommunity> communities;
    public List<LearningCommMenu> menus1;
    public List<LearningCommMenu> menus2;
    public List<LearningCommMenu> menus3;
    /**
     * Forwards every pager event to tabIndicator by hand, because the navigator is not bound to
     * the pager in any other way. It then refreshes the title buttons, which depend on the current
     * tab, and sets pull-to-refresh.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {//tablayout回显选中的tab
        @Override
        public void onPageScrollStateChanged(int state) {
            tabIndicator.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tabIndicator.onPageSelected(position);
            // When no tab has the chat-room title, indexOfTab returns -1, so every page change
            // expands the app bar and hides the keyboard.
            if (position != pagerAdapter.indexOfTab(getString(R.string.topiclist_item_chat_room))) {
                appBarLayout.setExpanded(true);
                hideKeyboard();
            }
            updateTitleButtons();
            // Pull-to-refresh is decided by position, not by title. Positions 0 and 2 allow it and
            // every other position blocks it; position 1, for example, turns it off. This only
            // matches the intended tabs as long as initTabs keeps its tab order.
            if (position != 0) {
                if (position == 2) {
                    pullRefreshView.setPullToRefreshEnabled(true);
                } else {
                    pullRefreshView.setPullToRefreshEnabled(false);
                }
            } else {
                pullRefreshView.setPullToRefreshEnabled(true);
            }
        }
    };
    /**
     * 小组信息观察者
     */
    public Observer<Resource2<TData<Group>>> groupInfoObserver = new Observer<Resource2<TData<Group>>>() {
        // Three outcomes. A success with result 1 applies the group. A success with another result
        // shows the server's message plus a retry view. An error shows the network message. Any
        // other state only hides the spinner. The first two also finish the pull-to-refresh
        // animation.
        @Override
        public void onChanged(@Nullable Resource2<TData<Group>> resource) {
            if (resource.isSuccess()) { //数据加载成功
                if (resource.data != null) {
                    if (resource.data.getResult() == 1) {
                        String topicStr = "";
                        // An empty message is enough here, because onGroupLoaded reads msg only
                        // when it is replaying the offline cache.
                        onGroupLoaded(topicStr, resource, false);
                        pullRefreshView.refreshComplete();
                    } else {
                        reloadView.setVisibility(View.VISIBLE);
                        // Retry calls loadGroupInfo again, which hides this view and clears the
                        // listener before sending the request.
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadGroupInfo();
                            }
                        });
                        loadingView.setVisibility(View.GONE);
                        isRefreshing = false;
                        pullRefreshView.refreshComplete();
                        ToastUtils2.showError(getActivity(), resource.data.getErrorMsg());

                    }
                }
            } else if (resource.isError()) { //数据加载失败
                loadingView.setVisibility(View.GONE);
                isRefreshing = false;
                pullRefreshView.refreshComplete();
                ToastUtils2.showError(getActivity(), getString(R.string.error_network));
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Runs on the loader's background thread and turns the raw Result into typed data before
     * onLoadFinished runs. Group info and tab resources are parsed into objects that handlers
     * later read through getData(). The chat-group and cover-upload loaders parse only the status,
     * so their handlers read getRawData() themselves.
     */
    public DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result args) {
            switch (id) {
                case GROUP_INFO_LOADER_ID:          // 小组详情
                    DataParser.parseObject(context, args, Group.class);
                    break;
                case TAB_RESOURCE_LOADER_ID:        // Tab资料
                    DataParser.parseObject(context, args, TabResource.class);
                    break;
                case CHAT_GROUP_LOADER_ID:      // 创建群聊信息
                    DataParser.parseResultStatus(context, args);
                    break;
                case UPLOAD_COVER_LOADER_ID:   // 上传小组封面图片
                    DataParser.parseResultStatus(context, args);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Used only to post runnables back to the thread whose looper it took at construction. It
     * holds the fragment through a WeakReference.
     */
    public RefreshHandler refreshHandler = new RefreshHandler(this);
    /**
     * Ignored once the host is finishing. Otherwise it stores the topic fragment's permissions and
     * recomputes both title buttons, since the new-topic icon depends on them.
     */
    public TopicRootListFragment.UserAuthListener userAuthListener = new TopicRootListFragment.UserAuthListener() {

        @Override
        public void onUserAuthChanged(UserAuth auth) {
            if (isFinishing())
                return;
            ResourceTopicListFragment.this.userAuth = auth;
            updateTitleButtons();
        }
    };
    /**
     * Puts the down arrow back after the class picker closes. showClassPicker sets the up arrow
     * when it opens the picker.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setTitleArrow(R.drawable.blue_ic_down);
        }
    };

    /**
     * Choosing a class changes the title, closes the picker, and passes the class to the topic
     * list fragment, if one exists.
     */
    public ClassPickerPopup.OnItemSelectedListener<CourseGroupClassItem> classPickerListener =
            new ClassPickerPopup.OnItemSelectedListener<CourseGroupClassItem>() {
                @Override
                public void onItemSelected(CourseGroupClassItem item) {
                    selectedClassItem = item;
                    updateTitle();
                    if (classPickerDialog != null) {
                        classPickerDialog.dismiss();
                    }
                    if (topicListFragment != null) {
                        topicListFragment.setClassItem(item);
                    }
                }

            };
    /**
     * Callbacks of the ResourceForwarder created in bindGroupHeader. The finish and success paths
     * cast the current page to GroupResourceFragment and reload its resources, so they require the
     * materials tab to be the current page. Only the success and failure paths hide the spinner.
     */
    public ResourceForwarder.ForwardCallback uploadListener = new ResourceForwarder.ForwardCallback() {
        @Override
        public void onForwardStart() {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onForwardFinish() {
            if (isFinishing()) {
                return;
            }
            if (pagerAdapter != null) {
                GroupResourceFragment tabFragment = (GroupResourceFragment) pagerAdapter.getItem(resourcePager.getCurrentItem());
                tabFragment.loadResources();
            }
        }

        @Override
        public void onForwardSucceeded(Resource resource, List<Resource> obj_folders) {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (pagerAdapter != null) {
                GroupResourceFragment tabFragment = (GroupResourceFragment) pagerAdapter.getItem(resourcePager.getCurrentItem());
                tabFragment.loadResources();
            }
        }

        @Override
        public void onForwardFailed(Resource resource, String errorMsg) {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            ToastUtils2.showMessage(attachedActivity, errorMsg);
        }
    };
    /**
     * When the group shows its topic list to everyone (showTopicList 1), the content stays visible
     * despite the error. Otherwise the content is hidden, and an error whose code is -2 leads to
     * promptJoin with the server's message.
     */
    public TopicRootListFragment.GroupErrorListener topicErrorListener = new TopicRootListFragment.GroupErrorListener() {
        @Override
        public void onGroupError(GroupErrorData groupModel) {
            if (ResourceTopicListFragment.this.group != null && ResourceTopicListFragment.this.group.getShowTopicList() == 1) {
                showContent(true);
            } else {
                showContent(false);
                if (groupModel != null && groupModel.getMsg().getErrorCode() == -2) {
                    promptJoin(groupModel.getErrorMsg());
                }
            }
        }
    };
    public TopicDataManager.DataListener topicDataListener = new TopicDataManager.DataListener() {
        @Override
        public void onGroupsLoaded(List<Group> listTopic) {
            if (!listTopic.isEmpty()) {
                Group topic = listTopic.get(0);
                if (topic.getIsFolder() == 1) {
                    topic.getId();
                }
            }
        }

        @Override
        public void onDataLoaded(List<Group> folders, List<Topic> topics,
                                 List<TopicFolder> topicFolders, List<Group> coopFolderList) {
            if (folders != null && folders.size() > 0) {
                Group topic = folders.get(0);
                if (topic.getIsFolder() == 1) {
                    topic.getId();
                }
            }
        }


    };
    /**
     * Reacts only to changes for this fragment's group id. It stores the new showPic flag and
     * redraws the cover.
     */
    public TopicManager.FolderUnreadListener showPicListener = new TopicManager.FolderUnreadListener() {
        @Override
        public void onFolderUnreadChanged(String changedGroupId, int showPic) {
            if (isFinishing()) {
                return;
            }
            if (StringUtils3.equals(changedGroupId, group.getId())) {
                group.setShowPic(showPic);
                showCover();
            }
        }
    };

    /**
     * True only when the group's dept id equals 10000. The topic menu uses it to drop the member
     * or info entry and to allow the folder and statistics entries.
     */
    public boolean isDeptGroup() {
        return group.getDeptId() == 10000;
    }

    /**
     * Rebuilds every tab from the current group. Extended groups (extendType 1) get one tab per
     * community, in server order; other groups get a topic tab, plus a materials tab when
     * hasMaterialTab allows it. Afterwards it rebinds the pager and the title navigator, sets the
     * indicator's visibility, and returns to the previously open page if it still exists.
     */
    public void initTabs() {
        if (pagerAdapter == null) {
            pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        }

        // Read before clearing, so the page the user had open can be restored at the end if it
        // still exists.
        int tabIndex = resourcePager.getCurrentItem();

        pagerAdapter.clearTabs();
        // Drops the old page views before the adapter is attached again with the new tab lists.
        resourcePager.removeAllViews();
        // One bundle is shared by every TopicRootListFragment created in this pass. It copies all
        // of the fragment's arguments and adds the current group, class item, chapter discussion
        // and refresh flag.
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
        bundle.putBoolean(TopicRootListFragment.KEY_LOAD_STATE, isRefreshing);
        // Example: communities [type 1 "A", type 4 "B", type 5 "C"] give a web tab A, a topic tab
        // B and a materials tab C, and set topicTabName to "B" and materialTabName to "C".
        if (group != null) {
            if (group.getExtendType() == 1) {
                communities = group.getExtendItem();
                if (communities != null && !communities.isEmpty()) {
                    for (LearningCommunity community : communities) {
                        int type = community.getType();
                        String tempUrl = community.getUrl();
                        String tempName = community.getName();
                        // A web fragment is created for every community, including types 4 and 5,
                        // where it is not added as a tab. Each call also overwrites the
                        // webFragment field.
                        Fragment fragment = createWebFragment(tempUrl, "");
                        if (type == 1) {
                            menus1 = community.getMenu();
                            pagerAdapter.appendTab(fragment, tempName);
                        } else if (type == 2) {
                            menus2 = community.getMenu();
                            pagerAdapter.appendTab(fragment, tempName);
                        } else if (type == 4) {
                            topicTabName = tempName;
                            topicListFragment = TopicRootListFragment.newInstance(bundle);
                            topicListFragment.setUserAuthListener(userAuthListener);
                            topicListFragment.setGroupErrorListener(topicErrorListener);
                            pagerAdapter.appendTab(topicListFragment, topicTabName);
                        } else if (type == 5) {
                            materialTabName = tempName;
                            // The materials tab starts at a root folder resource and receives the
                            // group, its ids, from 0 and aboutResourceCount 1.
                            Resource folder = GroupNavigator.createRootFolderResource(attachedActivity);
                            Bundle args = new Bundle();
                            args.putParcelable("group", group);
                            args.putString("groupId", group.getId());
                            args.putString("bbsId", group.getBbsid());
                            args.putParcelable("folder", folder);
                            args.putInt("from", 0);
                            args.putInt("aboutResourceCount", 1);
                            resourceFragment = GroupResourceFragment.newInstance(args);
                            pagerAdapter.appendTab(resourceFragment, materialTabName);
                        } else {
                            menus3 = community.getMenu();
                            pagerAdapter.appendTab(fragment, tempName);
                        }
                    }
                }
            } else {
                String topic = getString(R.string.topiclist_item_topic);
                topicTabName = topic;
                topicListFragment = TopicRootListFragment.newInstance(bundle);
                topicListFragment.setUserAuthListener(userAuthListener);
                topicListFragment.setGroupErrorListener(topicErrorListener);
                pagerAdapter.insertTabAt(group.getTopicIndex(), topicListFragment, topicTabName);

                if (hasMaterialTab()) {
                    String material = getString(R.string.topiclist_item_material);
                    materialTabName = material;
                    Resource folder = GroupNavigator.createRootFolderResource(attachedActivity);
                    Bundle args = new Bundle();
                    args.putParcelable("group", group);
                    args.putString("groupId", group.getId());
                    args.putString("bbsId", group.getBbsid());
                    args.putParcelable("folder", folder);
                    args.putInt("from", 0);
                    args.putInt("aboutResourceCount", 1);
                    resourceFragment = GroupResourceFragment.newInstance(args);
                    pagerAdapter.appendTab(resourceFragment, materialTabName);
                }
            }

        }

        isChatRoomShown();

        try {
            // The pager must get the adapter before the navigator adapter is built. Any exception
            // while binding is printed and swallowed, which leaves the previous navigator in
            // place.
            resourcePager.setAdapter(pagerAdapter);
            // The navigator adapter is rebuilt with the tabs. Because its constructor reads the pager
            // adapter, initTabs must set the pager adapter before this line.
            titleNavigatorAdapter = new TopicTitleNavigatorAdapter(getContext());
            commonNavigator.setAdapter(titleNavigatorAdapter);
            // With adjust mode off, titles keep their own widths. TopicTitleNavigatorAdapter sets
            // those widths or paddings itself.
            commonNavigator.setAdjustMode(false);
            commonNavigator.setIndicatorOnTop(true);
            tabIndicator.setNavigator(commonNavigator);
            // Highlights the first title, matching the newly attached adapter, which starts at
            // page 0. The restore step below moves both if needed.
            tabIndicator.onPageSelected(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The indicator is always shown for extended groups. For the others it is shown only when
        // the chat-room flag is set or a materials tab exists.
        if (group != null && group.getExtendType() == 1) {
            tabIndicator.setVisibility(View.VISIBLE);
            tabDividerView.setVisibility(View.VISIBLE);
        } else {
            if (isChatRoomShown() || hasMaterialTab()) {
                tabIndicator.setVisibility(View.VISIBLE);
                tabDividerView.setVisibility(View.VISIBLE);
            } else {
                tabIndicator.setVisibility(View.GONE);
                tabDividerView.setVisibility(View.GONE);
            }
        }
        // Example: the user was on page 2 and the rebuild produced two tabs, so the index becomes
        // 0. Page 0 needs no call, because the new adapter already starts there.
        if (tabIndex >= pagerAdapter.getCount()) {
            tabIndex = 0;
        }
        if (tabIndex != 0) {
            resourcePager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records an analytics event each time the fragment's activity is created.
        MobclickAgent.onEvent(attachedActivity, "getIntoBBSSection");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_62244) {
            // The picked picture becomes the new cover.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The album was opened with a limit of 1, so only the first entry's media path is
                // used as the cover file.
                List selAlbums = (List) data.getSerializableExtra("selectedBmp");
                if (selAlbums != null && selAlbums.size() > 0) {
                    onCoverSelected(((AlbumItem) selAlbums.get(0)).getMediaPath());
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Any folder type other than 2 reloads the topic list.
                int folderType = data.getExtras().getInt("folderType");
                if (folderType != 2) {
                    //刷新话题列表、文件夹或话题
                    if (topicListFragment != null) {
                        topicListFragment.loadTopics(true);
                    }
                }
            }

        } else if (requestCode == REQUEST_CREATE_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                // The created chat's id is stored on the group, so a later group-chat action uses
                // it.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }
                String groupChatId = bundle.getString("groupChatId");
                if (!StringUtils3.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        } else if (requestCode == 65298) {
            if (data != null && data.getLongExtra("TopicId", 0L) > 0L) {
                CacheManager.getInstance().clearAll();
                //刷新话题列表
                if (topicListFragment != null && !isFinishing()) {
                    topicListFragment.loadTopics(true);
                }

            }
        } else if (requestCode == 65026) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group tempgroup = (Group) bundle.getParcelable("group");
                    boolean quitGroup = bundle.getBoolean("isQuit");
                    if (quitGroup) {
                        attachedActivity.finish();
                    }
                    if (tempgroup != null) {
                        group = tempgroup;
                        boolean dataChanged = bundle.getBoolean("dataChanged");
                        if (dataChanged) {
                            loadGroupInfo();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                //刷新话题列表、文件夹或话题
                if (topicListFragment != null) {
                    topicListFragment.loadTopics(true);
                }
            }
        } else if (requestCode == REQUEST_CLASS_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                // The class picker started this request itself through setRequestCode, so its
                // result is handed back to the picker that is currently stored.
                if (classPickerDialog != null) {
                    classPickerDialog.handleResult(data);

                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The first picked item is wrapped as a single ImportFileInfo and sent to the
                // upload screen.
                List selAlbums = (List) data.getSerializableExtra("selectedBmp");
                if (selAlbums != null && selAlbums.size() > 0) {
                    String path = ((AlbumItem) selAlbums.get(0)).getMediaPath();
                    List<ImportFileInfo> files = new ArrayList<>();
                    files.add(new ImportFileInfo(path));
                    openUpload(files, null);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            if (resultCode == Activity.RESULT_OK) {
                // An upload finished, so the web page of the current type-1 community tab is
                // reloaded.
                reloadWebPage(1);
            }
        } else if (requestCode == REQUEST_CAPTURE_VIDEO && resultCode == Activity.RESULT_OK) {
            // The camera was opened with output mode 2, and only a result whose opt mode is 2 is
            // uploaded.
            JCameraResult jCameraResult = (JCameraResult) data.getParcelableExtra("data");
            if (jCameraResult.getOptMode() == 2) {
                uploadVideo(jCameraResult.getVideoUri());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers with the folder listener, the data manager and EventBus. onDestroy undoes each
        // of these, so both methods must change together.
        super.onAttach(activity);
        TopicManager.getInstance().addFolderListener(showPicListener);
        TopicDataManager.getInstance().addDataListener(topicDataListener);
        topicCache = TopicListCacheDao.getInstance(attachedActivity);
        EventBus.getDefault().register(this);
        // Turns off the swipe-back gesture for this page. The edge size and minimum distance are
        // still set.
        swipeEdgeSize = 72;
        swipeMinDistance = 25;
        swipeBackEnabled = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnRight) {
            showMenu();
        } else if (id == R.id.btnRight2) {

            // The second right button has three roles. On a type-1 community tab it offers take,
            // pick or cloud options. For members it opens the topic editor, whose result returns
            // under 65298. For everyone else it starts joining the group.
            if (group == null) {
                return;
            }
            if (pagerAdapter != null && getCurrentCommunityType() == 1) {
                showAddOptions();
            } else {
                if (group.getStatus_join() == 1) {
                    rightButton2.setEnabled(true);
                    // A phone number is required only when the app config's noPhone flag is 0 and
                    // the current user has none.
                    if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 && TextUtils.isEmpty(AccountManager.getInstance().getCurrentUser().getPhone())) {
                        BindPhoneHelper.showBindPhoneDialog(getContext());
                    } else {
                        // When requireCompleteUserName returns false, the editor is not opened.
                        if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("groupInfo", group);
                        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
                        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
                        intent.putExtra("args", bundle);
                        startActivityForResult(intent, 65298);
                    }
                } else {
                    joinGroup((String) null);
                }
            }
        } else if (id == R.id.searchBar) {
            if (group != null) {
                // The clazzData parcelable from the arguments is passed to the topic search along
                // with the group and the selected class.
                ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
                GroupNavigator.openTopicSearch(getActivity(), group, null, selectedClassItem, clazzData);
            }
        } else if (id == R.id.group_profile) {
            openGroupInfo();
        } else if (id == R.id.tvTitle) {
            showClassPicker();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_resource_list, container, false);
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            group = (Group) bundle.getParcelable("group");
            groupId = bundle.getString("groupId");
            bbsId = bundle.getString("bbsId");
            groupName = bundle.getString("name");
            validateMsgId = bundle.getString("validateMsgId");
            courseGroupInfo = (CourseGroupInfo) bundle.getParcelable("courseGroupInfo");
            webSourceType = bundle.getInt("webSourceType");
            chapterDiscuss = (ChapterDiscuss) bundle.getParcelable("chapterDiscuss");
        }

        // Without a Group object, a bbsId or a groupId there is nothing to load, so the host is
        // finished and no view is returned.
        if (group == null && StringUtils3.isEmpty(bbsId) && StringUtils3.isEmpty(groupId)) {
            getActivity().finish();
            return null;
        }

        // The placeholder carries only id, bbsid and name. That is enough for loadGroupInfo and
        // the offline cache lookup, both of which need only these ids.
        if (group == null) {
            group = new Group();
            group.setId(groupId);
            group.setBbsid(bbsId);
            group.setName(groupName);
        }

        // Menu and permission code dereferences getGroupAuth() freely, so it must never be null.
        // onGroupLoaded restores this rule after each load.
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }

        parseClassItems();

        initViews(view);
        loadGroupInfo();
        loadMenuLabels();

        return view;
    }

    @Override
    public void onDestroy() {
        TopicManager.getInstance().removeFolderListener(showPicListener);
        // Releases the data manager and drops the app bar listener, which initViews added with
        // this fragment as the receiver.
        TopicDataManager.getInstance().release();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only class groups whose role is not 0 get a picker. Each call builds a new popup and
     * replaces classPickerDialog, so results under REQUEST_CLASS_PICK go to the newest one.
     */
    private void showClassPicker() {
        //班群信息
        if (courseGroupInfo == null) {
            return;
        }
        if (courseGroupInfo.getRole() == 0) {
            return;
        }
        setTitleArrow(R.drawable.blue_ic_up);
        classPickerDialog = new ClassPickerPopup<>(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        classPickerDialog.setOnItemSelectedListener(classPickerListener);
        classPickerDialog.setCanceledOnTouchOutside(false);
        classPickerDialog.setOnDismissListener(dismissListener);
        classPickerDialog.setItems(classItems);
        classPickerDialog.setSelectedItem(selectedClassItem);
        classPickerDialog.setRequestCode(REQUEST_CLASS_PICK);
        classPickerDialog.show();
    }

    /**
     * Each item stores its own id (0 to 3) as the order, but the event it posts carries a
     * different value. Ids 0, 1, 2 and 3 post 0, 3, 2 and 1, so this mapping must be kept when
     * items are reordered or added.
     */
    private void showSortPopup() {
        final SortPopup sortPopup = new SortPopup();
        sortPopup.setSelectedId(replyOrder.getOrders());
        sortPopup
                .addItem(new SortPopup.Item() {
                    @Override
                    public void onClick(int position, int id) {
                        replyOrder.setOrders(0);
                        EventBus.getDefault().post(new ChatRefreshEvent("topic_list", 0));
                    }

                    @Override
                    public int getTitleRes() {
                        return R.string.topic_list_order_default;
                    }
                }).setId(0).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        sortPopup
                .addItem(new SortPopup.Item() {
                    @Override
                    public void onClick(int position, int id) {
                        replyOrder.setOrders(1);
                        EventBus.getDefault().post(new ChatRefreshEvent("topic_list", 3));
                    }

                    @Override
                    public int getTitleRes() {
                        return R.string.topic_list_order_posting_time;
                    }
                }).setId(1).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        sortPopup
                .addItem(new SortPopup.Item() {
            @Override
            public void onClick(int position, int id) {
                replyOrder.setOrders(2);
                EventBus.getDefault().post(new ChatRefreshEvent("topic_list", 2));
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_parise;
            }
        }).setId(2).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        sortPopup
                .addItem(new SortPopup.Item() {
            @Override
            public void onClick(int position, int id) {
                replyOrder.setOrders(3);
                EventBus.getDefault().post(new ChatRefreshEvent("topic_list", 1));
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_order_reply_count;
            }
        }).setId(3).setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        sortPopup.show(attachedActivity, pullRefreshView);
    }

    private void openTopicSetting() {
        Intent intent = new Intent(attachedActivity, GroupTopicSettingActivity.class);
        intent.putExtra("group", group);
        // The group is passed as an intent extra, and no result is expected.
        startActivity(intent);
    }

    private void sendNotice() {
        // The notice is addressed to this group alone, with the receiver locked. The "circleId"
        // tag carries the group id, and a successful result reloads the topic list.
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> targetGroups = new ArrayList<>();
        targetGroups.add(group);
        selPersonInfo.list_group.addAll(targetGroups);
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_GROUP_NOTICE);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, REQUEST_CREATE_NOTICE);
    }

    private void openSignIn() {
        WebViewerParams params = new WebViewerParams();

        // Fills the sign-in URL template with the group id, the user's puid and uid, and the
        // number 17.
        String url = String.format(CourseApi.getSignInUrl(), group.getId(),
                AccountManager.getInstance().getCurrentUser().getPuid(),
                AccountManager.getInstance().getCurrentUser().getUid()
                , Integer.valueOf(17));
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Invoked by a tap on the toolbar. It asks the current page to scroll up. After 30 ms it
     * writes back the app bar offset saved by saveAppBarOffset and calls onNestedPreScroll with dy
     * 1, then turns pull-to-refresh back on.
     */
    private void scrollCurrentToTop() {
        // Returns early when the views or the adapter are not built yet.
        if (resourcePager == null || pagerAdapter == null) {
            return;
        }
        scrollPageToTop();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams)
                        appBarLayout.getLayoutParams()).getBehavior();
                if (behavior != null) {
                    behavior.setTopAndBottomOffset(toolbarOffset);
                    behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, new int[2]);
                }
                pullRefreshView.setPullToRefreshEnabled(true);
            }
        }, 30L);

    }

    /**
     * Requires mounted external storage. The camera is set to mode 1, saves to the album, and
     * returns one item with output mode 2. Both branches use the same feature value 258; during a
     * call the config only adds a busy tip.
     */
    private void recordVideo() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showText(getActivity(), R.string.msg_no_sdcard);
            return;
        }
        KeyboardUtils.hide(getActivity().getCurrentFocus());
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.setMode(1);
        builder.setSaveToAlbum(true);
        if (ServiceRegistry.getCallService().isInCall()) {
            builder.setFeatures(258);
            builder.setBusyTip("正在语音通话，请稍后再试");
        } else {
            builder.setFeatures(258);
        }
        builder.setOutputMode(2);
        builder.setMaxCount(1);
        ServiceRegistry.getMediaService().openCamera(attachedActivity, this, builder.build(), REQUEST_CAPTURE_VIDEO);
    }

    private void openGroupInfo() {
        Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        intent.putExtra("args", args);
        // The returned bundle, with the group, quit and changed flags, is handled under 65026 in
        // onActivityResult.
        startActivityForResult(intent, 65026);
    }

    private void showAddOptions() {
        // Offers take, pick and cloud. A choice is identified by comparing its text with the same
        // resource strings, so a renamed string must stay identical in both places.
        PelteMexPopup pelteMexPopup = new PelteMexPopup();
        List<String> options = new ArrayList<>();
        options.add(attachedActivity.getResources().getString(R.string.attach_take_pic));
        options.add(attachedActivity.getResources().getString(R.string.choose_pick));
        options.add(attachedActivity.getResources().getString(R.string.choose_from_cloud));

        pelteMexPopup.showOptions(attachedActivity, options);
        pelteMexPopup.show(parentView);
        pelteMexPopup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                if (StringUtils3.equals(option, attachedActivity.getResources().getString(R.string.choose_from_cloud))) {
                    pickFromCloud();
                } else if (StringUtils3.equals(option, attachedActivity.getResources().getString(R.string.choose_pick))) {
                    pickMedia(1);
                } else if (StringUtils3.equals(option, attachedActivity.getResources().getString(R.string.pc_file))) {
                    CourseNavigator.openWebHelp(attachedActivity, null, REQUEST_PC_FILE);
                } else if (StringUtils3.equals(option, attachedActivity.getResources().getString(R.string.attach_take_pic))) {
                    recordVideo();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Stores the behavior's current top and bottom offset, when a behavior is set, for
     * scrollCurrentToTop to write back later.
     */
    private void saveAppBarOffset() {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            toolbarOffset = behavior.getTopAndBottomOffset();
        }
    }

    /**
     * Opens chat creation with this group preselected and chatCreateFrom 1. The new chat id
     * returns under REQUEST_CREATE_CHAT.
     */
    private void createGroupChat() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> targetGroups = new ArrayList<>();
        targetGroups.add(group);
        selPersonInfo.list_group.addAll(targetGroups);
        Intent intent = new Intent(attachedActivity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putInt("chatCreateFrom", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    /**
     * Creates a topic folder, as opposed to a materials folder, which is why isResFolder is false.
     * Unless the result's folder type is 2, it reloads the topic list.
     */
    private void createTopicFolder() {
        Intent intent = new Intent(attachedActivity, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Identifies the user by uid, or by puid when uid is empty, and the group by bbsid, or by
     * circleId when bbsid is empty. Example: empty uid, puid "p1" and empty bbsid give {puid: p1,
     * circleId: id}.
     */
    private HashMap<String, String> buildFieldsMap() {
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        if (StringUtils3.isEmpty(AccountManager.getInstance().getCurrentUser().getUid())) {
            fieldsMap.put("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        } else {
            fieldsMap.put("uid", AccountManager.getInstance().getCurrentUser().getUid());
        }
        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                fieldsMap.put("bbsid", group.getBbsid());
            } else {
                fieldsMap.put("circleId", group.getId());
            }
        }
        return fieldsMap;
    }

    private void forwardGroup() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(7);
        sourceData.setGroup(group);
        // Forwards the whole group as source type 7.
        AttachmentFactory.forward(getActivity(), sourceData);
    }

    /**
     * Builds the topic-tab menu in a fixed order. Member management or group info appears only for
     * groups outside dept 10000. Then come send notice, material entries (only off the topic tab,
     * or with no adapter, and only with addData), the folder entry (dept groups with
     * addTopicFolder or a non-zero class role), batch edit, statistics (dept groups with
     * showRank2), topic sort and forward. Topic sort is always added, so the list is never empty;
     * a dept group with every flag at 0 yields only topic sort.
     */
    private List<String> getTopicMenuItems() {
        List<String> options = new ArrayList<>();
        GroupAuth authority = group.getGroupAuth();
        if (!isDeptGroup()) {
            if (authority.getAddMem()==1) {
                options.add(memberManageLabel);
            } else {
                options.add(groupInfoLabel);
            }
        }

        if (authority.getSendNotice()==1) {
            options.add(sendNoticeLabel);
        }

        if (pagerAdapter != null) {
            if (resourcePager.getCurrentItem() != pagerAdapter.indexOfTab(topicTabName) &&
                    authority.getAddData() == 1) {
                addMaterialMenuItems(options);
            }
        } else if (authority.getAddData()==1) {
            addMaterialMenuItems(options);
        }

        if((authority.getAddTopicFolder()==1||(courseGroupInfo!=null&&courseGroupInfo.getRole()!=0))&&isDeptGroup()) {
            options.add(createFolderLabel);
        }
        if(authority.getBatchOperation()==1) {
            options.add(batchEditLabel);
        }

        authority.getShowActivityManage();

        if(authority.getShowRank2()==1&&isDeptGroup()) {
            options.add(statsLabel);
        }
        options.add(topicSortLabel);
        if(authority.getShowForward()==1) {
            options.add(forwardLabel);
        }

        return options;
    }

    /**
     * The first entry is always member management or group info. Material entries follow only when
     * canAddDataFolder holds, and addMaterialMenuItems then also checks addData. With
     * addDataFolder 1 and addData 0, for example, only the new-folder entry is added.
     */
    private List<String> getMaterialMenuItems() {
        List<String> options = new ArrayList<>();
        GroupAuth authority = group.getGroupAuth();
        if (authority.getAddMem()==1) {
            options.add(memberManageLabel);
        } else {
            options.add(groupInfoLabel);
        }
        if (canAddDataFolder(group)) {
            addMaterialMenuItems(options);
        }
        if(authority.getShowForward()==1) {
            options.add(forwardLabel);
        }
        return options;
    }

    /**
     * Starts with member management or group info, so it is never empty. It then adds the names
     * from the current community's menu list whose type matches that community's type and whose
     * user code passes hasMenuPermission, and ends with forward when allowed.
     */
    private List<String> getCommunityMenuItems() {
        List<String> options = new ArrayList<>();
        GroupAuth authority = group.getGroupAuth();
        if (authority.getAddMem()==1) {
            options.add(memberManageLabel);
        } else {
            options.add(groupInfoLabel);
        }

        if (getCurrentCommunityType() == 1) {
            if (menus1 != null && !menus1.isEmpty()) {
                for (LearningCommMenu menu : menus1) {
                    int type = menu.getType();
                    String tempname = menu.getName();
                    String user = menu.getUser();
                    if (type == 1 && hasMenuPermission(user, authority.getAddMem(), authority.getModifyName())) {
                        options.add(tempname);
                    }
                }
            }
        } else if (getCurrentCommunityType() == 2) {
            if (menus2 != null && !menus2.isEmpty()) {
                for (LearningCommMenu menu : menus2) {
                    int type = menu.getType();
                    String tempname = menu.getName();
                    String user = menu.getUser();
                    if (type == 2 && hasMenuPermission(user, authority.getAddMem(), authority.getModifyName())) {
                        options.add(tempname);
                    }
                }
            }
        } else if (getCurrentCommunityType() == 3) {
            if (menus3 != null && !menus3.isEmpty()) {
                for (LearningCommMenu menu : menus3) {
                    int type = menu.getType();
                    String tempname = menu.getName();
                    String user = menu.getUser();
                    if (type == 3 && hasMenuPermission(user, authority.getAddMem(), authority.getModifyName())) {
                        options.add(tempname);
                    }
                }
            }
        }
        if(authority.getShowForward()==1) {
            options.add(forwardLabel);
        }
        return options;
    }

    /**
     * Asks the cloud-drive service, found through ARouter, for one video file, with folders
     * browsable and no subscription types. The returned LiveData is observed with this fragment's
     * lifecycle. Each selected object is cast to DalneTiaFile1 and, if any are present, sent to
     * the upload screen.
     */
    private void pickFromCloud() {
        List<String> categoryList = new ArrayList<>();
        categoryList.addAll(DalneTiaUtils.getVideoSuffixes());
        CloudSelectRules cloudRules = new CloudSelectRules();
        cloudRules.setMaxCount(1);
        cloudRules.setTitleClickAble(1);
        cloudRules.setFolderEnable(1);
        cloudRules.setSupportExp(categoryList);
        cloudRules.setSubscribeSupportExp(new ArrayList<String>());
        cloudRules.setFilterType(CloudFragment.Category.video.name());
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFiles(getContext(),cloudRules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> selectedList) {
                if (selectedList != null) {
                    List<DalneTiaFile1> dalneTiaFile1List = new ArrayList<>();
                    for (DalneTiaFile1 file1 : (List<DalneTiaFile1>)(List<?>)selectedList) {//网盘添加的文件转化为cloudDiskFile1
                        dalneTiaFile1List.add(file1);
                    }
                    if (dalneTiaFile1List.size()>0) {
                        openUpload(null, dalneTiaFile1List);
                    }
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) titleView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active, using the title
        // view's window token.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    titleView.getApplicationWindowToken(),
                    0);
        }
    }

    /**
     * Skips the rebuild while a pull-to-refresh is running. The tabs built by the first load are
     * kept, and only the group data is refreshed.
     */
    private void initTabsIfIdle() {
        if (isRefreshing) {
            return;
        }
        initTabs();
    }

    /**
     * For class groups the chat head starts hidden. Only roles other than 0 make the title
     * clickable, to open the class picker, and show the down arrow.
     */
    private void initClassTitle() {
        if (courseGroupInfo == null) {
            return;
        }
        chatHeadView.setVisibility(View.GONE);
        if (courseGroupInfo.getRole() == 0) {
            return;
        }
        //添加<下拉图标
        titleView.setOnClickListener(this);
        setTitleArrow(R.drawable.blue_ic_down);
    }

    /**
     * Overwrites the shared labels with localized strings. The batch-edit label depends on whether
     * this is a class group. For class groups it equals the materials "list edit" string, and
     * because onMenuItemClick tests batchEditLabel first, that entry then opens batch edit.
     */
    private void loadMenuLabels() {
        Resources res = getActivity().getResources();
        oneKeyChatLabel = res.getString(R.string.pcenter_notes_group_topic_groupchat);
        sendNoticeLabel = res.getString(R.string.pcenter_notes_group_topic_sendNotice);
        groupSettingLabel = res.getString(R.string.pcenter_notes_group_topic_groupsetting);
        groupInfoLabel = res.getString(R.string.pcenter_notes_group_topic_groupinfo);
        memberManageLabel = res.getString(R.string.pcenter_notes_group_topic_setting);
        createFolderLabel = res.getString(R.string.pcenter_notes_group_topic_createFolder);
        forwardLabel = res.getString(R.string.pcenter_notes_group_topic_forward);
        groupStatsLabel = res.getString(R.string.pcenter_notes_group_topic_rank);
        topicManageLabel = res.getString(R.string.pcenter_notes_group_topic_topicsetting);
        if (courseGroupInfo != null) {
            batchEditLabel = res.getString(R.string.menu_group_list_edit);
        } else {
            batchEditLabel = res.getString(R.string.menu_group_ht_manage);
        }
        topicSortLabel = res.getString(R.string.menu_group_topic_sort);
    }

    private boolean isChatRoomShown() {
        return group.getShowChatRoom() == 1;
    }

    private boolean hasMaterialTab() {
        // A materials tab appears when the group already has resources, or when the user may add
        // material folders.
        return group.getHasRecs() > 0 || canAddDataFolder(group);
    }

    /**
     * Returns the type (1 to 5) of the community whose title is the current tab, or 0 when there
     * are no communities or none matches. Example: current page 1 with communities [{"A", 1},
     * {"B", 4}] gives 4. When two communities share a title, the later one decides.
     */
    private int getCurrentCommunityType() {
        int Type = 0;
        if (communities != null && !communities.isEmpty()) {
            for (LearningCommunity Community : communities) {
                String name = Community.getName();
                int type = Community.getType();
                if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 1) {
                    Type = 1;
                } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 2) {
                    Type = 2;
                } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 3) {
                    Type = 3;
                } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 4) {
                    Type = 4;
                } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 5) {
                    Type = 5;
                }
            }
        }
        return Type;
    }

    /**
     * Only topic and materials pages can scroll to the top; web pages are left as they are.
     */
    private void scrollPageToTop() {
        Fragment fragment = pagerAdapter.getItem(resourcePager.getCurrentItem());
        if (fragment instanceof TopicRootListFragment) {
            TopicRootListFragment tempf = (TopicRootListFragment) fragment;
            tempf.scrollToTop();
        } else if (fragment instanceof GroupResourceFragment) {
            GroupResourceFragment tabFragment = (GroupResourceFragment) fragment;
            tabFragment.scrollToTop();
        }
    }

    /**
     * Offline, it replays the cache saved under this user's puid, the group id and "1", or shows a
     * toast when there is none, and always finishes the refresh animation. Online, it shows the
     * spinner unless a pull-to-refresh already shows progress, clears any retry view, and requests
     * the group with 256 and the optional sourceType. groupInfoObserver receives the result.
     */
    private void loadGroupInfo() {
        if (!NetworkUtils.isNetworkAvailable(attachedActivity)) {
            GroupInTopicCache cache = topicCache.getCache(AccountManager.getInstance().getCurrentUser().getPuid(), group.getId(), "1");
            if (cache != null) {
                onGroupLoaded(cache.getCacheContent(), null, true);
            } else {
                ToastUtils2.showToast(getContext(), "暂无数据");
            }
            pullRefreshView.refreshComplete();
            return;
        }
        if (isRefreshing) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);

        HashMap<String, Object> param = new HashMap<>();
        if (webSourceType == 1) {
            param.put("sourceType", webSourceType);
        }
        // 通过 ViewModel 加载小组详情
        groupModel.getGroupList(group.getBbsid(), group.getId(), 256, param).observe(this, groupInfoObserver);

    }

    private void reloadTabResource() {
        // Retry hook for the tab-resource loader. It reloads using the current group.
        loadTabResource(group);
    }

    private void requestGroupChat() {
        // Destroying first makes initLoader start a new request instead of returning the previous
        // loader's result. onGroupChatCreated then posts the new chat as a topic.
        getLoaderManager().destroyLoader(CHAT_GROUP_LOADER_ID);
        Bundle args = new Bundle();
        String url = ApiUrls.getCreateGroupChatUrl(AccountManager.getInstance().getCurrentUser().getPuid(), group.getId());

        args.putString("apiUrl", url);/**创建班级群聊*/
        getLoaderManager().initLoader(CHAT_GROUP_LOADER_ID, args, new ResultLoaderCallbacks());
    }

    private void openRank() {
        String rankUrl = group.getRankUrl();
        // A blank rank URL does nothing. Otherwise the URL opens in a web viewer without the
        // client tool.
        if (!StringUtils3.isBlank(rankUrl)) {
            WebViewerParams p = new WebViewerParams();
            p.setUrl(rankUrl);
            p.setUseClientTool(0);
            Intent intent = new Intent(attachedActivity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", p);
            attachedActivity.startActivity(intent);
        }
    }

    /**
     * Starts at the root (null folder). When the topic fragment is added, its current list is
     * handed over through TempDataCache under "topicList". topicListFragment must exist here,
     * because it is dereferenced without a check.
     */
    private void openBatchEdit() {
        Bundle args = new Bundle();
        args.putParcelable("folder", null);
        args.putParcelable("group", group);
        args.putParcelable("courseGroupClassInfo", selectedClassItem);
        args.putString("batchEditTitle", batchEditLabel);
        if (topicListFragment.isAdded()) {
            ArrayList<Topic> topicList = topicListFragment.getTopicList();
            TempDataCache.getInstance().put("topicList", topicList);
        }
        BatchEditTagFolderActivity.start(getActivity(), args);
    }

    private void openGroupMission() {
        Intent intent = new Intent(getActivity(), GroupMissionActivity.class);
        intent.putExtra("groupInfo", group);
        startActivity(intent);
    }

    /**
     * Parses the class list JSON. Each item gets bName copied from its name and bId set to its
     * index. Position -1 selects ClassPickerPopup's default item for the course and role; an
     * out-of-range position leaves the selection unchanged; any other position selects that item.
     * Example: three items and position 1 select the second. A blank string yields an empty list
     * and no selection.
     */
    private void parseClassItems() {
        //读取classpicker信息
        if (courseGroupInfo == null) {
            return;
        }
        String classInfos = courseGroupInfo.getClassInfos();
        if (StringUtils3.isBlank(classInfos)) {
            classItems = new ArrayList<>();
            return;
        }
        List<CourseGroupClassItem> tempData = (List<CourseGroupClassItem>) JsonParser.getInstance().fromJson(classInfos,
                new com.google.gson.reflect.TypeToken<List<CourseGroupClassItem>>() {
                }.getType());

        if (tempData == null) {
            tempData = new ArrayList<>();
        }

        classItems = tempData;
        for (int i = 0; i < classItems.size(); i++) {
            CourseGroupClassItem item = classItems.get(i);
            if (item != null) {
                item.setbName(item.getName());//班群列表名字
                item.setbId(i);
            }
        }
        int position = courseGroupInfo.getPosition();
        if (position == -1) {
            selectedClassItem = ClassPickerPopup.getDefaultItem(courseGroupInfo.getCourseId(), courseGroupInfo.getRole());
        } else if (position < 0 || position >= tempData.size()) {
            return;
        } else {
            selectedClassItem = tempData.get(position);
        }
    }

    /**
     * Picks the topic, materials or community menu by matching the current tab. When none matches,
     * null is passed to initMenuWithOrder. A click closes the menu and is dispatched by the
     * entry's text.
     */
    private void showMenu() {
        List<String> options = null;
        if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(topicTabName)) {
            options = getTopicMenuItems();
        } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(materialTabName)) {
            options = getMaterialMenuItems();
        } else if (getCurrentCommunityType() == 1 || getCurrentCommunityType() == 2 || getCurrentCommunityType() == 3) {
            options = getCommunityMenuItems();
        }

        final TopicReplyMenu menu = new TopicReplyMenu();
        menu.initMenuWithOrder(getActivity(), options, replyOrder);
        // Shown under the menu button, aligned to its end, and shifted 2 dp right and 2 dp up.
        menu.showAsDropDown(rightButton, Gravity.END | Gravity.BOTTOM,
                DisplayUtils.dp2px(getContext(), 2.0F), -DisplayUtils.dp2px(getContext(), 2.0F));
        menu.setListener(new TopicReplyMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick3(String item) {
                menu.dismiss();
                onMenuItemClick(item);
            }
        });
    }

    /**
     * The chat head is shown only when a real class is selected (classId not "-1"), the role is
     * not 0 and the course info is present. Message text and time are hidden when they are empty
     * or not positive. A tap opens the class for the selected item's chat.
     */
    private void updateChatHead() {
        if (selectedClassItem != null && courseGroupInfo != null && courseGroupInfo.getSimpleCourseInfo() != null && !StringUtils3.equals(selectedClassItem.getClassId(), "-1") && courseGroupInfo.getRole() != 0) {

            final Course course = courseGroupInfo.getSimpleCourseInfo();

            final String chatId = selectedClassItem.getChatId();

            ConversationInfo info = ConversationManager.getInstance(attachedActivity).buildGroupConversation(chatId);
            if (info != null) {
                CharSequence content = info.getContent();
                if (content == null || content.length() == 0) {
                    recentMessageView.setVisibility(View.GONE);
                } else {
                    recentMessageView.setText(content);
                    recentMessageView.setVisibility(View.VISIBLE);
                }

                final long lastMsgTime = info.getLastMsgTime();
                if (lastMsgTime <= 0) {
                    chatTimeView.setVisibility(View.GONE);
                } else {
                    String timeText = ChatTimeFormatter.format(lastMsgTime, attachedActivity);
                    chatTimeView.setText(timeText);
                    chatTimeView.setVisibility(View.VISIBLE);
                }

            } else {
                recentMessageView.setVisibility(View.GONE);
                chatTimeView.setVisibility(View.GONE);
            }

            chatHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openClassChat(chatId, selectedClassItem, course);
                }
            });
            chatHeadView.setVisibility(View.VISIBLE);
        } else {
            chatHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * Both broadcasts go out after a successful join, using these fixed action names.
     */
    private void notifyGroupMarket() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        attachedActivity.sendBroadcast(intent);
    }

    private void notifyMapViewer() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        attachedActivity.sendBroadcast(intent);
    }

    /**
     * Asks for confirmation, because invitees must accept, before requesting the group chat.
     */
    private void confirmGroupChat() {
        CustomerDialog customerDialog = new CustomerDialog(attachedActivity);
        customerDialog.setMessage("此群聊需要被邀请人同意才能加入,确定发送群聊？");
        customerDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestGroupChat();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null).show();
    }

    /**
     * For members, the button is hidden on every tab except the topic tab. On the topic tab it
     * becomes an icon-only new-topic button, visible only when canAddTopic holds; canAddTopic
     * ignores its argument and reads userAuth. For non-members it becomes a blue "join" button,
     * hidden when the group's isShow is 0.
     */
    private void updateJoinButton() {
        if (isJoined(group)) {
            if (pagerAdapter != null && resourcePager.getCurrentItem() != pagerAdapter.indexOfTab(topicTabName)) {
                rightButton2.setVisibility(View.GONE);
                return;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightButton2.getLayoutParams();
            if (lp != null) {
                lp.rightMargin = 0;
                rightButton2.setLayoutParams(lp);
            }
            rightButton2.setMinWidth(0);
            rightButton2.setText("");
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton2.setBackgroundResource(0);
            if (canAddTopic(group)) {
                rightButton2.setVisibility(View.VISIBLE);
            } else {
                rightButton2.setVisibility(View.GONE);
            }

        } else {
            rightButton2.setText(getString(R.string.grouplist_join));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightButton2.getLayoutParams();
            if (lp != null) {
                lp.rightMargin = DisplayUtils.dp2px(getActivity(), 5.0F);
                rightButton2.setLayoutParams(lp);
            }
            rightButton2.setMinWidth(DisplayUtils.dp2px(getActivity(), 48.0F));
            rightButton2.setTextColor(0xFF0099FF);
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton2.setBackgroundResource(R.drawable.bg_round_rect_blue);
            if (group.getIsShow() == 0) {
                rightButton2.setVisibility(View.GONE);
            } else {
                rightButton2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns the first right button into the menu icon. Both getTopicMenuItems and
     * getCommunityMenuItems always return at least one entry, so both branches end with the button
     * visible.
     */
    private void showMenuButton() {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setText("");
        rightButton.setBackgroundResource(R.color.transparent);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
        if (lp != null) {
            lp.rightMargin = DisplayUtils.dp2px(getActivity(), 0.0F);
            rightButton.setLayoutParams(lp);
        }
        if (getCurrentCommunityType() == 1 || getCurrentCommunityType() == 2 || getCurrentCommunityType() == 3) {
            if (getCommunityMenuItems().isEmpty()) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (getTopicMenuItems().isEmpty()) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the menu button for the current tab. updateTitleButtons runs this after
     * updateJoinButton, so the changes made here to the second button win. On a type-1 community
     * tab that button becomes the add icon that onClick handles with showAddOptions.
     */
    private void updateMenuButton() {
        if (!isJoined(group)) {
            rightButton.setVisibility(View.GONE);
        } else {
            if (pagerAdapter != null) {
                if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(getString(R.string.topiclist_item_chat_room))) {
                    rightButton.setVisibility(View.GONE);
                } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(topicTabName)) {
                    showMenuButton();
                } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(materialTabName)) {
                    showMenuButton();
                    rightButton2.setVisibility(View.GONE);
                } else {
                    if (communities != null && !communities.isEmpty()) {
                        for (LearningCommunity Community : communities) {
                            String name = Community.getName();
                            int type = Community.getType();
                            if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 1) {
                                showMenuButton();
                                rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_chat_add, 0, 0, 0);
                                rightButton2.setText("");
                                rightButton2.setBackgroundResource(R.color.transparent);
                                rightButton2.setVisibility(View.VISIBLE);
                            } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 2) {
                                showMenuButton();
                                rightButton2.setVisibility(View.GONE);
                            } else if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == 3) {
                                showMenuButton();
                                rightButton2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                showMenuButton();
            }
        }
    }

    private void updateTitleButtons() {
        // The join button first and the menu button second. See updateMenuButton for why this
        // order matters.
        updateJoinButton();
        updateMenuButton();
    }

    /**
     * The cover is shown only when showPic is 1 and an image URL exists. Its height is a third of
     * the screen width, for example 360 px on a 1080 px screen. A tap opens the image; a long
     * press offers a new cover only with the modifyShowPic permission. The app bar offset is saved
     * afterwards because the header height may have changed.
     */
    private void showCover() {
        if (group.getShowPic() == 1) {
            final List<String> imgList = group.getIntroduceImgList();
            if (imgList != null && !imgList.isEmpty()) {
                int coverHeight = DisplayUtils.getScreenWidth(getActivity()) * 25 / 75;
                final String imageUrl = imgList.get(0);
                ViewGroup.LayoutParams params = coverImageView.getLayoutParams();
                params.height = coverHeight;
                coverImageView.setLayoutParams(params);
                ImageLoader2.load(getActivity(), imageUrl, coverImageView);
                coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> picList = new ArrayList<String>();
                        picList.add(imageUrl);
                        TopicImageViewerActivity.start(attachedActivity, picList, 0);
                    }
                });

                if (group.getGroupAuth().getModifyShowPic()==1) {
                    coverImageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCoverOptions(imageUrl);
                            return true;
                        }
                    });
                }
                coverImageView.setVisibility(View.VISIBLE);

            } else {
                coverImageView.setVisibility(View.GONE);
            }
        } else {
            coverImageView.setVisibility(View.GONE);
        }
        saveAppBarOffset();
    }

    /**
     * Class groups show the selected class's name. parseClassItems always assigns classItems when
     * courseGroupInfo is set, so the size check cannot meet null.
     */
    private void updateTitle() {
        //班群名称设置
        if (courseGroupInfo == null) {
            titleView.setText(group.getName());
        } else {
            if (selectedClassItem != null && classItems.size() >= 1) {
                titleView.setText(selectedClassItem.getName());
            } else {
                titleView.setText(group.getName());
            }
        }
    }

    /**
     * Fills the header from the loaded group: buttons, title, the logo image or the member photo
     * collage, and member and topic counts. It then wires a ResourceForwarder to uploadListener.
     */
    private void bindGroupHeader() {
        updateTitleButtons();
        updateTitle();
        if (group.getLogo_img() != null) {
            groupAvatar.setImage(group.getLogo_img().getLitimg());
            groupAvatar.setAvatarStyle(1);
        } else {
            groupAvatar.setImage(group.getPhotoList());
            groupAvatar.setAvatarStyle(0);
        }
        groupNameView.setText(group.getName());
        memberCountView.setText(String.format(ResourceUtils.getString(getActivity(),
                R.string.resource_member), Integer.valueOf(group.getMem_count())));
        topicCountView.setText(String.format(ResourceUtils.getString(getActivity(), R.string.resource_topic), Integer.valueOf(group
                .getTopic_Count())));

        showCover();
        new ResourceForwarder(group, AccountManager.getInstance().getCurrentUser(), attachedActivity).setCallback(uploadListener);
    }

    /**
     * Labels are tested in this order, and the first match wins, so two actions must not share a
     * text. The create-folder entry makes a materials folder when another tab is open and a topic
     * folder on the topic tab. Unmatched text is treated as a community menu entry of the current
     * community type.
     */
    private void onMenuItemClick(String item) {
        if (StringUtils3.equals(item, createFolderLabel)) {
            if (resourcePager.getCurrentItem() != pagerAdapter.indexOfTab(topicTabName)) {
                if (resourceFragment != null) {
                    resourceFragment.openCreateFolder();
                }
            } else {
                createTopicFolder();
            }
        } else if (StringUtils3.equals(item, oneKeyChatLabel)) {
            createGroupChat();
        } else if (StringUtils3.equals(item, sendNoticeLabel)) {
            sendNotice();
        } else if (StringUtils3.equals(item, memberManageLabel)) {
            openGroupInfo();
        } else if (StringUtils3.equals(item, resourceManageLabel)) {
            GroupNavigator.openResourceListFromActivity(getActivity(),
                    group.getId(),
                    group.getBbsid(),
                    0,
                    64172);
        } else if (StringUtils3.equals(item, forwardLabel)) {
            forwardGroup();
        } else if (StringUtils3.equals(item, activityManageLabel)) {
            openGroupMission();
        } else if (StringUtils3.equals(item, groupInfoLabel)) {
            openGroupInfo();
        } else if (StringUtils3.equals(item, groupChatLabel)) {
            openGroupChat(group.getGroupChatId());
        } else if (StringUtils3.equals(item, signInLabel)) {
            openSignIn();
        } else if (StringUtils3.equals(item, sendChatLabel)) {
            requestGroupChat();
        } else if (StringUtils3.equals(item, groupStatsLabel) || StringUtils3.equals(item, statsLabel)) {
            openRank();
        } else if (StringUtils3.equals(item, topicManageLabel)) {
            openTopicSetting();
        } else if (StringUtils3.equals(item, batchEditLabel)) {
            openBatchEdit();
        } else if (StringUtils3.equals(item, topicSortLabel)) {
            showSortPopup();
        } else if (StringUtils3.equals(item, getString(R.string.menu_group_add_resource))) {
            if (resourceFragment != null) {
                resourceFragment.showAddResourceMenu();
            }
        } else if (StringUtils3.equals(item, getString(R.string.menu_group_list_edit))) {
            if (resourceFragment != null) {
                resourceFragment.openFolderPicker();
            }
        } else {
            if (getCurrentCommunityType() == 1) {
                openCommunityMenu(menus1, item);
            } else if (getCurrentCommunityType() == 2) {
                openCommunityMenu(menus2, item);
            } else if (getCurrentCommunityType() == 3) {
                openCommunityMenu(menus3, item);
            }
        }
    }

    /**
     * Does nothing for members. On success, local state is updated without a reload: join status
     * becomes 1, the member count goes up by 1, buttons and topics refresh, the visit time and the
     * group list are updated, the broadcasts are sent and the content is shown.
     */
    private void joinGroup(String message) {
        if (group.getStatus_join() != 1) {
            GroupJoiner joiner = GroupJoiner.create(attachedActivity, group, getLoaderManager(), JOIN_GROUP_LOADER_ID);
            joiner.setCallback(new GroupJoiner.Callback() {
                @Override
                public void onError(String error) {
                    String msg = StringUtils3.isEmpty(error) ? "加入小组失败" : error;
                    ToastUtils2.showToast(attachedActivity, msg);
                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }
                    rightButton2.setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    rightButton2.setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    if (isFinishing()) {
                        return;
                    }
                    group.setStatus_join(1);
                    group.setMem_count(group.getMem_count() + 1);
                    updateTitleButtons();
                    if (topicListFragment != null && topicListFragment.isAdded()) {
                        topicListFragment.loadTopics(true);
                    }
                    if (!TextUtils.isEmpty(validateMsgId)) {
                        EventBus.getDefault().post(new GroupJoinEvent(validateMsgId, 1));
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    GroupManager.getInstance(attachedActivity).updateVisitTime(attachedActivity, group.getId(), currentTimeMillis);
                    ToastUtils2.showToast(attachedActivity, "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧");
                    GroupManager.getInstance(attachedActivity).load(attachedActivity, GroupManager.LoadMode.REFRESH);
                    notifyGroupMarket();
                    notifyMapViewer();
                    showContent(true);
                }

                @Override
                public void onResult(TData<String> data) {
                }
            });
            // The apply listener covers joins that become requests. A sent request shows a tip and
            // finishes the host after 3 seconds, and closing the popup finishes it at once.
            joiner.join(parentView, message, new JoinGroupPopup.OnApplyListener() {
                @Override
                public void onApplied(Group appliedGroup, String msg) {
                    appliedGroup.setCheck(0);
                    String tip = StringUtils3.isEmpty(msg) ? "您的申请已发送成功" : msg;
                    ToastUtils2.show(getContext(), tip);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 3000L);
                }

                @Override
                public void onFailed(String error) {
                    String msg = StringUtils3.isEmpty(error) ? "请求发送失败" : error;
                    ToastUtils2.showToast(attachedActivity, msg);
                }

                @Override
                public void onClose() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onResult(TData<String> data) {
                }

                public void onRequestStart() {
                }
            });
        }
    }

    /**
     * Cannot be cancelled. The user either joins or leaves the page.
     */
    private void showJoinDialog(String why) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setMessage(why);
        customerDialog.setCancelable(false);
        customerDialog.setPositiveButton(getString(R.string.schedule_join),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        joinGroup((String) null);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).show();
    }

    /**
     * Groups that require approval go straight to the join flow with the standard dialog message.
     * Other groups first show the server's error text.
     */
    private void promptJoin(String errMsg) {
        if (needsCheck(group)) {
            String eMsg = getString(R.string.join_group_dialog_title_message);
            joinGroup(eMsg);
        } else {
            showJoinDialog(errMsg);
        }
    }

    /**
     * Uploads the file as the "introduce_imgs" part, with the fields from buildFieldsMap. The maps
     * travel in the callbacks object because onCreateLoader copies them into the loader's
     * arguments. The old loader is destroyed first so a new upload really runs.
     */
    private void uploadCover(String uploadFilePath) {
        getLoaderManager().destroyLoader(UPLOAD_COVER_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls.getUploadCoverUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        HashMap<String, String> fieldsMap = buildFieldsMap();
        HashMap<String, File> filesMap = new HashMap<>();
        filesMap.put("introduce_imgs", new File(uploadFilePath));
        getLoaderManager().initLoader(UPLOAD_COVER_LOADER_ID, args, new ResultLoaderCallbacks(fieldsMap, filesMap));
    }

    private boolean canAddTopic(Group group) {
        return userAuth != null && userAuth.getOperationAuth() != null && userAuth.getOperationAuth().getAdd() == 1;
    }

    private boolean needsCheck(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    private boolean canAddDataFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    private boolean canAddMember(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    private boolean isJoined(Group group) {
        return group != null && group.getStatus_join() == 1;
    }

    /**
     * Hiding removes the pager and the indicator. Showing does not reveal the indicator itself;
     * showHeader does that only when there is a materials tab.
     */
    private void showContent(boolean show) {
        showHeader(show);
        if (show) {
            resourcePager.setVisibility(View.VISIBLE);
            searchBarView.setVisibility(View.VISIBLE);
        } else {
            resourcePager.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
        }
    }

    private void showHeader(boolean show) {
        if (show) {
            bindGroupHeader();
            if (hasMaterialTab()) {
                tabIndicator.setVisibility(View.VISIBLE);
                tabDividerView.setVisibility(View.VISIBLE);
            }
        } else {
            searchBarView.setVisibility(View.GONE);
            tabDividerView.setVisibility(View.GONE);
        }
    }

    private void setTitleArrow(int res) {
        Drawable drawable = getResources().getDrawable(res);
        if (drawable != null) {
            //此为必须写的
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
            titleView.setCompoundDrawablePadding(20);  //设置图片和文字的间距
        }
    }

    private void openGroupChat(String groupChatId) {
        // 进入群聊
        Intent intent = new Intent(attachedActivity, ChattingActivity.class);
        // The chat id is passed as "imGroupName".
        Bundle b = new Bundle();
        b.getParcelable("group");
        b.putString("imGroupName", groupChatId);
        intent.putExtras(b);
        attachedActivity.startActivity(intent);
    }

    /**
     * Replaces the stored group and restarts the tab-resource loader for the root listing.
     * onTabResourceLoaded handles the result.
     */
    public void loadTabResource(Group group) {
        this.group = group;
        Bundle args = new Bundle();
        String url = ApiUrls.getGroupResourceUrl(1, this.group.getId(), -1L, 0);
        args.putString("apiUrl", url);
        getLoaderManager().destroyLoader(TAB_RESOURCE_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(TAB_RESOURCE_LOADER_ID, args, new ResultLoaderCallbacks());
    }

    /**
     * Pull-to-refresh is allowed only while the app bar is fully expanded (offset at or above 0)
     * and only on list-like pages. For extended groups these are communities of type 1, 2 or 4;
     * for others, positions 0 and 2. While allowed, the pager's parent is asked not to intercept
     * touches. Example: offset -40 on position 0 disables it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (group != null && group.getExtendType() == 1) {
            if (getCurrentCommunityType() == 1||getCurrentCommunityType() == 2||getCurrentCommunityType() == 4) {
                if (verticalOffset >= 0) {
                    pullRefreshView.setPullToRefreshEnabled(true);
                    resourcePager.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    pullRefreshView.setPullToRefreshEnabled(false);
                    resourcePager.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                pullRefreshView.setPullToRefreshEnabled(false);
                resourcePager.getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            if (resourcePager.getCurrentItem() == 0||resourcePager.getCurrentItem() == 2) {//topicRootListFragment
                if (verticalOffset >= 0) {
                    pullRefreshView.setPullToRefreshEnabled(true);
                    resourcePager.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    pullRefreshView.setPullToRefreshEnabled(false);
                    resourcePager.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                pullRefreshView.setPullToRefreshEnabled(false);
                resourcePager.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Type-1 and type-2 community pages only reload their web content and end the animation at
        // once. Every other page reloads the group data and posts a ChatRefreshEvent.
        if(getCurrentCommunityType() == 1||getCurrentCommunityType() == 2){
            reloadWebPage(getCurrentCommunityType());
            pullRefreshView.refreshComplete();
        }else {
            isRefreshing = true;
            loadGroupInfo();
            EventBus.getDefault().post(new ChatRefreshEvent());
        }
    }

    @Subscribe
    public void refreshGroupInfoChatRoom(CallingStatusEvent event) {
        int state = event.state;
        if (state == 5) {
            reloadWebPage(1);
        } else {
            group.setShowChatRoom(state);
            initTabs();
        }
    }

    public void onCoverSelected(String uploadFilePath) {
        uploadCover(uploadFilePath);
    }

    /** Long press on the cover: offers to change it; a picked picture goes to onCoverSelected. */
    private void showCoverOptions(String imageUrl) {
        PelteMexPopup coverPopup = new PelteMexPopup();
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.group_change_cover));
        coverPopup.showOptions(attachedActivity, options);
        coverPopup.show(coverImageView);
        coverPopup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                // Opens the album with no preselection, one item, and media type 1. The result
                // returns under REQUEST_CODE_62244.
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedBmp", new ArrayList<>());
                bundle.putInt(IMG_MAX_SIZE_KEY, 1);
                bundle.putInt("chooseMediaType", 1);
                ServiceRegistry.getMediaService().openAlbum(attachedActivity, ResourceTopicListFragment.this, bundle, REQUEST_CODE_62244);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The type is passed as chooseMediaType; showAddOptions passes 1. The result, handled under
     * REQUEST_PICK_IMAGE, goes to the upload screen.
     */
    public void pickMedia(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("canChooseOriginalImg", 1);
        bundle.putSerializable("selectedBmp", new ArrayList<>());
        bundle.putInt(IMG_MAX_SIZE_KEY, 1);
        bundle.putInt("chooseMediaType", type);
        ServiceRegistry.getMediaService().openAlbum(attachedActivity, this, bundle, REQUEST_PICK_IMAGE);
    }

    /**
     * Same addressing as sendNotice, but no result is expected, and the circle tag is added only
     * when navToTopic is true.
     */
    private void openNoticeEditor(boolean navToTopic) {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> targetGroups = new ArrayList<>();
        targetGroups.add(group);
        selPersonInfo.list_group.addAll(targetGroups);
        Intent intent = new Intent(attachedActivity, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        if (navToTopic) {
            intent.putExtra("tag", "circleId" + group.getId());
        }
        startActivity(intent);
    }

    public static ResourceTopicListFragment newInstance(Bundle bundle) {
        ResourceTopicListFragment fragment = new ResourceTopicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Web tabs hide the toolbar and client tool, stay in portrait, and show a close button on
     * forwarded pages. The title is applied only when non-empty.
     */
    private Fragment createWebFragment(String url, String title) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        if (!TextUtils.isEmpty(title)) {
            params.setTitle(title);
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        params.setCanLandscape(false);
        params.setShowCloseBtnOnForwardPage(1);
        webFragment = WebAppViewerFragment.newInstance(params);
        return webFragment;
    }

    /**
     * On success it reads data.introduceImgList from the raw JSON and replaces the group's image
     * list in place, then redraws the cover. Parse errors are logged and the old cover is kept. On
     * failure, the server message is shown, or a default text when it is empty.
     */
    private void onCoverUploaded(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result.getRawData());
                jsonObject = jsonObject.optJSONObject("data");
                String introduceImgListStr = jsonObject.optString("introduceImgList");
                List<String> introduceImgList = (List<String>) new com.google.gson.Gson().fromJson(introduceImgListStr,
                        new com.google.gson.reflect.TypeToken<List<String>>() {
                        }.getType());
                if (introduceImgList != null) {
                    group.getIntroduceImgList().clear();
                    group.getIntroduceImgList().addAll(introduceImgList);
                    showCover();
                }
            } catch (Exception e) {
                Logger.error("ResourceTopicListFragment", Log.getStackTraceString(e));
            }
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isEmpty(msg)) {
                msg = "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试";
            }
            ToastUtils2.showToast(attachedActivity, msg);
        }
    }

    private void initViews(View view) {
        toolbarView = view.findViewById(R.id.toolbar);
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollCurrentToTop();
            }
        });
        pullRefreshView = (PullToRefreshBaseView) view.findViewById(R.id.pull_refresh_resource);
        tabDividerView = view.findViewById(R.id.tablayout_below_divider);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.clbarLayout);
        parentView = view.findViewById(R.id.parentView);
        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(this);
        searchBarView = view.findViewById(R.id.searchBar);
        searchBarView.setOnClickListener(this);
        view.findViewById(R.id.group_profile).setOnClickListener(this);
        groupAvatar = (GroupAvatar) view.findViewById(R.id.ga_avatar);
        groupNameView = (TextView) view.findViewById(R.id.tv_name);
        memberCountView = (TextView) view.findViewById(R.id.tv_member_count);
        topicCountView = (TextView) view.findViewById(R.id.tv_topic_count);
        coverImageView = (ImageView) view.findViewById(R.id.iv_group_cover);
        tabIndicator = (MagicIndicator) view.findViewById(R.id.tabs_home_page);
        tabIndicator.setVisibility(View.GONE);
        commonNavigator = new CommonNavigator(getContext());
        resourcePager = (DispatchViewPager) view.findViewById(R.id.vp_resource);
        // A limit of 10 keeps up to ten pages on each side alive, so web and list tabs keep their
        // state while the user switches tabs.
        resourcePager.setOffscreenPageLimit(10);
        resourcePager.setCanScroll(false);
        ViewPagerScroller scroller = new ViewPagerScroller(attachedActivity);
        // With duration 0, setCurrentItem jumps to the page instead of animating.
        scroller.setDuration(0);
        scroller.replaceViewPagerScroller(resourcePager);
        loadingView = view.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        resourcePager.addOnPageChangeListener(pageChangeListener);
        pullRefreshView.setOnRefreshListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        // Runs once, after the first layout: a title that wraps to two lines drops to 14 sp,
        // otherwise 18 sp. The listener then removes itself, so later title changes keep that
        // size.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titleView.getLineCount() >= 2) {
                    titleView.setTextSize(14.0F);
                } else {
                    titleView.setTextSize(18.0F);
                }
                titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        titleView.setMaxLines(2);
        updateTitle();

        //班群大活动添加布局
        chatHeadView = view.findViewById(R.id.rlGroupChatHeadView);
        recentMessageView = (TextView) view.findViewById(R.id.tvResentMessage);
        chatTimeView = (TextView) view.findViewById(R.id.tvChatTime);
        chatHeadView.setVisibility(View.GONE);
        initClassTitle();

    }

    /**
     * Parcelable payload of the tab-resource loader: the root resources plus a count.
     * writeToParcel and the Parcel constructor must keep the same order, list first and count
     * second.
     */
    public static class TabResource implements Parcelable {

        public static final Parcelable.Creator<TabResource> CREATOR = new Parcelable.Creator<TabResource>() {
            @Override
            public TabResource createFromParcel(Parcel source) {
                return new TabResource(source);
            }

            @Override
            public TabResource[] newArray(int size) {
                return new TabResource[size];
            }
        };

        public List<Resource> list;
        public int rootFilesCount;

        public List<Resource> getList() {
            return list;
        }

        public int getRootFilesCount() {
            return rootFilesCount;
        }

        public void setList(List<Resource> list) {
            this.list = list;
        }

        public void setRootFilesCount(int rootFilesCount) {
            this.rootFilesCount = rootFilesCount;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(list);
            dest.writeInt(this.rootFilesCount);
        }

        public TabResource(Parcel in) {
            this.list = in.createTypedArrayList(Resource.CREATOR);
            this.rootFilesCount = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Callback object for every loader id. The field and file maps are set only for the cover
     * upload, through the second constructor.
     */
    public final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public ResultLoaderCallbacks() {

        }

        public ResultLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader;
            switch (id) {
                case GROUP_INFO_LOADER_ID:      // 小组详情信息加载
                case TAB_RESOURCE_LOADER_ID:    // 加载Tab资料数据
                case CHAT_GROUP_LOADER_ID:      // 创建班级群聊信息
                    // Plain requests share one DataLoader setup with the background parser. The
                    // upload also carries its multipart maps, and unknown ids get no loader.
                    loader = new DataLoader(getActivity(), args);
                    ((DataLoader) loader).setOnCompleteListener(loaderCompleteListener);
                    break;
                case UPLOAD_COVER_LOADER_ID:    // 上传小组封面图片
                    args.putSerializable("fieldsMap", fieldsMap);
                    args.putSerializable("filesMap", filesMap);
                    loader = new DataLoader(getActivity(), args);
                    ((DataLoader) loader).setOnCompleteListener(loaderCompleteListener);
                    break;
                default:
                    loader = null;
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            final int id = loader.getId();
            // The loader is destroyed before its result is handled, so the next initLoader with
            // the same id starts a new request.
            getLoaderManager().destroyLoader(id);
            switch (id) {
                case GROUP_INFO_LOADER_ID:          // 小组详情
                    onGroupInfoLoaded(result);
                    break;
                case TAB_RESOURCE_LOADER_ID:        // Tab资料
                    onTabResourceLoaded(result);
                    break;
                case CHAT_GROUP_LOADER_ID:      // 班级群聊
                    onGroupChatCreated(result);
                    break;
                case UPLOAD_COVER_LOADER_ID:   // 上传小组封面图片
                    onCoverUploaded(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * A null list is replaced by an empty one. The spinner is hidden through a posted runnable. On
     * failure a retry view reloads using the current group.
     */
    private void onTabResourceLoaded(Result result) {
        if (result.getStatus() == 1) {
            TabResource tabResource = (TabResource) result.getData();
            if (tabResource.getList() == null) {
                tabResource.setList(new ArrayList<Resource>());
            }
            tabResource.getList();
            refreshHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadTabResource();
                }
            });
            ToastUtils2.showError(getActivity(), result.getMessage());
        }
    }

    /**
     * Reads groupChatId, groupname and chatLogo from data. When the id is not blank, the new chat
     * is posted as a topic. Failure statuses show the server message.
     */
    private void onGroupChatCreated(Result result) {
        if (result.getStatus() == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result.getRawData());
                jsonObject = jsonObject.optJSONObject("data");
                if (jsonObject != null) {
                    final String groupChatId = jsonObject.optString("groupChatId");
                    final String groupname = jsonObject.optString("groupname");
                    JSONArray jsonNameArray = jsonObject.optJSONArray("chatLogo");
                    ArrayList<String> jsonList = new ArrayList<>();
                    if (jsonNameArray != null) {
                        for (int i = 0; jsonNameArray.length() > i; i++) {
                            jsonList.add(jsonNameArray.getString(i));
                        }
                    }

                    if (!StringUtils3.isBlank(groupChatId)) {
                        sendGroupChatTopic(groupChatId, groupname, jsonList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils2.showToast(attachedActivity, result.getMessage());
        }
    }

    /**
     * Opens, through the shared link opener, every entry of types 1 to 3 whose name equals the
     * clicked text, keeping its title and toolbar type.
     */
    private void openCommunityMenu(List<LearningCommMenu> menus, String item) {
        if (menus != null && !menus.isEmpty()) {
            for (LearningCommMenu menu : menus) {
                int type = menu.getType();
                int toolbarType = menu.getToolbarType();
                String menuName = menu.getName();
                String menuUrl = menu.getUrl();
                if ((type == 1 || type == 2 || type == 3) && StringUtils3.equals(item, menuName)) {
                    WebLink webLink = new WebLink();
                    webLink.setTitle(menuName);
                    webLink.setUrl(menuUrl);
                    webLink.setToolbarType(toolbarType);
                    WebHookManager.getInstance().getLinkOpener().open(attachedActivity, webLink);
                }
            }
        }
    }

    /**
     * The new-folder entry needs addDataFolder; the edit and add-resource entries need addData.
     */
    private void addMaterialMenuItems(List<String> list) {
        if (group.getGroupAuth().getAddDataFolder()==1) {
            list.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData()==1) {
            list.add(getString(R.string.menu_group_list_edit));
            list.add(getString(R.string.menu_group_add_resource));
        }
    }

    /**
     * The previous lastUpdateTime is kept across the replacement, and live data is written to the
     * offline cache read by loadGroupInfo. Content is shown when the topic list is public, when
     * the user is a member, or when isShow is not 0. Example: showTopicList 0, not joined, isShow
     * 0 hides it.
     */
    private void onGroupLoaded(String msg, final Resource2<TData<Group>> resource, boolean isReadCache) {
        loadingView.setVisibility(View.GONE);
        long lastUpdateTime = group.getLastUpdateTime();
        //获取数据
        if (isReadCache) {
            group = JsonParser.getInstance().fromJson(msg, Group.class);
        } else {
            group = resource.data.getData();
            if (group != null) {
                GroupChatCache.getInstance(attachedActivity).updateCircleName(group.getId(), group.getName());
                String strCache = JsonParser.getInstance().toJson(group);
                topicCache.saveCacheWithoutFolder(group.getId(), group.getId(), 1, AccountManager.getInstance().getCurrentUser().getPuid(), strCache);
            }
        }
        if (lastUpdateTime > 0) {
            group.setLastUpdateTime(lastUpdateTime);
        }
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }
        int isShow = group.getIsShow();
        int topicShow = group.getShowTopicList();
        initTabsIfIdle();
        isRefreshing = false;
        if (topicShow == 1) {
            showContent(true);
        } else if (isJoined(group)) {
            showContent(true);
        } else if (isShow == 0) {//是否关闭小组能见度
            showContent(false);
        } else {
            showContent(true);
        }
    }

    /**
     * User code "0" allows everyone. "1" and "15" need addMem 1, and "5" needs modifyName 1. Any
     * other code is refused.
     */
    private boolean hasMenuPermission(String user, int addmem, int modifyname) {
        if (user.equals("0")) {
            return true;
        } else if ((user.equals("1") || user.equals("15")) && addmem==1) {
            return true;
        } else if (user.equals("5") && modifyname==1) {
            return true;
        }
        return false;
    }

    public static class RefreshHandler extends Handler {

        public WeakReference<ResourceTopicListFragment> fragmentRef;

        public RefreshHandler(ResourceTopicListFragment f) {
            this.fragmentRef = new WeakReference<ResourceTopicListFragment>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that must stay in step. getItemPosition
     * returns POSITION_NONE, so FragmentStatePagerAdapter drops and recreates every page after
     * notifyDataSetChanged, which initTabs relies on when it rebuilds the tabs.
     */
    public static class TopicPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<Fragment>();
        public final List<String> titles = new ArrayList<String>();

        public TopicPagerAdapter(FragmentManager fragment) {
            super(fragment);
        }

        public void clearTabs() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        private void appendTab(Fragment f, String title) {
            this.fragments.add(f);
            this.titles.add(title);
        }

        /**
         * An index beyond the end is clamped to the end. Example: index 3 with one tab appends at
         * 1.
         */
        private void insertTabAt(int index, Fragment f, String title) {
            if (index > this.fragments.size()) {
                index = this.fragments.size();
            }
            this.fragments.add(index, f);
            this.titles.add(index, title);
        }

        /**
         * Returns the first tab with exactly this title, or -1.
         */
        private int indexOfTab(String title) {
            return titles.indexOf(title);
        }
    }

    /**
     * Exactly five tabs share the spare screen width as padding: 15 dp at each edge plus equal
     * gaps. Example: a 1080 px screen, 45 px edges and 600 px of titles give ((1080 - 90) - 600) /
     * 4 / 2 = 48 px on each inner side. Any other count gives each title width divided by the
     * count, so two tabs are 540 px each.
     */
    public class TopicTitleNavigatorAdapter extends CommonNavigatorAdapter {

        public List<SimplePagerTitleView> titleViews = new ArrayList<>();

        public TopicTitleNavigatorAdapter(Context context) {
            int width = DisplayUtils.getScreenWidth(getActivity());
            int pagerWidth = 0;
            int wSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // The titles are measured here, in the constructor, against the adapter that is
            // attached at that moment. initTabs creates a new adapter after each rebuild, so these
            // views and widths follow the current tabs.
            for (int i = 0; i < resourcePager.getAdapter().getCount(); i++) {
                TextView p = createTitleView(context, resourcePager.getAdapter().getPageTitle(i));
                p.measure(wSpec, wSpec);
                pagerWidth += p.getMeasuredWidth();
                titleViews.add((SimplePagerTitleView) p);
            }
            if (titleViews.size() == 5) {
                int paddingLeft = DisplayUtils.dp2px(context, 15.0F);
                int paddingRight = paddingLeft;
                int paddingMid = ((width - paddingLeft - paddingRight) - pagerWidth) / (titleViews.size() - 1) / 2;
                for (int i = 0; i < titleViews.size(); i++) {
                    SimplePagerTitleView t = titleViews.get(i);
                    if (i == 0) {
                        t.setPadding(paddingLeft, 0, paddingMid, 0);
                    } else if (i == titleViews.size() - 1) {
                        t.setPadding(paddingMid, 0, paddingRight, 0);
                    } else {
                        t.setPadding(paddingMid, 0, paddingMid, 0);
                    }
                }
            } else {
                int eachWidth = width / titleViews.size();
                for (int i = 0; i < titleViews.size(); i++) {
                    SimplePagerTitleView t = titleViews.get(i);
                    t.setWidth(eachWidth);
                }
            }
        }

        private SimplePagerTitleView createTitleView(Context context, CharSequence title) {
            final BoldPagerTitleView simplePagerTitleView = new BoldPagerTitleView(context);
            simplePagerTitleView.setText(title);
            simplePagerTitleView.setTextSize(16.0F);
            simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
            return simplePagerTitleView;
        }

        @Override
        public int getCount() {
            return resourcePager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView titleView = titleViews.get(index);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resourcePager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Blue line indicator, 16 dp wide and 2 dp high, with 2 dp rounded ends, in mode 2.
            TopicLinePagerIndicator indicator = new TopicLinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(2);
            indicator.setRoundRadius(ScreenUtils.dip2px(context, 2.0F));
            indicator.setLineHeight(ScreenUtils.dip2px(context, 2.0F));
            indicator.setLineWidth(ScreenUtils.dip2px(context, 16.0F));
            return indicator;
        }
    }

    private void openClassChat(String chatId, CourseGroupClassItem item, Course course) {
        // Needs a chat id and a course. The class is opened from the item's class id, bbsid and
        // chat id.
        if (StringUtils3.isBlank(chatId) || course == null) {
            return;
        }

        Clazz c = new Clazz();
        c.id = item.getClassId();
        c.bbsid = item.getClassBbsid();
        c.chatid = item.getChatId();
        c.course = course;
        WebLauncher.getInstance().openClazz(attachedActivity, c, false);

    }

    /**
     * Finds the current tab's community of type showType and reloads its web client, when one
     * exists. Pages that are not web fragments are left alone.
     */
    private void reloadWebPage(int showType) {
        String title = "";
        if (communities != null && !communities.isEmpty()) {
            for (LearningCommunity community : communities) {
                String name = community.getName();
                int type = community.getType();
                if (resourcePager.getCurrentItem() == pagerAdapter.indexOfTab(name) && type == showType) {
                    title = name;
                }
            }
        }
        int position = pagerAdapter.indexOfTab(title);
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof WebAppViewerFragment) {
            WebAppViewerFragment webappfragment = (WebAppViewerFragment) fragment;
            if (webappfragment.getWebClient() != null) {
                webappfragment.getWebClient().reload();
            }
        }
    }

    private Attachment createChatGroupAttachment(AttChatGroup attChatGroup) {

        // Chat-group attachment: type 30, with a mission part of atype 37 alongside the chat data.
        Attachment att = new Attachment();
        att.setAttachmentType(30);
        AttMission attMission = new AttMission();
        attMission.setAtype(37);
        att.setAtt_mission(attMission);
        att.setAtt_chat_group(attChatGroup);
        return att;
    }

    /**
     * Posts the new chat as a topic in this group. A null result is ignored, result 1 reloads the
     * topics, and anything else shows the error text.
     */
    public void sendGroupChatTopic(String groupChatId, String groupName, ArrayList<String> chatList) {
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(groupChatId);
        attChatGroup.setListPic(chatList);
        attChatGroup.setGroupName(groupName);
        ArrayList<Attachment> atts = new ArrayList<Attachment>();
        atts.add(createChatGroupAttachment(attChatGroup));

        TopicSender.getInstance().send(attachedActivity,
                group,
                AccountManager.getInstance().getCurrentUser(),
                atts,
                new TaskCallback() {

                    @Override
                    public void onPreExecute() {


                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (result == null) {

                            return;
                        }
                        TData ret = (TData) result;
                        if (ret.getResult() == 1) {
                            if (topicListFragment != null) {
                                topicListFragment.loadTopics(true);
                            }
                        } else {
                            ToastUtils2.showToast(attachedActivity, ret.getErrorMsg());
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object data) {

                    }
                }
        );
    }

    /**
     * Loader-path counterpart of onGroupLoaded. It keeps lastUpdateTime and GroupAuth the same way
     * but writes no cache and does not check showTopicList.
     */
    private void onGroupInfoLoaded(Result result) {
        if (result.getStatus() == 1) {
            loadingView.setVisibility(View.GONE);
            long lastUpdateTime = group.getLastUpdateTime();
            group = (Group) result.getData();
            if (lastUpdateTime > 0L) {
                group.setLastUpdateTime(lastUpdateTime);
            }
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }
            int isShow = group.getIsShow();
            initTabsIfIdle();
            isRefreshing = false;
            if (isJoined(group)) {
                showContent(true);
            } else if (isShow == 0) {
                showContent(false);
            } else {
                showContent(true);
            }
            pullRefreshView.refreshComplete();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGroupInfo();
                }
            });
            ToastUtils2.showError(getActivity(), result.getMessage());
        }
    }

    /**
     * Either the local files or the cloud files, or both, are passed on. The bbsid falls back to
     * an empty string, and the result returns under REQUEST_UPLOAD_FILES.
     */
    private void openUpload(List<ImportFileInfo> fileList, List<DalneTiaFile1> dalneTiaList) {
        Intent intent = new Intent(getContext(), TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        if (fileList != null && !fileList.isEmpty()) {
            ArrayList<ImportFileInfo> selectedFiles = new ArrayList<>();
            selectedFiles.addAll(fileList);
            bundle.putSerializable("selectFile", selectedFiles);
        }
        if (dalneTiaList != null && !dalneTiaList.isEmpty()) {
            bundle.putSerializable("selectCloudDiskFile1", (Serializable) dalneTiaList);//网盘返回直接存入
        }
        if (group != null) {
            bundle.putString("bbsid", !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "");
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD_FILES);
    }

    /**
     * Each recording gets a fresh EditorData id. The attachment is built on the background
     * executor and the upload screen opens on refreshHandler's thread. Nothing happens when the
     * attachment or its video part is null.
     */
    private void uploadVideo(final Uri videoUri) {
        if (videoUri == null) {
            return;
        }
        editorData = new EditorData();
        editorData.setId(UUID.randomUUID().toString());
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final UploadAttachment attachment = VideoAttachmentHelper.createUploadAttachment(getContext(),
                        videoUri, ResourceTopicListFragment.this.editorData.getId(),
                        Codes.FROM_GROUP_VIDEO);
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attachment != null) {
                            AttVideo attVideo = attachment.getAttachment().getAtt_video();
                            if (attVideo != null) {
                                String videoPath = attVideo.getFile_path();
                                List<ImportFileInfo> fileList = new ArrayList<>();
                                fileList.add(new ImportFileInfo(videoPath));
                                openUpload(fileList, null);
                            }

                        }
                    }
                });
            }
        });
    }

}
