package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.misavio.common.model.BaseGearBean;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.course.ui.CourseMangeActivity;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.model.HeaderItem;
import com.elnoren.mobile.misavio.ui.ClassPPTActivity;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;
import com.elnoren.mobile.misavio.ui.CourseItem;
import com.elnoren.mobile.misavio.ui.CourseMissionActivity;
import com.elnoren.mobile.misavio.ui.CreateClassActivity;
import com.elnoren.mobile.misavio.ui.EditMissionActivity;
import com.elnoren.mobile.misavio.ui.PersonalMissionLibrary;
import com.elnoren.mobile.misavio.ui.TeachLessonListActivity;
import com.elnoren.mobile.misavio.ui.TeacherClassManagerActivity;
import com.elnoren.mobile.misavio.ui.TeacherCourseAdapter;
import com.elnoren.mobile.misavio.view.TeacherCourseHeader;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.refresh.PullToRefreshBase;
import com.fanzhou.refresh.PullToRefreshExpandableListView;
import com.fanzhou.widget.SlideExpandableListView;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import app.api.ApiUrls2;
import app.attachment.AttachmentParser;
import app.course.data.CourseRepository;
import app.course.data.WebLauncher;
import app.editor.GroupMissionEditFragment;
import app.misavio.VerifyCodeLauncher;
import app.misavio.settings.ApiUrls;
import app.misavio.settings.RequestChecker;
import app.group.select.GroupNavigator;
import app.iclass.sync.TempDataCache;
import app.lifecycle.FragmentLauncher;
import app.live.player.ClientToolUtil;
import app.live.player.LivePlayerManager;
import app.log.Logger;
import app.reader.net.ActivityUtils;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.widget.PopupMenu;
import app.network.ApiClients;
import app.network.Resource2;
import app.recent.RecentSyncManager;
import app.resource.table.ResourceLogDao;
import app.valsazo.ui.LiveLauncher;
import app.base.BaseFragment;
import app.user.profile.RealNameHelper;
import app.util2.ImageUrls;
import app.util2.SharedPrefs;
import app.video.event.MissionTabEvent;
import app.video.upload.ChatMessageSender;
import course.api.CourseApi;
import notice.folder.edit.NoticeListFragment;
import topic.body.TopicBodyFragment;
import json.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is held in public instance fields that the anonymous listeners and inner classes below
 * read and write directly; pendingAids is the one mutable static field.
 */
@Deprecated
public class TeacherCourseFragment extends BaseFragment {
    /**
     * Request codes passed to startActivityForResult or FragmentLauncher.launchForResult;
     * onActivityResult branches on several of them, together with the literal 26744, whose branch
     * acts only while verificationPending is set.
     */
    public static final int REQUEST_CODE_PAYMENT = 13920;
    public static final int REQUEST_CODE_COURSE_EDIT = 13921;
    public static final int REQUEST_CODE_CLAZZ_SEARCH = 13922;
    /**
     * SharedPrefs key under which applyCourse stores the last applied course as JSON, with the
     * course id as the second key part; loadCachedCourse reads it back when a course request
     * fails.
     */
    public static final String CLASS_LIST_CACHE_KEY = "course_class_list";
    public static final int REQUEST_CODE_CLASS_TASK = 13923;
    public static final int REQUEST_CODE_ATTACH_ADD = 35200;
    public static final int REQUEST_CODE_MISSION_LIBRARY = 35201;

    /**
     * Loader ids, routed by onCreateLoader and onLoadFinished: LOADER_COURSE_AUTHORITY fetches the
     * course itself through LoadingCallback, LOADER_SIGN_STATUS fetches permission settings that
     * are parsed as CourseAuthority, and LOADER_MISSION_LIST parses a screen-cast status. Callers
     * destroy a loader before initLoader with its id, so a fresh request is made instead of the
     * last result being delivered again.
     */
    public static final int LOADER_COURSE_INFO = 2304;
    public static final int LOADER_COURSE_AUTHORITY = 2305;
    public static final int LOADER_COURSE_DETAIL = 2306;
    public static final int LOADER_MISSION_UNSTARTED = 2307;
    public static final int LOADER_MISSION_ONGOING = 2308;
    public static final int LOADER_MISSION_ENDED = 2309;
    public static final int LOADER_CLAZZ_DELETE = 2310;
    public static final int LOADER_ATTACH_DETAIL = 2320;
    public static final int LOADER_MISSION_DETAIL = 2312;
    public static final int LOADER_TOPIC_LIST = 2313;
    public static final int LOADER_SIGN_STATUS = 2324;
    public static final int LOADER_COUNT_STATUS = 2325;
    public static final int LOADER_STATISTICS_MISSION = 2326;
    public static final int LOADER_MISSION_LIST = 2327;

    /**
     * Aids of missions whose start or end request is in flight. Being static, the set is shared by
     * every instance of this fragment; changeMissionState adds an aid, refreshAttachmentDetail
     * removes it when the reply arrives, and onMissionClick refuses a tap on an aid still in the
     * set.
     */
    public static Set<String> pendingAids = new HashSet<>();

    /**
     * The course being shown. applyCourse and onCourseLoaded copy isMirror from the old object
     * onto the new one before replacing it, so that flag survives a reload; the course-edit
     * results replace it as returned.
     */
    public Course course;
    /**
     * Class used for mission actions, chat, the class manager and web URLs. It is set to the first
     * class in onCreateView and again in refreshClassList when the course has exactly one class,
     * and stays null for a course with no classes.
     */
    public Clazz currentClazz;
    /**
     * Class passed in by newInstance(Course, Clazz); after the first course load
     * checkClazzExistsAndOpen opens its task page, or finishes the host when the class is no
     * longer in the course.
     */
    public Clazz initialClazz;
    /**
     * Role copied from the loaded course; without a CourseAuthority, buildHeaderItems shows eight
     * entries for role 1 and three for other roles.
     */
    public int courseRole;
    /**
     * First entry of the permission settings reply, or null when that request failed or returned
     * none; null makes buildHeaderItems and showPopupMenu fall back to their defaults.
     */
    public CourseAuthority courseAuthority;

    public Button leftButton;
    public TextView titleView;
    public Button rightButton;

    /**
     * Pull-to-refresh wrapper whose refreshable view is cast to SlideExpandableListView
     * throughout; courseHeader is its list header.
     */
    public PullToRefreshExpandableListView classListView;
    public TextView emptyPromptView;
    public View loadingView;
    public TextView loadingText;
    public View reloadView;
    public TextView deleteTipView;
    /**
     * Header with course entries, cover and the mission tabs; initView makes it invisible until
     * buildHeaderItems shows it.
     */
    public TeacherCourseHeader courseHeader;

    /**
     * Holds the chat, mission and student buttons. refreshClassList shows it only when the course
     * has exactly one class, and that same branch sets currentClazz, so its buttons can rely on
     * currentClazz being set.
     */
    public View bottomToolbar;
    public TextView chatView;
    public TextView missionView;
    public TextView studentView;

    public FrameLayout bootPageLayout;
    public TextView screenControlView;
    public TeacherCourseAdapter classAdapter;

    /**
     * Attach menu shown in R.id.fl_operation by replaceOperationFragment; its listener is
     * AttachMenuListener, and it is given this fragment's own arguments Bundle rather than a copy.
     */
    public MissionOperationFragment operationFragment;

    // TAB: unstarted|ongoing|ended
    public String unstartedKeyword = "";
    /**
     * Together with unstartedKeyword above, holds the "mcode" value that parseCodeResult stores
     * for each tab's list.
     */
    public String ongoingKeyword = "";
    public String endedKeyword = "";

    /**
     * Rows the adapter shows. initView hands this list to TeacherCourseAdapter, and
     * refreshClassList and refreshTabList change its contents with clear and addAll before
     * notifyDataSetChanged. A row's type is 0 for a class, 1 for a mission group and 2 for a
     * single mission.
     */
    public List<CourseItem> classItems = new ArrayList<>();
    /**
     * Mission groups per tab as built by parseMissionList: type 1 items whose sub lists hold type
     * 2 missions. onMissionTabLoaded fills them, and refreshTabList copies the one for currentTab
     * into classItems.
     */
    public List<CourseItem> unstartedItems = new ArrayList<>();
    public List<CourseItem> ongoingItems = new ArrayList<>();
    public List<CourseItem> endedItems = new ArrayList<>();

    /**
     * Selected mission tab: 0 unstarted, 1 ongoing, 2 ended. It picks the list shown, the loader
     * refreshMissions uses and the state value currentTab + 1 sent by changeMissionState. It is
     * assigned only in onEvent, onActivityResult and refreshAttachmentDetail, not by the radio
     * group listener.
     */
    public int currentTab = 0;
    /**
     * Lets showStatusCounts select the ongoing tab on the first counts reply only, and only if
     * that reply has ongoing missions.
     */
    public boolean firstStatusLoad = true;
    /**
     * Mission whose start or end request is in flight; processAttachDetail reads its activity type
     * to pick the reply field, and refreshAttachmentDetail sends it into the class chat.
     */
    public Attachment pendingAttachment;
    public int pendingPosition = 0;
    /**
     * Gates error toasts and reload views in showLoadError and onMissionTabLoaded. It starts true,
     * is cleared by refreshTabList and by refreshClassList when there is more than one class, and
     * nothing here sets it back.
     */
    public boolean canShowErrors = true;
    /**
     * Set once applyCourse has applied a course and cleared by showLoadError; onResume reloads
     * only while it is set, and checkClazzExistsAndOpen acts only before it is first set.
     */
    public boolean courseLoaded = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment; callbacks arriving on other threads post through it before touching views.
     */
    public Handler mainHandler = new Handler();
    /**
     * Screen-cast state from the status endpoint: -1 until the first reply, and 1 means casting is
     * on, so the button offers to close it. A reply of 2 is never stored here.
     */
    public int screenCastState = -1;

    /**
     * Header callbacks: entry clicks are routed by title in onHeaderItemClick, and the header's
     * radio group gets checkedChangeListener once it reports ready.
     */
    public TeacherCourseHeader.OnItemOperationListener headerOperationListener =
            new TeacherCourseHeader.OnItemOperationListener() {
        @Override
        public void onItemClick(HeaderItem item) {
            onHeaderItemClick(item);
        }

        @Override
        public void onSearchClick() {
            openClazzSearch();
        }

        @Override
        public void onStatisticsClick() {
            loadStatistics();
        }

        @Override
        public void onCreateClick() {
            openCreateClass();
        }

        @Override
        public void onRadioGroupReady(RadioGroup group, int checkedId) {
            group.setOnCheckedChangeListener(checkedChangeListener);
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();

            } else if (id == R.id.btnRight) {
                openCourseManageOrShare();

            } else if (id == R.id.item_catalog) {
                openChapterPage();

            } else if (id == R.id.item_resource) {
                openClassMaterialPage();

            } else if (id == R.id.item_faq) {
                if (course != null) {
                    // Course-level discussion from this button passes an empty class id and from
                    // 0, while the header's discussion entry passes null and -1.
                    openDiscuss(course.bbsid, "", 0);
                }

            } else if (id == R.id.item_homework) {
                openHomeworkPage();

            } else if (id == R.id.item_notice) {
                checkClassesThenChoose();

            } else if (id == R.id.tv_mission) {
                replaceOperationFragment();

            } else if (id == R.id.tv_student) {
                openClassManager();

            } else if (id == R.id.tv_chat) {
                openClazzChat(currentClazz);

            } else if (id == R.id.tv_label_all_mission) {
                openCreateClass();

            } else if (id == R.id.video_play) {
                loadStatistics();

            } else if (id == com.elnoren.mobile.R.id.search_bar) {
                openClazzSearch();

            } else if (id == R.id.item_statistic) {
                openStatisticsPage();

            } else if (id == R.id.tv_screen_control) {
                // While casting is on, a tap asks for confirmation before switching it off.
                // Otherwise taps are throttled to one per 300 ms and the switch request goes out
                // at once; loadScreenStatus(false) decides the direction from screenCastState.
                if (screenCastState == 1) {
                    showClosePptDialog();
                } else {
                    if (CommonUtils.isFastClick(300L)) {
                        return;
                    }
                    loadScreenStatus(false);
                }

            } else if (id == R.id.item_ppt) {
                openClassPpt();
            }
        }
    };

    /**
     * A tab change closes any open slide row and then rebuilds classItems from the stored list for
     * currentTab; the stored lists are not reloaded here.
     */
    public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            ((SlideExpandableListView) classListView.getRefreshableView()).closeSlideItem();
            // All three tab ids lead to updateExpandState; any other checked id skips it but still
            // refreshes the list.
            if (checkedId == R.id.rb_begin) {
                updateExpandState();
            } else if (checkedId == R.id.rb_start) {
                updateExpandState();
            } else if (checkedId == R.id.rb_end) {
                updateExpandState();
            }
            refreshTabList();
        }
    };

    /**
     * Group row taps: a class row opens its task page, and a mission row (type 2), which becomes a
     * group row when refreshTabList flattens a single group, opens the mission. Returning false
     * leaves the list's own expand or collapse handling in place.
     */
    public ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Rapid repeat taps are ignored, but still return false, so the list still toggles the
            // group.
            if (CommonUtils.isFastClick()) {
                return false;
            }
            CourseItem item = classAdapter.getGroup(groupPosition);
            if (item.getType() == 0) {
                openClassTask(item.getClazz());
            } else if (item.getType() == 2) {
                Attachment attachment = item.getMission();
                openMission(attachment);
            }
            return false;
        }
    };

    /**
     * Long press on a mission opens the batch editor, and only on the unstarted tab. The flat
     * position from the list counts the header row, so it is converted to a packed group/child
     * position before rows are looked up in the adapter.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            long packedPosition = classListView.getRefreshableView()
                    .getExpandableListPosition(position);
            int packedPositionType = ExpandableListView
                    .getPackedPositionType(packedPosition);
            switch (packedPositionType) {
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    // 长按的是子条目
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

                    CourseItem item = classAdapter.getChild(groupPosition, childPosition);
                    if (item.getType() == 2) {
                        // 子条目为作业类型
                        if (currentTab == 0) {
                            // 未开始的作业可进入编辑
                            pendingPosition = position;
                            // pendingPosition is recorded only for child rows; the same flat
                            // position goes to buildEditIntent as "position".
                            openMissionEdit(position);
                        }
                    }
                // The child case has no break and runs into default, which only breaks.
                default:
                    break;

                case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                    // 长按的是组条目
                    groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);

                    CourseItem courseItem = classAdapter.getGroup(groupPosition);
                    if (courseItem.getType() == 2) {
                        if (currentTab == 0) {
                            openMissionEdit(position);
                        }
                    }

                    break;
            }
            return false;
        }
    };

    /**
     * Child taps open the mission; the tap is reported as handled (true) even for rows that are
     * not missions.
     */
    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            if (CommonUtils.isFastClick()) {
                return false;
            }

            CourseItem item = classAdapter.getChild(groupPosition, childPosition);
            if (item.getType() == 2) {
                openMission(item.getMission());
            }

            return true;
        }
    };

    public int tabCount = 3;

    public boolean courseDeleted = false;

    /**
     * 下发作业相关回调事件
     */
    public TeacherCourseAdapter.OnItemActionListener itemOperationListener = new TeacherCourseAdapter.OnItemActionListener() {

        // Opens the editor on one mission in mode 3 with position 0 and the row's parent group.
        // The whole current tab is first turned into MissionListData, one per group with its
        // missions, and stored in TempDataCache under "data", with the tapped mission alone under
        // "attachments".
        @Override
        public void onMissionGroupClick(CourseItem item, int position) {
            ((SlideExpandableListView) classListView.getRefreshableView()).closeSlideItem();
            // Same tab-to-list mapping as refreshTabList, except that any tab other than 0 or 1
            // reads endedItems.
            List<CourseItem> items = null;
            if (currentTab == 0) {
                items = unstartedItems;
            } else if (currentTab == 1) {
                items = ongoingItems;
            } else {
                items = endedItems;
            }

            ArrayList<MissionListData> list = new ArrayList<>();
            for (CourseItem courseItem : items) {
                MissionListData data = new MissionListData();
                data.setMissionGroup(courseItem.getMissionGroup());
                // Groups that got no missions have a null sub list from parseMissionList, so their
                // MissionListData carries no mission list.
                if (courseItem.getSubList() != null) {
                    List<Attachment> missions = new ArrayList<>();
                    for (CourseItem courseItem1 : courseItem.getSubList()) {
                        missions.add(courseItem1.getMission());
                    }
                    data.setMissionList(missions);
                }

                list.add(data);
            }

            // item.getParent() is set only on type 2 rows built by parseMissionList, so this
            // callback expects a mission row.
            MissionGroup group = item.getParent().getMissionGroup();
            Attachment att = item.getMission();
            TempDataCache.getInstance().put("data", list);
            ArrayList<Attachment> attachments = new ArrayList<>();
            attachments.add(att);
            TempDataCache.getInstance().put("attachments", attachments);

            Intent intent = buildEditIntent(3, 0, group);
            getActivity().startActivity(intent);
        }

        // Renaming reuses CreateClassActivity, with the class id and name filled in.
        @Override
        public void onRenameClick(CourseItem item) {
            Clazz clazz = item.getClazz();
            ((SlideExpandableListView) classListView.getRefreshableView()).closeSlideItem();
            renameClazz(clazz);
        }

        // Class deletion asks first; archiveClazz then sends isfiled 1 for the class.
        @Override
        public void onDeleteClick(final CourseItem c) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getString(R.string.course_delete_message))
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            archiveClazz(c);
                        }
                    })
                    .setNegativeButton(R.string.comment_cancle, null);
            dialog.show();
        }

        @Override
        public void onDeleteMission(CourseItem item, int position) {
            confirmDeleteMission(item, position);
        }

        @Override
        public void onChatClick(Clazz clazz) {
            openClazzChat(clazz);
        }

        @Override
        public void onMissionWebClick(CourseItem item, int position) {
            openMissionDetailPage(item);
        }

        @Override
        public void onStatisticsClick(Clazz clazz) {
            openClazzStatistics(clazz);
        }

        @Override
        public void onDiscussClick(Clazz clazz, int position) {
            openDiscuss(clazz.bbsid, clazz.id, position);
        }

        // Start/stop action on a mission; only chat-course missions (attachment type 15) react. On
        // the unstarted tab an HTML mission opens its page instead of being started. Otherwise the
        // tap is refused while the same aid is in pendingAids, and after confirmation
        // changeMissionState sends the state change.
        @Override
        public void onMissionClick(CourseItem item) {
            final Attachment c = item.getMission();
            if (c.getAttachmentType() == 15) {
                AttChatCourse att = c.getAtt_chat_course();
                // Activity type 27 gets "&startflag=1" appended to its URL before the page opens.
                if (att.getIshtml() == 1 && currentTab == 0) {
                    int type = att.getActiveType();
                    String url = att.getUrl();
                    if (type == 27) {
                        url = url + "&startflag=1";
                    }
                    WebViewerParams webViewerParams = new WebViewerParams();
                    webViewerParams.setUrl(url);
                    webViewerParams.setUseClientTool(1);
                    webViewerParams.setToolbarType(2);
                    Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", webViewerParams);
                    startActivity(intent);
                    return;
                }

                // Taps on an aid that is still pending show a toast and stop here; the set is
                // static, so this also holds across instances.
                if (pendingAids.contains(att.getAid())) {
                    ToastUtils2.showToast(getActivity(), "\u6b63\u5728\u63d0\u4ea4...");
                    return;
                }

                String message;
                // On the unstarted tab the confirmation text ends with getTimeLongch(); other tabs
                // use a fixed text.
                if (currentTab == 0) {
                    message = "\u786e\u8ba4\u5f00\u59cb\u6b64\u6d3b\u52a8\uff1f\n" + att.getTimeLongch();
                } else {
                    message = "\u786e\u8ba4\u7ed3\u675f\u6b64\u6d3b\u52a8\uff1f";
                }
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessage(message)
                        .setPositiveButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeMissionState(c);
                            }
                        })
                        .setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
                dialog.show();
            }
        }
    };

    /**
     * Lets the adapter read currentTab when it binds rows.
     */
    public TeacherCourseAdapter.TabProvider tabProvider = new TeacherCourseAdapter.TabProvider() {
        @Override
        public int getTab() {
            return currentTab;
        }
    };

    /**
     * A received chat message refreshes the class list on the main thread; the other message
     * events are ignored.
     */
    public EMMessageListener chatMessageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The posted task may run after the host has gone away, so the check is
                    // repeated here.
                    if (isFinishing()) {
                        return;
                    }
                    refreshClassList();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * Set when the server asks for a verification code; while set, onResume does not reload, and
     * the 26744 result either finishes the host (cancelled) or clears the flag and reloads.
     */
    public boolean verificationPending = false;

    /**
     * Called by RequestChecker.check during parseInBackground; it hops to the main thread and
     * shows the verification screen only when the reply has a non-empty "error".
     */
    public RequestChecker.ErrorListener verificationCallback = new RequestChecker.ErrorListener() {
        @Override
        public void onError(final JSONObject json, final boolean flag) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isInvalid(getActivity())) {
                        return;
                    }
                    try {
                        if (!TextUtils.isEmpty(json.optString("error"))) {
                            verificationPending = true;
                            VerifyCodeLauncher.showVerifyCode(getActivity(), json, flag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Stores the course under "course"; onCreateView reads it back, and the same Bundle later also
     * receives "type", "courseAuthority" and the reloaded course.
     */
    public static TeacherCourseFragment newInstance(Course course) {
        TeacherCourseFragment fragment = new TeacherCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores a class under "courseClazz", whose task page opens after the first course load.
     * If the course is null, onCreateView takes it from this class.
     */
    public static TeacherCourseFragment newInstance(Course course, Clazz clazz) {
        TeacherCourseFragment fragment = new TeacherCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("courseClazz", clazz);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * EventBus registration here is paired with the unregister in onDestroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            course = (Course) arguments.getParcelable("course");
            initialClazz = (Clazz) arguments.getParcelable("courseClazz");
        }
        // A launch with only a class falls back to that class's course.
        if (course == null && initialClazz != null) {
            course = initialClazz.course;
        }
        // Without a course there is nothing to show, so the host finishes and no view is created.
        // A null arguments Bundle also leaves course null, so arguments is non-null past this
        // point.
        if (course == null) {
            getActivity().finish();
            return null;
        }
        // Default class until the course reply arrives; refreshClassList resets it when there is
        // exactly one class.
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            currentClazz = course.clazzList.get(0);
        }
        // The attach menu gets this fragment's own arguments Bundle with "type" 0 added, so later
        // puts into getArguments() are visible to it as well.
        operationFragment = new MissionOperationFragment();
        arguments.putInt("type", 0);
        operationFragment.setArguments(arguments);
        operationFragment.setListener(new AttachMenuListener());
        // A failing chat registration is logged and ignored; onDestroy removes the listener
        // without a guard.
        try {
            EMClient.getInstance().chatManager().addMessageListener(chatMessageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.fragment_teacher_course, container, false);
        initView(view);
        initData();
        emptyPromptView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(getContext(), "openTeacherCourse");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast status query runs on every resume, even during a pending verification; the
        // course reload is skipped while a verification is pending or before the first course was
        // applied.
        loadScreenStatus(true);
        if (verificationPending) {
            return;
        }
        if (courseLoaded) {
            refreshCourse();
        }
    }

    /**
     * Undoes the chat listener from onCreateView and the EventBus registration from onAttach.
     */
    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(chatMessageListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Tab change broadcast over EventBus: updates currentTab and the header's checked tab, then
     * calls refreshMissions.
     */
    @Subscribe
    public void onEvent(MissionTabEvent event) {
        currentTab = event.getTab();
        courseHeader.setCheck(currentTab);
        refreshMissions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the mission library with RESULT_OK selects the unstarted tab and calls
        // loadMissionTab for it.
        if (requestCode == REQUEST_CODE_MISSION_LIBRARY) {
            if (resultCode == Activity.RESULT_OK) {
                currentTab = 0;
                loadMissionTab(LOADER_MISSION_UNSTARTED);
            }
        } else if (requestCode == REQUEST_CODE_PAYMENT) {
            WebLauncher.getInstance().handleWebResult(getActivity());
        } else if (requestCode == REQUEST_CODE_COURSE_EDIT) {
            // finish() returns normally, so on cancel the course and title are still replaced from
            // the result even when deleteCourse is set; on RESULT_OK they are replaced only when
            // the course was not deleted.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course resultCourse = (Course) data.getParcelableExtra("course");
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
                course = resultCourse;
                refreshCourseTitle();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                } else {
                    course = (Course) data.getParcelableExtra("course");
                    refreshCourseTitle();
                }
            }
        } else if (requestCode == REQUEST_CODE_CLAZZ_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                openClassTask((Clazz) data.getParcelableExtra("clazz"));
            }
        } else if (requestCode == 26744) {
            // Acts only while verificationPending is set: a cancel finishes the host, and any
            // other result clears the flag and reloads the course, title and cast status.
            if (verificationPending) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().finish();
                } else {
                    verificationPending = false;
                    refreshCourse();
                    refreshCourseTitle();
                    loadScreenStatus(true);
                }
            }
        } else if (requestCode == REQUEST_CODE_CLASS_TASK) {
            // Class task results: data carrying deleteCourse finishes the host, and a result
            // without data finishes it unless the code is ClassTaskActivity.RESULT_BACK_TO_COURSE.
            // A RESULT_OK with data and no delete changes nothing.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course resultCourse = (Course) data.getParcelableExtra("course");
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
                course = resultCourse;
                refreshCourseTitle();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
            } else if (resultCode != ClassTaskActivity.RESULT_BACK_TO_COURSE) {
                getActivity().finish();
            }
        }
    }

    /**
     * Back is consumed while the attach menu is added, and removes the menu instead; canGoBack
     * reports the same condition.
     */
    @Override
    public boolean onBackPressed() {
        if (operationFragment != null && operationFragment.isAdded()) {
            dismissOperationFragment();
            return true;
        }
        return false;
    }

    /**
     * Finds views and wires listeners. Views that depend on loaded data, such as the right button,
     * header, toolbar and prompts, start hidden and are revealed by buildHeaderItems and
     * refreshClassList.
     */
    private void initView(View root) {
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        titleView = (TextView) root.findViewById(R.id.tvTitle);
        titleView.setText(course.name);

        rightButton = (Button) root.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setText(getContext().getString(R.string.course_teacher_manage));
        rightButton.setTextColor(getResources().getColor(R.color.elnorenBlue));
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.GONE);

        classListView = (PullToRefreshExpandableListView) root.findViewById(R.id.lv_class);
        classListView.getRefreshableView().setGroupIndicator(null);
        courseHeader = new TeacherCourseHeader(getContext());
        courseHeader.setOnItemOperationListener(headerOperationListener);
        courseHeader.setVisibility(View.INVISIBLE);
        // The header is added before setAdapter; older ListView versions reject addHeaderView once
        // an adapter is set.
        classListView.getRefreshableView().addHeaderView(courseHeader);
        classAdapter = new TeacherCourseAdapter(getActivity(), classItems);
        classAdapter.setOnItemActionListener(itemOperationListener);
        classAdapter.setTabProvider(tabProvider);
        classListView.getRefreshableView().setAdapter(classAdapter);
        classListView.getRefreshableView().setOnGroupClickListener(groupClickListener);
        classListView.getRefreshableView().setOnChildClickListener(childClickListener);
        classListView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        // Pulling reloads the mission tabs; refreshClassList enables pulling only in the one-class
        // layout.
        classListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                refreshMissions();
            }
        });
        classListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int yisibleItemCount, int totalItemCont) {
                // Re-syncs the header's tab indicator on every scroll callback, with 0 as the
                // second argument.
                courseHeader.refreshTabIndicator(currentTab, 0);
            }
        });

        // 底部工具栏
        bottomToolbar = root.findViewById(R.id.bottom_toolbar);
        chatView = (TextView) root.findViewById(R.id.tv_chat);
        chatView.setOnClickListener(clickListener);

        missionView = (TextView) root.findViewById(R.id.tv_mission);
        missionView.setOnClickListener(clickListener);

        studentView = (TextView) root.findViewById(R.id.tv_student);
        studentView.setOnClickListener(clickListener);

        bottomToolbar.setVisibility(View.GONE);

        emptyPromptView = (TextView) root.findViewById(R.id.tv_prompt_message);
        emptyPromptView.setVisibility(View.GONE);

        loadingView = root.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);

        reloadView = root.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        bootPageLayout = (FrameLayout) root.findViewById(R.id.course_boot_page);

        deleteTipView = (TextView) root.findViewById(R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);

        screenControlView = (TextView) root.findViewById(R.id.tv_screen_control);
        screenControlView.setOnClickListener(clickListener);
    }

    //排版
    private void buildHeaderItems(int userType) {
        // Items are matched back to actions by title in onHeaderItemClick, so item_catalog, which
        // carries the course_ppt title, opens the PPT page. userType 0 hides the header.
        // Otherwise, with no CourseAuthority, role 1 gets all eight entries and other roles three;
        // with an authority the first two entries are fixed and each further entry appears when
        // its flag is 1.
        List<HeaderItem> items = new ArrayList<>();
        HeaderItem item_catalog = new HeaderItem(
                getResources().getString(R.string.course_ppt), R.drawable.course_teacher_ppt);
        HeaderItem item_ppt = new HeaderItem(
                getResources().getString(R.string.course_chapter), R.drawable.course_chapter_teacher);
        HeaderItem item_resource = new HeaderItem(
                getResources().getString(R.string.course_teacher_resource),
                R.drawable.course_resources_teacher);
        HeaderItem item_notice = new HeaderItem(
                getResources().getString(R.string.course_teacher_notice), R.drawable.course_teacher_notice);
        HeaderItem item_homework = new HeaderItem(
                getResources().getString(R.string.course_homework), R.drawable.course_homework_teacher);
        HeaderItem item_exam = new HeaderItem(
                getResources().getString(R.string.course_exam), R.drawable.course_exam_teacher);
        HeaderItem item_discuss = new HeaderItem(
                getResources().getString(R.string.course_discuss), R.drawable.course_discuss_teacher);
        HeaderItem item_statistic = new HeaderItem(
                getResources().getString(R.string.course_teacher_statistic),
                R.drawable.course_statistic_teacher);

        if (userType == 0) {
            courseHeader.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            setTabVisible(tabCount, true);
        } else {
            if (courseAuthority == null) {
                if (courseRole == 1) {
                    items.add(item_catalog);
                    items.add(item_ppt);
                    items.add(item_resource);
                    items.add(item_notice);
                    items.add(item_homework);
                    items.add(item_exam);
                    items.add(item_discuss);
                    items.add(item_statistic);
                } else {
                    items.add(item_catalog);
                    items.add(item_ppt);
                    items.add(item_statistic);
                }
                rightButton.setVisibility(View.VISIBLE);
                courseHeader.showManageEntry();
                setTabVisible(tabCount, true);
            } else {
                // Example: information 0, notice 1 and all other flags 0 give three entries, the
                // two fixed ones plus notice, and setTabVisible(tabCount, false).
                items.add(item_catalog);
                items.add(item_ppt);
                if (courseAuthority.getInformation() == 1) {
                    items.add(item_resource);
                    setTabVisible(tabCount, true);
                } else {
                    setTabVisible(tabCount, false);
                }

                if (courseAuthority.getNotice() == 1) {
                    items.add(item_notice);
                }
                if (courseAuthority.getHomework() == 1) {
                    items.add(item_homework);
                }
                if (courseAuthority.getExamine() == 1) {
                    items.add(item_exam);
                }
                if (courseAuthority.getDiscuss() == 1) {
                    items.add(item_discuss);
                }
                if (courseAuthority.getStatistics() == 1) {
                    items.add(item_statistic);
                }

                // courseset 0 hides the manage entry; any other value shows it.
                if (courseAuthority != null
                        && courseAuthority.getCourseset() == 0) {
                    courseHeader.hideManageEntry();
                } else {
                    courseHeader.showManageEntry();
                }

                rightButton.setVisibility(View.VISIBLE);
                // The adapter receives the authority only in this branch, where one was loaded.
                if (classAdapter != null) {
                    classAdapter.setCourseAuthority(courseAuthority);
                }
            }
            courseHeader.setVisibility(View.VISIBLE);
        }
        courseHeader.setUp(items);
    }

    /**
     * Compares the entry's title with the same string resources that buildHeaderItems used; a
     * blank or unknown title does nothing. The discussion entry passes a null class id and from
     * -1.
     */
    private void onHeaderItemClick(HeaderItem item) {
        String title = item.getTitle();
        if (StringUtils3.isBlank(title)) {
            return;
        }
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), title)) {
            openClassPpt();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), title)) {
            openChapterPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), title)) {
            openClassMaterialPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), title)) {
            checkClassesThenChoose();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), title)) {
            openHomeworkPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), title)) {
            openExamPublish();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), title)) {
            openDiscuss(course.bbsid, null, -1);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), title)) {
            openStatisticsPage();
        }
    }

    /**
     * Reports true while the attach menu is added, matching onBackPressed.
     */
    @Override
    public boolean canGoBack() {
        return operationFragment != null && operationFragment.isAdded();
    }

    /**
     * commitAllowingStateLoss lets the transaction go through even after the host saved its state,
     * at the price that the change is not part of that saved state.
     */
    private void replaceOperationFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_operation, operationFragment).commitAllowingStateLoss();
    }

    private void dismissOperationFragment() {
        if (operationFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(operationFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Rebuilds the class part of the screen from course.clazzList, choosing the layout by class
     * count. With no classes a create-class prompt appears. With exactly one class the screen
     * switches to mission mode with pull-to-refresh and the bottom toolbar, and currentClazz
     * becomes that class. With zero or several classes the rows are type 0 class items and pulling
     * is disabled.
     */
    private void refreshClassList() {
        // Cover sized to the screen width by 202 dp with mode 1; the second setCover argument
        // tells whether the course has an objectid, which fetchCourseVideo needs to find the
        // course video.
        String imgUrl = ImageUrls.toSizedUrlWithMode(course.imageurl,
                DisplayUtils.getScreenWidth(getActivity()), DisplayUtils.dpToPx(getActivity(), 202.0F), 1);
        courseHeader.setCover(imgUrl, !StringUtils3.isEmpty(course.objectid));
        // Working copy, so the checks below never see a null list.
        List<Clazz> clazzList = new ArrayList<>();
        if (course.clazzList != null) {
            clazzList.addAll(course.clazzList);
        }

        if (clazzList.isEmpty()) {
            String tag1 = getString(R.string.course_create_class_tag1);
            String tag2 = getString(R.string.course_create_class_tag2);
            String tag3 = getString(R.string.course_create_class_tag3);
            // Only the middle part is coloured; for tag lengths 4, 3 and 5 the span covers 4 to 7,
            // end exclusive, so characters 4 to 6. A tap anywhere on the prompt opens class
            // creation.
            SpannableStringBuilder builder = new SpannableStringBuilder(tag1 + tag2 + tag3);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")),
                    tag1.length(), tag1.length() + tag2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyPromptView.setText(builder);
            emptyPromptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreateClass();
                }
            });
            emptyPromptView.setVisibility(View.VISIBLE);
            classListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            emptyPromptView.setVisibility(View.GONE);
        }

        // In the one-class layout classItems is not filled here; refreshTabList fills it from the
        // mission tabs.
        if (clazzList.size() == 1) {
            courseHeader.setTabLabel(getString(R.string.course_teacher_class_activity));
            classListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            courseHeader.showMissionMode();
            ((SlideExpandableListView) classListView.getRefreshableView())
                    .setSlideMode(SlideExpandableListView.MODE_NORMAL);
            bottomToolbar.setVisibility(View.VISIBLE);
            ((SlideExpandableListView) classListView.getRefreshableView())
                    .setSlideMode(SlideExpandableListView.MODE_NORMAL);
            currentClazz = course.clazzList.get(0);
        } else {
            classListView.setMode(PullToRefreshBase.Mode.DISABLED);
            // Only more than one class turns errors off; a course with no classes keeps them.
            if (clazzList.size() > 1) {
                canShowErrors = false;
            }
            courseHeader.showClassMode();
            ((SlideExpandableListView) classListView.getRefreshableView())
                    .setSlideMode(SlideExpandableListView.MODE_NORMAL);
            List<CourseItem> classList = new ArrayList<>();
            // One type 0 row per class; no mission rows are shown in this layout.
            for (Clazz clazz : clazzList) {
                CourseItem item = new CourseItem();
                item.setType(0);
                item.setClazz(clazz);
                classList.add(item);
            }
            // Cleared and refilled in place rather than replaced, since this is the list given to
            // the adapter.
            classItems.clear();
            classItems.addAll(classList);
            classList.clear();
            classAdapter.notifyDataSetChanged();
            bottomToolbar.setVisibility(View.GONE);
            courseHeader.setMissionCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.ic_chapter_add);
            if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
                courseHeader.hideManageEntry();
            } else {
                courseHeader.showManageEntry();
            }
            courseHeader.setTabLabel(getString(R.string.course_teacher_class));
        }
    }

    /**
     * Topic page for the course; loadScreenStatus and onScreenStatusLoaded open it when a
     * user-triggered cast switch replies with state 2.
     */
    private void openTopicWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.getTopicPageUrl(course.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Class data page for currentClazz, with the class id, the account puid and the course id
     * built into the URL.
     */
    private void openClazzDataPage() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String apiUrl = String.format(ApiUrls.clazzDataUrl(currentClazz.id,
                AccountManager.getInstance().getAccount().getPuid(), course.id));
        webLauncher.openWebPage(getActivity(), "", 2, apiUrl);
    }

    /**
     * The statistics action plays the course video: the loader URL carries only the objectid, and
     * fetchCourseVideo in CompleteCallback then fetches a token and the address with the account
     * puid. The toast shows at once; playCourseVideo handles the reply.
     */
    private void loadStatistics() {
        getLoaderManager().destroyLoader(LOADER_STATISTICS_MISSION);
        Bundle args = new Bundle();
        String apiUrl = ApiUrls2.selfServiceUrl("", "", course.objectid, "");
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_STATISTICS_MISSION, args, new ResultLoaderCallbacks());
        ToastUtils2.showToast(getContext(), "\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
    }

    /**
     * The PPT page receives the whole course as a Parcelable.
     */
    private void openClassPpt() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    private void openClassMaterialPage() {
        Intent intent = new Intent(getActivity(), TeacherCourseDataActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("mappingCourse", course.mappingcourseid);
        intent.putExtra("courseName", course.name);
        startActivity(intent);
    }

    private void openChapterPage() {
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("authority", courseAuthority);
        intent.putExtra("role", courseRole);
        startActivity(intent);
    }

    private void openCourseAnalysis() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String apiUrl = String.format(ApiUrls.courseAnalysisUrl(), course.id);
        webLauncher.openWebPage(getActivity(), "", 2, apiUrl);
    }

    /**
     * Checks the course's topic list through LOADER_TOPIC_LIST; on status 1 onTopicListChecked
     * opens the topic list with the same from value, which travels in
     * ResultLoaderCallbacks.tabIndex.
     */
    private void loadTopicList(int from) {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.topicListUrl(course.id));
        getLoaderManager().destroyLoader(LOADER_TOPIC_LIST);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("\u8bdd\u9898\u6b63\u5728\u52a0\u8f7d\u2026");
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_TOPIC_LIST, args, new ResultLoaderCallbacks(from));
    }

    /**
     * Notices need at least one class; without one only a warning is shown.
     */
    private void checkClassesThenChoose() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            showClassChooser();
        } else {
            ToastUtils2.showWarning(getActivity(), "\u8bf7\u5148\u65b0\u5efa\u73ed\u7ea7");
        }
    }

    /**
     * Runs the count request on a plain Thread rather than a loader and posts the outcome to
     * mainHandler, where isFinishing covers a host that closed meanwhile. An empty reply, a result
     * other than 1, or a reply without "data" shows nothing.
     */
    private void showClassChooser() {
        // 先请求获取班级下通知数量，若有通知按照老的，若无通知则直接跳转到新建通知界面
        FragmentActivity activity = getActivity();
        // The course key is "fyjxcourseId" for mirror courses (isMirror 1) and "courseId"
        // otherwise, with the id appended directly.
        final String url = ApiUrls2.getMyNoticesUrl(activity, "1", 10, "",
                (course.isMirror == 1 ? "fyjxcourseId" : "courseId") + course.id, 1, 10);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchText runs on this worker thread; an empty reply ends the thread without any
                // message.
                String resultString = HttpHelper.fetchText(url);
                if (StringUtils3.isEmpty(resultString)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(resultString);
                    // getInt and getJSONObject throw on missing keys, and the catch below then
                    // skips the UI step.
                    final int result = json.getInt("result");
                    final int allCount = json.getJSONObject("data").getInt("allCount");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            if (result == 1) {
                                if (allCount == 0) {
                                    WebLauncher.getInstance().openCreateNotice(getActivity(), course.id, course.name,
                                            course.isMirror, CourseRepository.getClazzList(course));
                                } else {
                                    Bundle args = new Bundle();
                                    args.putString("kw", "");
                                    args.putString("courseId", course.id);
                                    args.putString("courseName", course.name);
                                    args.putSerializable("clazzList", course.clazzList);
                                    args.putSerializable("isMirror", course.isMirror);
                                    args.putSerializable("clazzList", CourseRepository.getClazzList(course));
                                    FragmentLauncher.startFragment(getContext(), NoticeListFragment.class, args);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Mirror courses are managed on a web page; others open CourseMangeActivity for a result
     * handled under REQUEST_CODE_COURSE_EDIT.
     */
    private void openCourseManageOrShare() {
        if (course.isMirror == 1) {
            WebLauncher webLauncher = WebLauncher.getInstance();
            String apiUrl = String.format(ApiUrls.courseManageUrl(), course.id);
            webLauncher.openWebPage(getActivity(), "", 2, apiUrl);
        } else {
            Intent intent = new Intent(getContext(), CourseMangeActivity.class);
            intent.putExtra("authority", courseAuthority);
            intent.putExtra("course", (Parcelable) course);
            startActivityForResult(intent, REQUEST_CODE_COURSE_EDIT);
        }
    }

    /**
     * Exam page opened through WebLauncher with a fixed title and 1 as the third argument, where
     * the other pages here pass 2.
     */
    private void openExamPublish() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String apiUrl = String.format(ApiUrls.examTchUrl(), course.id);
        webLauncher.openWebPage(getContext(), "\u5df2\u53d1\u653e", 1, apiUrl);
    }

    private void openCourseMission() {
        Intent intent = new Intent(getActivity(), CourseMissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("courseAuthority", courseAuthority);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void openHomeworkPage() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String apiUrl = String.format(ApiUrls.publishListUrl(), course.id);
        webLauncher.openWebPage(getActivity(), "", 2, apiUrl);
    }

    /**
     * Reads currentClazz; the student button lives in the bottom toolbar, which is visible only in
     * the layout where refreshClassList set currentClazz.
     */
    private void openClassManager() {
        TeacherClassManagerActivity.launch(getActivity(),
                currentClazz.id, course.id, currentClazz.name, course.isMirror);
    }

    /**
     * Confirmation before turning casting off; confirming sends the toggle, which from state 1
     * asks for status 0.
     */
    private void showClosePptDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(com.fanzhou.R.string.dialog_confirm_button
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadScreenStatus(false);
                    }
                }).setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Queries or toggles screen casting. With onlyQueryStatus true the state is only read; with
     * false the request sends status=0 when casting is on (screenCastState 1) and status=1
     * otherwise, for example from the initial -1. The button stays disabled until a success or
     * error reply.
     */
    private void loadScreenStatus(final boolean onlyQueryStatus) {
        screenControlView.setEnabled(false);
        screenControlView.setClickable(false);
        String url;
        if (onlyQueryStatus) {
            url = ApiUrls.toScreenSwitchStatusUrl();
        } else if (screenCastState == 1) {
            url = String.format(ApiUrls.toScreenSwitchStatusUrl() + "status=%s", 0);
        } else {
            url = String.format(ApiUrls.toScreenSwitchStatusUrl() + "status=%s", 1);
        }

        // The LiveData is observed with this fragment as lifecycle owner, so replies after the
        // fragment is destroyed are not delivered.
        CourseApi api = ApiClients.createRequest("https://mobilelearn.example/")
                .create(CourseApi.class);
        api.fetchTextLive(url).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> r) {
                // Loading emissions change nothing, so the button remains disabled.
                if (r.isLoading()) {
                    // ignored
                } else if (r.isSuccess()) {
                    try {
                        JSONObject root = new JSONObject(r.data);
                        // Only result 1 changes the state; the finally block re-enables the button
                        // whatever happened, including a parse error.
                        if (root.optInt("result") == 1) {
                            int state = root.optInt("data");
                            // State 2 is not stored: a user toggle opens the topic page instead,
                            // and a plain query only redraws the button from the old state.
                            if (state == 2) {
                                if (!onlyQueryStatus) {
                                    openTopicWebPage();
                                }
                            } else {
                                screenCastState = state;
                                ClassCastScreenManager.getInstance().setStatus(screenCastState);
                            }
                            updateScreenControlView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        screenControlView.setEnabled(true);
                        screenControlView.setClickable(true);
                    }
                } else if (r.isError()) {
                    screenControlView.setEnabled(true);
                    screenControlView.setClickable(true);
                }
            }
        });
    }

    /**
     * Close label, icon and colour when casting is on (1); the open variant for every other state,
     * including -1.
     */
    private void updateScreenControlView() {
        if (screenCastState == 1) {
            screenControlView.setText(getResources().getString(R.string.mission_control_close));
            screenControlView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.mission_control_close, 0, 0);
            screenControlView.setTextColor(getResources().getColor(R.color.color_screen_close));
        } else {
            screenControlView.setText(getResources().getString(R.string.mission_control_open));
            screenControlView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.mission_control_open, 0, 0);
            screenControlView.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    /**
     * Discussion needs the course's bbsid. When the course has classes the topic list opens
     * directly; without classes loadTopicList first checks the list through a loader.
     */
    private void openDiscuss(final String bbsid, String clazzId, final int from) {
        if (!StringUtils3.isEmpty(bbsid)) {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                startActivity(GroupNavigator.createCourseTopicListIntentNoDiscuss(getContext(),
                        null, bbsid, null, course, 1, from, course.clazzList));
            } else {
                loadTopicList(from);
            }
        } else {
            ToastUtils2.showWarning(getActivity(), "\u8bfe\u7a0bbbsid\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }

    /**
     * Create-class screen; renaming opens the same activity, told apart by "clazzid" and the
     * title.
     */
    private void openCreateClass() {
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void renameClazz(Clazz clazz) {
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(com.fanzhou.R.string.common_rename));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Class search for a result; REQUEST_CODE_CLAZZ_SEARCH brings back a "clazz" extra whose task
     * page is then opened.
     */
    private void openClazzSearch() {
        Intent intent = new Intent(getContext(), ClazzSearchActivity.class);
        intent.putExtra("searchType", 31);
        intent.putExtra("params", CourseRepository.buildSearchParams(course));
        intent.putExtra("courseAuthority", courseAuthority);
        startActivityForResult(intent, REQUEST_CODE_CLAZZ_SEARCH);
    }

    // requestCode 未使用，始终以 REQUEST_CODE_CLASS_TASK 打开
    private void openInitialClassTask(Clazz clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", 1);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", courseAuthority);
        startActivityForResult(intent, REQUEST_CODE_CLASS_TASK);
    }

    /**
     * Task page for a class, for a result under REQUEST_CODE_CLASS_TASK; unlike
     * openInitialClassTask it adds no "from" extra.
     */
    private void openClassTask(Clazz clazz) {
        Intent intent = new Intent(getActivity(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", courseAuthority);
        startActivityForResult(intent, REQUEST_CODE_CLASS_TASK);
    }

    /**
     * Closes the attach menu first, then opens the personal library for a result; RESULT_OK there
     * switches to the unstarted tab.
     */
    private void openPersonalMissionLibrary() {
        dismissOperationFragment();
        Intent intent = new Intent(getActivity(), PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", currentClazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_MISSION_LIBRARY);
    }

    /**
     * Joins class ids with commas and no trailing comma: ids a, b and c give "a,b,c", and a null
     * or empty list gives "".
     */
    private String joinClazzIds() {
        final String MARK = ",";
        String id = "";
        List<Clazz> clazzList = course.clazzList;
        if (clazzList != null && !clazzList.isEmpty()) {
            for (int i = 0; i < clazzList.size(); i++) {
                BaseGearBean clazz = clazzList.get(i);
                if (i == clazzList.size() - 1) {
                    id += clazz.id;
                } else {
                    id += (clazz.id + MARK);
                }
            }
        }
        return id;
    }

    /**
     * Runs from applyCourse before courseLoaded is set, so only until a course is first applied,
     * and only when a class was passed at launch. The class is looked up by id in the freshly
     * loaded list, so the task page gets the server's copy; a class missing from the course shows
     * a message and finishes the host.
     */
    private void checkClazzExistsAndOpen() {
        if (!courseLoaded && initialClazz != null) {
            Clazz clazz = null;
            for (Clazz item : course.clazzList) {
                if (StringUtils3.isEqual(item.id, initialClazz.id)) {
                    clazz = item;
                    break;
                }
            }
            if (clazz == null) {
                ToastUtils2.showMessage(getContext(), "\u73ed\u7ea7\u4e0d\u5b58\u5728");
                getActivity().finish();
                return;
            }
            openInitialClassTask(clazz, REQUEST_CODE_CLASS_TASK);
        }
    }

    /**
     * Deletes a chat-course mission through LOADER_MISSION_DETAIL; parseStatusMessage reads the
     * reply and onMissionStateChanged refreshes the rows on status 1. For other attachment types
     * only the slide row is closed.
     */
    private void deleteMission(CourseItem item, int position) {
        ((SlideExpandableListView) classListView.getRefreshableView()).closeSlideItem();
        Attachment mission = item.getMission();
        getLoaderManager().destroyLoader(LOADER_MISSION_DETAIL);
        Bundle args = new Bundle();
        if (mission.getAttachmentType() == 15) {
            AttChatCourse chatCourse = mission.getAtt_chat_course();
            args.putString("apiUrl", String.format(ApiUrls.taskSetDelUrl(), chatCourse.getAid(), 1));
            getLoaderManager().initLoader(LOADER_MISSION_DETAIL, args, new ResultLoaderCallbacks());
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        }
    }

    private void confirmDeleteMission(final CourseItem item, final int position) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(R.string.activity_delete_message)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMission(item, position);
                    }
                })
                .setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * On status 1, removes the first class with the archived id from a copy and writes the copy
     * back into course.clazzList in place, so every holder of that list sees the change. Example:
     * classes a and b with b archived leave only a, and refreshClassList then switches to the
     * one-class mission layout.
     */
    private void onClazzArchived(CourseItem item, Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(getActivity(),
                    "\u5df2\u5220\u9664\uff0c\u53ef\u5230\u7535\u8111\u7aef\u201c\u5df2\u5f52\u6863\u73ed\u7ea7\u201d\u4e2d\u67e5\u770b");
            BaseGearBean gear = item.getClazz();
            if (course.clazzList != null) {
                List<Clazz> clazzList = new ArrayList<>();
                clazzList.addAll(course.clazzList);
                Iterator<Clazz> iterator = clazzList.iterator();
                while (iterator.hasNext()) {
                    if (StringUtils3.isEqual(iterator.next().id, gear.id)) {
                        iterator.remove();
                        course.clazzList.clear();
                        course.clazzList.addAll(clazzList);
                        clazzList.clear();
                        break;
                    }
                }
            }
            refreshClassList();
        }
    }

    /**
     * Marks a class as filed (isfiled 1). The form fields go into the callbacks object, whose
     * onCreateLoader copies them into the loader args as "fieldsMap"; parseDeleteResult reads the
     * reply and onClazzArchived gets the same CourseItem back.
     */
    private void archiveClazz(CourseItem item) {
        ((SlideExpandableListView) classListView.getRefreshableView()).closeSlideItem();
        BaseGearBean gear = item.getClazz();
        getLoaderManager().destroyLoader(LOADER_CLAZZ_DELETE);
        Bundle args = new Bundle();
        String apiUrl = ApiUrls.updateClassFieldUrl();
        args.putString("apiUrl", apiUrl);
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("courseId", course.id);
        fieldsMap.put("classId", gear.id);
        fieldsMap.put("isfiled", "1");
        getLoaderManager().initLoader(LOADER_CLAZZ_DELETE, args, new ResultLoaderCallbacks(item, fieldsMap));
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
    }

    /**
     * Starts or ends a chat-course mission. A still registered state loader has its aid removed
     * from pendingAids first, because destroying that loader drops its reply and
     * refreshAttachmentDetail would not run for it. The new mission becomes pendingAttachment
     * before its loader starts, since processAttachDetail reads it.
     */
    private void changeMissionState(Attachment c) {
        if (getLoaderManager().getLoader(LOADER_ATTACH_DETAIL) != null && pendingAttachment != null
                && pendingAttachment.getAtt_chat_course() != null) {
            pendingAids.remove(pendingAttachment.getAtt_chat_course().getAid());
        }
        pendingAttachment = c;
        getLoaderManager().destroyLoader(LOADER_ATTACH_DETAIL);
        Bundle args = new Bundle();
        if (c.getAttachmentType() == 15) {
            AttChatCourse chatCourse = c.getAtt_chat_course();
            // A type 15 attachment without chat-course data stops here, after pendingAttachment
            // has already been replaced.
            if (chatCourse == null) {
                return;
            }
            String url = chatCourse.getUrl();
            pendingAids.add(chatCourse.getAid());
            String title;
            try {
                // The mission URL and type title are URL-encoded as UTF-8 so they can sit inside
                // the query string of the status URL.
                url = URLEncoder.encode(url, "utf-8");
                title = URLEncoder.encode(chatCourse.getTypeTitle(), "utf-8");
                // The state sent is currentTab + 1: 1 from the unstarted tab and 2 from the
                // ongoing tab.
                String apiUrl = String.format(ApiUrls.taskSetStatusWithParamsUrl(), chatCourse.getAid(), currentClazz.id,
                        currentTab + 1, AccountManager.getInstance().getAccount().getPuid(), title, url, course.id);
                args.putString("apiUrl", apiUrl);
                // The chat-course object travels in the callbacks, so refreshAttachmentDetail
                // receives the same object the request was built from.
                getLoaderManager().initLoader(LOADER_ATTACH_DETAIL, args,
                        new ResultLoaderCallbacks(chatCourse));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the loader for currentTab; a value outside 0 to 2 requests nothing.
     */
    private void refreshMissions() {
        resetMissionData();
        if (currentTab == 0) {
            loadMissionTab(LOADER_MISSION_UNSTARTED);
        } else if (currentTab == 1) {
            loadMissionTab(LOADER_MISSION_ONGOING);
        } else if (currentTab == 2) {
            loadMissionTab(LOADER_MISSION_ENDED);
        }
    }

    /**
     * On status 1 with exactly one class, calls loadMissionTab with the ended loader, the first
     * link of the chain that onMissionTabLoaded continues.
     */
    private void onCountStatusLoaded(Result result) {
        if (result.getStatus() == 1) {
            List<Clazz> list = new ArrayList<>();
            if (course.clazzList != null) {
                list.addAll(course.clazzList);
            }
            if (!list.isEmpty() && list.size() == 1) {
                resetMissionData();
                loadMissionTab(LOADER_MISSION_ENDED);
            }
        }
    }

    /**
     * Applies a fetched or cached course. Unless the role is 4, the course replaces the old one
     * (keeping isMirror), is cached as JSON and stored back into the arguments, and the header,
     * rows and title are rebuilt. checkClazzExistsAndOpen runs before courseLoaded is set, so it
     * acts only on the first success.
     */
    private void applyCourse(Result result) {
        courseDeleted = false;
        rightButton.setVisibility(View.VISIBLE);
        deleteTipView.setVisibility(View.GONE);
        Course c = (Course) result.getData();
        // Role 4 shows the no-authority tip, hides the manage button and drops the course from
        // recent records; it returns before courseLoaded is set or course is replaced.
        if (c.role == 4) {
            deleteTipView.setVisibility(View.VISIBLE);
            deleteTipView.setText(getResources().getString(R.string.course_delete_no_authority));
            rightButton.setVisibility(View.GONE);
            ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                    "100000002", "tea_" + c.id);
            RecentSyncManager.getInstance().onUpdateEvent("100000002", "tea_" + c.id);
            return;
        }
        // isMirror is copied from the current object so the replacement keeps it.
        c.isMirror = course.isMirror;
        course = c;
        // The cache entry keyed by the course id is removed and rewritten; loadCachedCourse reads
        // it after a later failure.
        SharedPrefs.remove(getContext(), CLASS_LIST_CACHE_KEY, course.id);
        SharedPrefs.putString(getContext(), CLASS_LIST_CACHE_KEY, course.id,
                JsonParser.getInstance().toJson(course));
        courseRole = course.role;
        // This is the same Bundle the attach menu was given, so the menu also sees the new course.
        getArguments().putParcelable("course", course);
        if (canShowErrors) {
            if (course.clazzList != null && course.clazzList.size() >= 1) {
                resetTabSelection();
            }
        }
        checkClazzExistsAndOpen();
        courseLoaded = true;
        buildHeaderItems(1);
        refreshClassList();
        refreshCourseTitle();
    }

    /**
     * Routes by activity type and tab: 35 on the unstarted tab edits the group mission, 17 off the
     * unstarted tab plays or replays a live, 5 off it opens a topic, 27 on the ongoing tab opens
     * currentClazz through WebLauncher.openClazz, 31 off the unstarted tab opens
     * StudentCourseActivity at the "zjid" knowledge id, and anything else, such as type 17 on the
     * unstarted tab, opens getUrl() in the web viewer.
     */
    private void openMission(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse att = attachment.getAtt_chat_course();
            int activeType = att.getActiveType();
            int status = 0;
            if (activeType == 35 && currentTab == 0) {
                openGroupMissionEdit(att, 0);
            } else if (att.getActiveType() == 17 && currentTab != 0) {
                // status comes from extraInfo; 1 or 3 takes the live branch, and any other value,
                // including the 0 left by a parse failure, takes the review or replay branches.
                String extraInfo = att.getExtraInfo();
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    status = jsonObject.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String description = JsonParser.getInstance().toJson(att.getDescription());
                if (status == 1 || status == 3) {
                    // With a live already running: for live type 1 the same live shows a dialog
                    // and a different one is played in the floating player; other live types show
                    // the running-live tip instead.
                    if (ClientToolUtil.isLiveRunning()) {
                        if (ClientToolUtil.getLiveType() == 1) {
                            LiveParams params = att.getLiveParams(LiveParams.class);
                            if (params == null) {
                                return;
                            } else {
                                LiveParams playerParams = LivePlayerManager.getInstance().getFloatView().getLiveParams();
                                if (params.equals(playerParams)) {
                                    CustomerDialog dialog = new CustomerDialog(getContext());
                                    dialog.setTitleText("\u6b64\u76f4\u64ad\u6b63\u5728\u89c2\u770b")
                                            .setPositiveText("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    return;
                                }
                                try {
                                    LivePlayerManager.getInstance().getFloatView().play(params, att.getSubTitle());
                                } catch (LiveException e) {
                                    Logger.error("live_tag", Log.getStackTraceString(e));
                                }
                            }
                        } else {
                            ClientToolUtil.showLiveRunningTip(getActivity());
                        }
                    } else {
                        // No live running: getIsYunShi() 1 uses LiveLauncher.openLivePlayer with
                        // the parsed parameters, and any other value hands the raw description to
                        // app.live.player.LiveLauncher.
                        try {
                            JSONObject jsonObject = new JSONObject(description);
                            LiveParams params = JsonParser.getInstance().fromJson(jsonObject.toString(), LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            if (params.getIsYunShi() == 1) {
                                LiveLauncher.openLivePlayer(getActivity(), params, att.getTypeTitle());
                            } else {
                                app.live.player.LiveLauncher.launchLive(getActivity(), description, att.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (att.getIfReview() == 1) {
                    // With ifReview 1 a dialog is shown and no replay starts.
                    CustomerDialog dialog = new CustomerDialog(getActivity());
                    dialog.setTitleText("\u6b64\u76f4\u64ad\u4e0d\u652f\u6301\u56de\u770b")
                            .setPositiveText("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // A replay is refused while any live is running.
                    if (ClientToolUtil.isLiveRunning()) {
                        ClientToolUtil.showLiveRunningTip(getActivity());
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(description);
                        LiveParams params = JsonParser.getInstance().fromJson(jsonObject.toString(), LiveParams.class);
                        if (params == null) {
                            return;
                        }
                        if (params.getIsYunShi() == 1) {
                            LiveLauncher.openLiveReplay(getActivity(), params, att.getSubTitle());
                        } else {
                            app.live.player.LiveLauncher.launchReplay(getActivity(), description, att.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (att.getActiveType() == 5 && currentTab != 0) {
                try {
                    String extraInfo = att.getExtraInfo();
                    if (!StringUtils3.isEmpty(extraInfo)) {
                        JSONObject jsonObject = new JSONObject(extraInfo);
                        String topicId = jsonObject.optString("topicId");
                        String groupId = jsonObject.optString("groupId");
                        // Only both ids blank is rejected. A blank or non-numeric topicId with a
                        // groupId makes Integer.valueOf throw, which is caught, so nothing opens;
                        // an empty extraInfo also opens nothing.
                        if (StringUtils3.isBlank(topicId) && StringUtils3.isBlank(groupId)) {
                            ToastUtils2.showMessage(getActivity(), "\u5c0f\u7ec4id\u4e0d\u80fd\u4e3a\u7a7a");
                            return;
                        }
                        TopicBodyFragment.openTopicBody(getActivity(), groupId, "", "", Integer.valueOf(topicId).intValue());
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (att.getActiveType() == 27 && currentTab == 1) {
                WebLauncher webLauncher = WebLauncher.getInstance();
                currentClazz.course = course;
                webLauncher.openClazz(getActivity(), currentClazz, true);
            } else if (att.getActiveType() == 31 && currentTab != 0) {
                try {
                    currentClazz.course = course;
                    String extraInfo = att.getExtraInfo();
                    if (!StringUtils3.isEmpty(extraInfo)) {
                        JSONObject jsonObject = new JSONObject(extraInfo);
                        String knowledgeId = jsonObject.optString("zjid");
                        Intent intent = new Intent(getActivity(), StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) currentClazz);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(att.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Detail action on a mission: type 35 reopens the group mission editor with from 2; others
     * open getCurl() in WebAppCommonViewer, with "&classId=" and currentClazz's id appended for
     * type 19.
     */
    private void openMissionDetailPage(CourseItem item) {
        ((SlideExpandableListView) classListView.getRefreshableView()).closeSlideItem();
        Attachment attachment = item.getMission();
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse att = attachment.getAtt_chat_course();
            if (att.getActiveType() == 35) {
                openGroupMissionEdit(att, 2);
            } else {
                WebViewerParams params = new WebViewerParams();
                if (att.getActiveType() == 19) {
                    params.setUrl(att.getCurl() + "&classId=" + currentClazz.id);
                } else {
                    params.setUrl(att.getCurl());
                }
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Group mission editor in mode 1 for one aid, launched for REQUEST_CODE_ATTACH_ADD; from is 0
     * when reached from a row tap and 2 from the detail action.
     */
    private void openGroupMissionEdit(final AttChatCourse att, int from) {
        ((SlideExpandableListView) classListView.getRefreshableView()).closeSlideItem();
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        args.putString("courseId", course.id);
        args.putString("classId", currentClazz.id);
        args.putInt("from", from);
        args.putString("aid", "" + att.getAid());
        FragmentLauncher.launchForResult(this, GroupMissionEditFragment.class, args, REQUEST_CODE_ATTACH_ADD);
    }

    /**
     * Needs a class with a non-blank chatid; otherwise nothing happens.
     */
    private void openClazzChat(Clazz clazz) {
        if (clazz == null) {
            return;
        }

        if (!StringUtils3.isBlank(clazz.chatid)) {
            WebLauncher webLauncher = WebLauncher.getInstance();
            clazz.course = course;
            webLauncher.openClazz(getActivity(), clazz, false);
        }
    }

    /**
     * Statistics for the whole course, using the first class id, or "" when there is none,
     * together with the course id and personid.
     */
    private void openStatisticsPage() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        String classId = "";
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            classId = course.clazzList.get(0).id;
        }
        String apiUrl = String.format(ApiUrls.mobileIndexUrl(), course.id, classId, course.personid);
        webLauncher.openCourseWebPage(getActivity(), title, 2, apiUrl, course);
    }

    /**
     * Same statistics page, scoped to the chosen class.
     */
    private void openClazzStatistics(Clazz clazz) {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        String apiUrl = String.format(ApiUrls.mobileIndexUrl(), course.id, clazz.id, course.personid);
        webLauncher.openCourseWebPage(getContext(), title, 2, apiUrl, course);
    }

    /**
     * Action sheet of manage, statistics and exam entries filtered by the authority flags, with
     * all three shown when there is no authority. Taps are matched by text and throttled; the
     * sheet is anchored to the right button only when at least one entry remains.
     */
    private void showPopupMenu() {
        final PopupMenu menu = new PopupMenu();
        String label_manage = getString(R.string.course_manage), label_statistics = getString(R.string.course_statistics), label_exam = getString(R.string.course_exam);
        final String label_notice = getString(R.string.course_notice);

        List<String> lastMenu = new ArrayList<>();
        if (courseAuthority != null) {
            if (courseAuthority.getCourseset() == 1) {
                lastMenu.add(label_manage);
            }
            if (courseAuthority.getStatistics() == 1) {
                lastMenu.add(label_statistics);
            }
            if (courseAuthority.getExamine() == 1) {
                lastMenu.add(label_exam);
            }
        } else {
            lastMenu.add(label_manage);
            lastMenu.add(label_statistics);
            lastMenu.add(label_exam);
        }

        menu.show(getActivity(), lastMenu);
        menu.setItemListener(new PopupMenu.ActionSheetItemListener() {

            @Override
            public void onItemSelected(String text) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                menu.dismiss();
                if (StringUtils3.isEqual(text, getString(R.string.course_manage))) {
                    openCourseManageOrShare();
                } else if (StringUtils3.isEqual(text, getString(R.string.course_statistics))) {
                    openStatisticsPage();
                } else if (StringUtils3.isEqual(text, getString(R.string.course_catalog))) {
                    Intent intent = new Intent(getActivity(), TeachLessonListActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("course", course);
                    intent.putExtra("args", args);
                    startActivity(intent);
                } else if (StringUtils3.isEqual(text, getString(R.string.course_exam))) {
                    openExamPublish();
                } else if (StringUtils3.isEqual(text, label_notice)) {
                    checkClassesThenChoose();
                }
            }
        });
        if (lastMenu.isEmpty()) {
            return;
        }
        menu.showAt(rightButton, Gravity.RIGHT | Gravity.TOP);
    }

    /**
     * Updates the title and cover: the first course setting's hiddencoursecover 1 hides the cover
     * and any other value shows it. No coursesetting hides it, while a setting object with an
     * empty list leaves the cover as it was.
     */
    private void refreshCourseTitle() {
        titleView.setText(course.name);
        if (course.coursesetting != null) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        courseHeader.hideCover();
                    } else {
                        courseHeader.showCover();
                    }
                }
            }
        } else {
            courseHeader.hideCover();
        }
    }

    /**
     * True when the first unstarted group holds exactly one mission: [A:[m1], B:[m2, m3]] gives
     * true and [A:[m1, m2]] false. refreshAttachmentDetail uses it to decide whether to move to
     * the ongoing tab after a start.
     */
    private boolean hasSingleUnstartedGroup() {
        if (unstartedItems.isEmpty()) {
            return false;
        }
        CourseItem start = unstartedItems.get(0);
        if (start != null && start.getSubList() != null && start.getSubList().size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Groups without missions are dropped; if exactly one group remains and it is the group that
     * was first before dropping, its missions become the rows instead of the group. Example:
     * [A:[m1, m2], B:[]] shows m1 and m2 as rows, while [A:[], B:[m3]] keeps B as a group, since B
     * was not first.
     */
    private void refreshTabList() {
        // From here on load errors no longer show toasts or reload views.
        canShowErrors = false;
        List<CourseItem> missions = new ArrayList<>();
        if (currentTab == 0) {
            missions.addAll(unstartedItems);
        } else if (currentTab == 1) {
            missions.addAll(ongoingItems);
        } else if (currentTab == 2) {
            missions.addAll(endedItems);
        }

        MissionGroup group = null;
        if (!missions.isEmpty()) {
            group = missions.get(0).getMissionGroup();
        }

        Iterator<CourseItem> iter = missions.iterator();
        while (iter.hasNext()) {
            CourseItem item = iter.next();
            if (item.getSubList() == null || item.getSubList().isEmpty()) {
                iter.remove();
            }
        }
        if (missions.size() == 1) {
            MissionGroup group2 = missions.get(0).getMissionGroup();
            if (group2 != null && group != null && StringUtils3.isEqual(group2.getId(), group.getId())) {
                missions = missions.get(0).getSubList();
            }
        }

        classItems.clear();
        classItems.addAll(missions);
        classAdapter.notifyDataSetChanged();

        // Every remaining group is expanded; after flattening the rows are missions without
        // children.
        for (int i = 0; i < classItems.size(); i++) {
            classListView.getRefreshableView().expandGroup(i);
        }
        updateExpandState();
    }

    /**
     * Intent for EditMissionActivity with mode, course, current class, position and group; status
     * and type are fixed at 0. The mission data does not travel in the intent, so callers put it
     * into TempDataCache before starting.
     */
    private Intent buildEditIntent(int mode, int from, MissionGroup g) {
        Bundle args = new Bundle();
        args.putInt("editMode", mode);
        args.putParcelable("course", course);
        args.putParcelable("clazz", currentClazz);
        args.putInt("position", from);
        args.putInt("status", 0);
        args.putParcelable("group", g);
        args.putInt("type", 0);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Batch edit in mode 1: stores every group of the current tab as MissionListData under
     * TempDataCache "data" and passes the flat list position, which counts the header row, with no
     * group.
     */
    private void openMissionEdit(int position) {
        List<CourseItem> items = currentTab == 0 ? unstartedItems : currentTab == 1 ? ongoingItems : endedItems;
        ArrayList<MissionListData> list = new ArrayList<>();
        for (CourseItem courseItem : items) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(courseItem.getMissionGroup());
            if (courseItem.getSubList() != null) {
                List<Attachment> missions = new ArrayList<>();
                for (CourseItem courseItem1 : courseItem.getSubList()) {
                    missions.add(courseItem1.getMission());
                }
                data.setMissionList(missions);
            }
            list.add(data);
        }
        TempDataCache.getInstance().put("data", list);
        Intent intent = buildEditIntent(1, position, null);
        getActivity().startActivity(intent);
    }

    /**
     * Handles the state-change reply for pendingAttachment; the aid leaves pendingAids first,
     * whatever the outcome. On success from the unstarted tab, the reply becomes a chat attachment
     * by activity type, is sent to the class chat when extraInfo has ifSendMessage 1, and a
     * started live (type 17) is opened. From other tabs success only refreshes; failure shows the
     * server message.
     */
    private void refreshAttachmentDetail(Result result, AttChatCourse att) {
        pendingAids.remove(att.getAid());
        if (result.getStatus() == 1) {
            if (currentTab == 0) {
                // If the first unstarted group held a single mission, currentTab becomes 1 and the
                // first two tab labels are recoloured; otherwise it stays 0.
                if (hasSingleUnstartedGroup()) {
                    currentTab = 1;
                    courseHeader.setTabTextColor(0, getResources().getColor(R.color.color_808080));
                    courseHeader.setTabTextColor(1, getResources().getColor(com.fanzhou.R.color.blue_0099ff));
                } else {
                    currentTab = 0;
                }
                ChatMessageSender sender = new ChatMessageSender(getActivity());
                String chatId = currentClazz.chatid;
                ArrayList<Attachment> attachments = new ArrayList<>();
                try {
                    String extraInfo = att.getExtraInfo();
                    int ifSendMessage;
                    // extraInfo must be JSON; otherwise the exception is caught below and nothing
                    // is sent or opened, though refreshClassList still runs.
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    ifSendMessage = jsonObject.optInt("ifSendMessage");
                    // The data depends on the type, as set by processAttachDetail: a page URL for
                    // 27, a parsed Attachment for 5 and 31, a live description for 17, and a
                    // start-time text for the rest, which becomes the subtitle after the old
                    // subtitle moves into the title.
                    if (att.getActiveType() == 27) {
                        String url = (String) result.getData();
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(url);
                        params.setUseClientTool(1);
                        params.setToolbarType(2);
                        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    } else if (att.getActiveType() == 5
                            || att.getActiveType() == 31) {
                        Attachment a = (Attachment) result.getData();
                        attachments.add(a);
                    } else if (att.getActiveType() == 17) {
                        String description = (String) result.getData();
                        // The description text is stored back as a map, so the attachment sent to
                        // chat carries the live details.
                        att.setDescription(JsonParser.getInstance().fromJson(description, HashMap.class));
                        pendingAttachment.setAtt_chat_course(att);
                        attachments.add(pendingAttachment);
                    } else {
                        String subTitle = att.getSubTitle();
                        if (!StringUtils3.isEmpty(subTitle)) {
                            att.setTitle(subTitle);
                        }
                        subTitle = (String) result.getData();
                        if (!StringUtils3.isEmpty(subTitle)) {
                            att.setSubTitle(subTitle);
                        } else {
                            att.setSubTitle("");
                        }
                        pendingAttachment.setAtt_chat_course(att);
                        attachments.add(pendingAttachment);
                    }

                    if (ifSendMessage == 1) {
                        sender.sendAttachments(chatId, true, attachments);
                    }

                    // 开始直播后进入直播
                    if (att.getActiveType() == 17) {
                        // Same running-live rules as in openMission, except the live parameters
                        // come from the reply instead of the stored description. The returns in
                        // this block also skip the final refreshClassList.
                        if (ClientToolUtil.isLiveRunning()) {
                            if (ClientToolUtil.getLiveType() == 1) {
                                LiveParams params = att.getLiveParams(LiveParams.class);
                                if (params == null) {
                                    return;
                                } else {
                                    LiveParams playerParams = LivePlayerManager.getInstance().getFloatView().getLiveParams();
                                    if (params.equals(playerParams)) {
                                        CustomerDialog dialog = new CustomerDialog(getContext());
                                        dialog.setTitleText("\u6b64\u76f4\u64ad\u6b63\u5728\u89c2\u770b")
                                                .setPositiveText("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        return;
                                    }
                                    try {
                                        LivePlayerManager.getInstance().getFloatView().play(params, att.getSubTitle());
                                    } catch (LiveException e) {
                                        Logger.error("live_tag", Log.getStackTraceString(e));
                                    }
                                }
                            } else {
                                ClientToolUtil.showLiveRunningTip(getActivity());
                            }
                        } else {
                            try {
                                JSONObject liveJson = new JSONObject((String) result.getData());
                                LiveParams params = JsonParser.getInstance().fromJson(liveJson.toString(), LiveParams.class);
                                if (params == null) {
                                    return;
                                }
                                if (params.getIsYunShi() == 1) {
                                    LiveLauncher.openLivePlayer(getActivity(), params, att.getSubTitle());
                                } else {
                                    app.live.player.LiveLauncher.launchLive(getActivity(), (String) result.getData(), att.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            refreshClassList();
        } else {
            ToastUtils2.showWarning(getActivity(), result.getMessage());
        }
    }

    /**
     * Status 1 opens the course topic list with the carried from value; otherwise the server
     * message is shown.
     */
    private void onTopicListChecked(Result result, int from) {
        if (result.getStatus() == 1) {
            openBbsTopicList(from);
        } else {
            ToastUtils2.showMessage(getActivity(), result.getMessage());
        }
    }

    private void openBbsTopicList(int from) {
        startActivity(GroupNavigator.createCourseTopicListIntentNoDiscuss(getContext(),
                null, course.bbsid, null, course, 1, from, course.clazzList));
    }

    /**
     * Single-clarity item: the url as one HD entry, with an empty name.
     */
    private VideoItem buildVideoItem(String url) {
        VideoItem item = new VideoItem();
        VideoAddress as = new VideoAddress();
        List<ClarityItem> cs = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(url);
        clarityItem.setClarityString(getString(R.string.clarity_HD));
        cs.add(clarityItem);
        as.setCarityList(cs);
        item.setAddress(as);
        item.setName("");
        return item;
    }

    private void onMissionStateChanged(Result result) {
        if (result.getStatus() == 1) {
            refreshClassList();
        }
    }

    /**
     * Clears courseLoaded, so onResume stops reloading; when errors may show, a message appears
     * and the reload view calls loadCourse.
     */
    private void showLoadError(Result result) {
        courseLoaded = false;
        if (canShowErrors) {
            ToastUtils2.showMessage(getActivity(), result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCourse();
                }
            });
        }
    }

    /**
     * Labels the three tabs with the counts from parseStatusCounts, treating a missing count as 0.
     * Example: {0: 2, 1: 3} labels 2, 3 and 0, and on the first reply also checks the ongoing tab
     * because 3 > 0.
     */
    private void showStatusCounts(Result result) {
        int status = result.getStatus();
        if (status == 1) {
            Map<Integer, Integer> data = (Map<Integer, Integer>) result.getData();
            int unstartedCount = data.get(0) == null ? 0 : data.get(0);
            int ongoingCount = data.get(1) == null ? 0 : data.get(1);
            int endedCount = data.get(2) == null ? 0 : data.get(2);
            // firstStatusLoad is cleared after the first reply whatever the counts, so the
            // automatic tab switch happens at most once.
            if (firstStatusLoad && ongoingCount > 0) {
                courseHeader.setCheck(1);
            }
            firstStatusLoad = false;
            courseHeader.setTabText(0, "\u672a\u5f00\u59cb(" + unstartedCount + ")");
            courseHeader.setTabText(1, "\u8fdb\u884c\u4e2d(" + ongoingCount + ")");
            courseHeader.setTabText(2, "\u5df2\u7ed3\u675f(" + endedCount + ")");
        }
    }

    /**
     * Stores one tab's parsed groups: cresult 1 replaces the stored list, any other code,
     * including -1 from an unreadable reply, appends to it. After the ended tab it calls
     * loadMissionTab for ongoing, after ongoing for unstarted, and after unstarted it hides the
     * loading view and rebuilds the shown tab.
     */
    private void onMissionTabLoaded(final int req, Result result) {
        if (result.getStatus() == 1) {
            int code = parseCodeResult(result, req);
            List<CourseItem> list = (List<CourseItem>) result.getData();
            if (req == LOADER_MISSION_ENDED) {
                if (code == 1) {
                    endedItems.clear();
                }
                endedItems.addAll(list);
                // The shown list is rebuilt only when the unstarted reply arrives, not after the
                // ended or ongoing ones.
                loadMissionTab(LOADER_MISSION_ONGOING);
            } else if (req == LOADER_MISSION_ONGOING) {
                if (code == 1) {
                    ongoingItems.clear();
                }
                ongoingItems.addAll(list);
                loadMissionTab(LOADER_MISSION_UNSTARTED);
            } else if (req == LOADER_MISSION_UNSTARTED) {
                if (code == 1) {
                    unstartedItems.clear();
                }
                unstartedItems.addAll(list);
                loadingView.setVisibility(View.GONE);
                refreshTabList();
            }
        } else {
            if (canShowErrors) {
                ToastUtils2.showMessage(getActivity(), result.getMessage());
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reload view retries the same loader id that failed.
                        loadMissionTab(req);
                    }
                });
            }
        }
    }

    /**
     * Reads "cresult" and stores "mcode" as the keyword for that request; unreadable raw data
     * returns -1 and stores nothing.
     */
    private int parseCodeResult(Result result, int from) {
        String raw = result.getRawData();
        try {
            JSONObject object = new JSONObject(raw);
            int code = object.optInt("cresult");
            setTabKeyword(object.optString("mcode"), from);
            return code;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Any id other than the unstarted or ongoing loader writes the ended keyword.
     */
    private void setTabKeyword(String keyword, int req) {
        if (req == LOADER_MISSION_UNSTARTED) {
            unstartedKeyword = keyword;
        } else if (req == LOADER_MISSION_ONGOING) {
            ongoingKeyword = keyword;
        } else {
            endedKeyword = keyword;
        }
    }

    /**
     * Tab 0 or 1 picks its own keyword; any other value returns the ended one.
     */
    private String getTabKeyword(int tab) {
        if (tab == 0) {
            return unstartedKeyword;
        }
        if (tab == 1) {
            return ongoingKeyword;
        }
        return endedKeyword;
    }

    /**
     * Handles LOADER_COURSE_INFO. A non-empty "data" array means the course exists, so it replaces
     * course and refreshCourse runs; an empty or missing array marks the course deleted, hides the
     * manage button and drops it from recent records. A failed request falls back to the cache,
     * while a success with blank raw data does nothing.
     */
    private void onCourseLoaded(Result result) {
        if (result.getStatus() == 1) {
            if (!StringUtils3.isBlank(result.getRawData())) {
                try {
                    JSONArray array = new JSONObject(result.getRawData()).optJSONArray("data");
                    if (array != null && array.length() != 0) {
                        Course data = (Course) result.getData();
                        // isMirror is kept from the current object before the fetched course
                        // replaces it.
                        data.isMirror = course.isMirror;
                        course = data;
                        refreshCourse();
                    } else {
                        deleteTipView.setVisibility(View.VISIBLE);
                        deleteTipView.setText(getResources().getString(R.string.course_already_delete));
                        courseDeleted = true;
                        rightButton.setVisibility(View.GONE);
                        // Removes the course's record from recent-resource storage and notifies
                        // the sync manager with the same key, "tea_" plus the course id.
                        ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                                "100000002", "tea_" + course.id);
                        RecentSyncManager.getInstance().onUpdateEvent("100000002", "tea_" + course.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            loadCachedCourse(result);
        }
    }

    /**
     * Course reply from loadCourse: success applies it, failure tries the cached copy.
     */
    private void onCourseInfoLoaded(Result result) {
        if (result.getStatus() == 1) {
            applyCourse(result);
        } else {
            loadCachedCourse(result);
        }
    }

    /**
     * Falls back to the last course cached by applyCourse; a missing cache, or one that fails to
     * parse, shows the load error instead.
     */
    private void loadCachedCourse(Result result) {
        String cache = SharedPrefs.getString(getContext(), CLASS_LIST_CACHE_KEY, course.id, "");
        if (StringUtils3.isBlank(cache)) {
            showLoadError(result);
        } else {
            try {
                Course cachedCourse = JsonParser.getInstance().fromJson(cache, Course.class);
                // Raw text, status and data are overwritten so applyCourse sees the same shape as
                // a fetched reply.
                result.setRawData(cache);
                result.setStatus(1);
                result.setData(cachedCourse);
                applyCourse(result);
            } catch (Exception e) {
                e.printStackTrace();
                showLoadError(result);
            }
        }
    }

    /**
     * Takes the first CourseAuthority, stores it in the shared arguments Bundle and hands that
     * Bundle to the attach menu again. A failed request leaves courseAuthority as it was. Both
     * paths call onAuthorityReady with 1, which leads to the course load.
     */
    private void applyCourseAuthority(Result result) {
        if (result.getStatus() == 1) {
            ArrayList<CourseAuthority> data = (ArrayList<CourseAuthority>) result.getData();
            // An empty list keeps the earlier value, which is null on the first load.
            if (!data.isEmpty()) {
                courseAuthority = data.get(0);
            }
            Bundle arguments = getArguments();
            arguments.putParcelable("courseAuthority", courseAuthority);
            operationFragment.setArguments(arguments);
            onAuthorityReady(result.getStatus());
        } else {
            onAuthorityReady(1);
        }
    }

    /**
     * A course already known to be deleted keeps the header and manage button hidden; otherwise
     * the course is loaded.
     */
    private void onAuthorityReady(int status) {
        if (courseDeleted) {
            courseHeader.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            if (status == 0) {
                onAuthorityReady(status);
            }
            loadCourse();
        }
    }

    /**
     * Plays the video found by fetchCourseVideo, preferring the HD address and falling back to SD
     * when HD is blank; no video or no address shows an error toast.
     */
    private void playCourseVideo(Result result) {
        if (result.getStatus() == 1) {
            CloudVideoObject video = (CloudVideoObject) result.getData();
            Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
            String url;
            if (video != null) {
                url = video.getHd();
                if (StringUtils3.isBlank(url)) {
                    url = video.getSd();
                }
            } else {
                url = "";
            }
            if (StringUtils3.isBlank(url)) {
                ToastUtils2.showMessage(getContext(), "\u83b7\u53d6\u89c6\u9891\u64ad\u653e\u5730\u5740\u51fa\u9519\uff01");
                return;
            }
            VideoItem item = buildVideoItem(url);
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoItem", item);
            bundle.putBoolean("videoCompleteExist", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils2.showMessage(getActivity(), "\u83b7\u53d6\u89c6\u9891\u64ad\u653e\u5730\u5740\u51fa\u9519\uff01");
        }
    }

    /**
     * Loader form of the reply handling in loadScreenStatus, with reloadFlag as onlyQueryStatus:
     * state 2 opens the topic page for a user action and is not stored, other states are stored
     * and passed to ClassCastScreenManager.
     */
    private void onScreenStatusLoaded(Result result, boolean onlyQueryStatus) {
        if (result.getStatus() == 1) {
            int state = (Integer) result.getData();
            if (state == 2) {
                if (!onlyQueryStatus) {
                    openTopicWebPage();
                }
            } else {
                screenCastState = state;
                ClassCastScreenManager.getInstance().setStatus(screenCastState);
            }
            updateScreenControlView();
        }
    }

    /**
     * result 1 gives status 1 with the integer "data" as the state, any other result gives status
     * 0, and blank raw data leaves the Result untouched.
     */
    private void parseScreenStatus(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isBlank(raw)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(raw);
            int res = object.optInt("result");
            if (res == 1) {
                int status = object.optInt("data");
                result.setStatus(1);
                result.setData(status);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a reply with status, messages and a data array of {status, count} entries into a map
     * from kind to count; a repeated kind keeps its last count. Only status 1 builds the map, and
     * the message is copied either way. A missing "data" array throws in the loop and is caught
     * before status or message are set.
     */
    private void parseStatusCounts(Result result) {
        String content = result.getRawData();
        if (StringUtils3.isEmpty(content)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String message = object.optString("messages");
            if (status == 1) {
                Map<Integer, Integer> maps = new HashMap<>();
                JSONArray array = object.optJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject countJson = array.optJSONObject(i);
                    int kind = countJson.optInt("status");
                    int count = countJson.optInt("count");
                    maps.put(kind, count);
                }
                result.setData(maps);
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
            result.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds type 1 group rows from "taskList" and attaches "message" attachments as type 2
     * children when their planId equals the group id. A matched attachment is removed, so it lands
     * only in the first matching group, and unmatched ones are dropped: groups A and B with
     * attachments planned for A, B and C give A:[a] and B:[b]. A status other than 1 leaves the
     * Result as it was.
     */
    private void parseMissionList(Result result) {
        try {
            JSONObject object = new JSONObject(result.getRawData());
            int status = object.optInt("status");
            List<CourseItem> list = new ArrayList<>();
            if (status == 1) {
                JSONArray taskArray = object.optJSONArray("taskList");
                if (taskArray != null) {
                    List<MissionGroup> groups = (List<MissionGroup>) JsonParser.getInstance()
                            .fromJson(taskArray.toString(), new TypeToken<List<MissionGroup>>() {
                            }.getType());
                    if (groups != null) {
                        for (MissionGroup group : groups) {
                            CourseItem item = new CourseItem();
                            item.setType(1);
                            item.setMissionGroup(group);
                            list.add(item);
                        }
                    }
                }
                JSONArray messageArray = object.optJSONArray("message");
                if (messageArray != null) {
                    List<Attachment> attachments = (List<Attachment>) JsonParser.getInstance()
                            .fromJson(messageArray.toString(), new TypeToken<List<Attachment>>() {
                            }.getType());
                    if (attachments != null) {
                        for (CourseItem item : list) {
                            MissionGroup group = item.getMissionGroup();
                            List<CourseItem> subList = new ArrayList<>();
                            Iterator<Attachment> iter = attachments.iterator();
                            while (iter.hasNext()) {
                                Attachment att = iter.next();
                                AttChatCourse chatCourse = att.getAtt_chat_course();
                                if (chatCourse != null && StringUtils3.isEqual(group.getId(), chatCourse.getPlanId())) {
                                    CourseItem courseItem = new CourseItem();
                                    courseItem.setParent(item);
                                    courseItem.setType(2);
                                    courseItem.setMission(att);
                                    subList.add(courseItem);
                                    // The sub list is attached on the first match, so a group
                                    // without matches keeps a null sub list rather than an empty
                                    // one.
                                    item.setSubList(subList);
                                    iter.remove();
                                }
                            }
                        }
                    }
                }
                result.setStatus(1);
                result.setData(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the integer "status" and the "message" as they are; used for the mission deletion
     * reply.
     */
    private void parseStatusMessage(Result result) {
        try {
            JSONObject object = new JSONObject(result.getRawData());
            int status = object.optInt("status");
            String message = object.optString("message");
            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The class-archive reply uses a boolean "status" and "msg": true sets status 1, and false
     * leaves the status unchanged.
     */
    private void parseDeleteResult(Result result) {
        try {
            JSONObject object = new JSONObject(result.getRawData());
            boolean status = object.optBoolean("status");
            String message = object.optString("msg");
            if (status) {
                result.setStatus(1);
            }
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer "status" 1 gives status 1 and anything else 0, with "message" copied in both cases;
     * empty raw data leaves the Result unchanged.
     */
    private void parseStatusResult(Result result) {
        String content = result.getRawData();
        if (StringUtils3.isEmpty(content)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String message = object.optString("message");
            if (status == 1) {
                result.setMessage(message);
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply without a "data" array gives status 0; otherwise the array is parsed into
     * CourseAuthority objects and the status is 1, even when the list is empty.
     */
    private void parseCourseAuthority(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isEmpty(raw)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(raw);
            JSONArray data = object.optJSONArray("data");
            if (data == null) {
                result.setStatus(0);
            } else {
                List<CourseAuthority> authorities = new ArrayList<>();
                List<CourseAuthority> rs = (List<CourseAuthority>) JsonParser.getInstance()
                        .fromJson(data.toString(), new TypeToken<List<CourseAuthority>>() {
                        }.getType());
                result.setStatus(1);
                result.setData(rs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes two more requests while the loader result is being parsed: a token, then the
     * self-service address with the account puid and that token, read by parseVideoResult. A
     * course without objectid gets status 0 and a message; a token reply without result true
     * leaves the Result unchanged.
     */
    private void fetchCourseVideo(Result result) {
        try {
            if (course == null) {
                return;
            }
            String objectId = course.objectid;
            if (!StringUtils3.isEmpty(objectId)) {
                String tokenText = HttpHelper.getText(ApiUrls2.getTokenUrl());
                JSONObject object = new JSONObject(tokenText);
                if (object.optBoolean("result")) {
                    String token = object.optString("_token");
                    parseVideoResult(result, HttpHelper.getText(ApiUrls2.selfServiceUrl(
                            AccountManager.getInstance().getAccount().getPuid(), "", objectId, token)));
                }
            } else {
                result.setStatus(0);
                result.setMessage("\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u2026.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * result true gives status 1 and, when "data" is present, a CloudVideoObject as data; result
     * false keeps the status and copies "msg" as the message.
     */
    private Result parseVideoResult(Result result, String text) throws JSONException {
        JSONObject object = new JSONObject(text);
        boolean success = object.optBoolean("result");
        if (success) {
            if (success) {
                result.setStatus(1);
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    result.setData(JsonParser.getInstance()
                            .fromJson(data.toString(), CloudVideoObject.class));
                }
            } else {
                result.setStatus(0);
            }
            return result;
        }
        result.setMessage(object.optString("msg"));
        return result;
    }

    /**
     * Parses the state-change reply for pendingAttachment, which changeMissionState set before
     * starting the loader. Status and "messages" are copied, and the data depends on the activity
     * type: the "description" object as text for 17, an Attachment from "infos" for 5 and 31,
     * "jurl" for 27, and "startTime" for the others; refreshAttachmentDetail reads it by the same
     * types.
     */
    private void processAttachDetail(Result result) {
        try {
            AttChatCourse att = pendingAttachment.getAtt_chat_course();
            JSONObject object = new JSONObject(result.getRawData());
            int status = object.optInt("status");
            String messages = object.optString("messages");
            String subTitle = object.optString("startTime");
            result.setStatus(status);
            result.setMessage(messages);
            if (att.getActiveType() == 17) {
                result.setData(object.optJSONObject("description").toString());
            } else if (att.getActiveType() == 5
                    || att.getActiveType() == 31) {
                result.setData(AttachmentParser.parseAttachmentObject(object.optJSONObject("infos")));
            } else if (att.getActiveType() == 27) {
                result.setData(object.optString("jurl"));
            } else {
                result.setData(subTitle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every course reload in this class goes through loadCourse.
     */
    private void refreshCourse() {
        loadCourse();
    }

    /**
     * First request of the startup chain: permission settings for the course id and personid on
     * LOADER_SIGN_STATUS, parsed by parseCourseAuthority and applied by applyCourseAuthority,
     * which then starts the course load.
     */
    private void initData() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.permissionSettingsUrl(course.id, course.personid));
        getLoaderManager().initLoader(LOADER_SIGN_STATUS, args, new ResultLoaderCallbacks());
    }

    /**
     * The course with its classes and settings; LoadingCallback fetches and parses it, and
     * onCourseInfoLoaded applies it.
     */
    private void loadCourse() {
        // Destroying first makes initLoader create a new loader, so a repeated call fetches again;
        // null args are enough because parseInBackground builds its URL from course.
        getLoaderManager().destroyLoader(LOADER_COURSE_AUTHORITY);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_COURSE_AUTHORITY, null, new ResultLoaderCallbacks());
    }

    private void resetMissionData() {
    }

    private void resetTabSelection() {
    }

    /**
     * Runs on the loader's thread. A verification demand goes to verificationCallback; a reply
     * without the course leaves the status 0.
     */
    private void parseInBackground(Context context, int id, Result result) {
        // The URL comes from course.id and the account puid, not from loader args. The raw text is
        // stored even when the checker rejects it, so later handlers can still read it.
        String raw = HttpHelper.getText(ApiUrls.courseGasUrl(course.id,
                AccountManager.getInstance().getAccount().getPuid()));
        result.setRawData(raw);
        if (StringUtils3.isEmpty(raw) || !RequestChecker.check(raw, verificationCallback)) {
            return;
        }
        Course c = CourseRepository.parseCourse(raw);
        if (c != null) {
            result.setStatus(1);
            result.setData(c);
        }
    }

    private void setTabVisible(int tabCount, boolean visible) {
    }

    private void updateExpandState() {
    }

    private void loadMissionTab(int loader) {
    }

    /**
     * Loading listener for the course loaders; the whole fetch is delegated to parseInBackground.
     */
    public class LoadingCallback implements DataLoader.OnLoadingListener {

        public LoadingCallback() {
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            parseInBackground(loader.getContext(), loader.getId(), result);
        }
    }

    /**
     * Attach menu actions. Most openers close the menu and then open a web page or editor for the
     * course and a class; thirteen of them take the class from getClazzId(), the first class of
     * the course, while openMissionsPage uses currentClazz.
     */
    public class AttachMenuListener implements MissionOperationFragment.OperationListener {

        @Override
        public void onCloseClick() {
            dismissOperationFragment();
        }

        @Override
        public void onLibraryClick() {
            openPersonalMissionLibrary();
        }

        /**
         * Dispatch is by the string resource id of the selected menu entry.
         */
        @Override
        public void onPageSelected(int title) {
            if (title == R.string.attach_take_pic
                    || title == R.string.attach_picture
                    || title == R.string.attach_note) {
            } else if (title == R.string.attach_vote_question) {
                openVotePage();
            } else if (title == R.string.attach_my
                    || title == R.string.attach_qa
                    || title == R.string.attach_topic) {
            } else if (title == R.string.attach_live) {
                openLiveAttach();
            } else if (title == R.string.attach_sign_in) {
                openSignIn();
            } else if (title == R.string.attach_preemptive_answer) {
                openPreemptiveAnswer();
            } else if (title == R.string.attach_sel_person) {
                openSelectPersonPage();
            } else if (title == R.string.attach_red_packet
                    || title == R.string.attach_grouplist
                    || title == R.string.attach_wechat
                    || title == com.fanzhou.R.string.attach_yun_pan) {
            } else if (title == R.string.attach_discuss_mission) {
                openDiscussMission();
            } else if (title == R.string.attach_group_mission) {
                openGroupMission();
            } else if (title == R.string.attach_grade) {
                openGradePage();
            } else if (title == R.string.attach_mission_ppt) {
                openMissionPptPage();
            } else if (title == R.string.attach_thesis) {
                openThesisPage();
            } else if (title == R.string.attach_knowledge) {
                openKnowledgePage();
            } else if (title == R.string.attach_datum) {
                openDatumPage();
            } else if (title == R.string.attach_test_mission) {
                openTestMission();
            } else if (title == R.string.attach_missions) {
                openMissionsPage();
            }
        }

        /**
         * Live creation requires a verified real name; openLiveCheckIn runs only from
         * RealNameHelper's onVerified callback.
         */
        private void openLiveAttach() {
            RealNameHelper.checkRealNameVerified(getContext(), new RealNameHelper.RealNameCallback() {
                @Override
                public void onVerified() {
                    openLiveCheckIn();
                }
            });
        }

        /**
         * Refused with a tip while a live is already running, before the menu is closed.
         */
        private void openLiveCheckIn() {
            if (ClientToolUtil.isLiveRunning()) {
                ClientToolUtil.showLiveRunningTip(getContext());
                return;
            }

            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls2.getLiveCreateUrl(course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(), 1);
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openSignIn() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.signTaskUrl();
            params.setUrl(String.format(url, course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(), 1, 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openPreemptiveAnswer() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.createTaskAnswerUrl();
            params.setUrl(String.format(url, course.id, getClazzId(), 1,
                    AccountManager.getInstance().getAccount().getPuid(), "", 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openSelectPersonPage() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.selectPersonUrl();
            params.setUrl(String.format(url, course.id, getClazzId(), 1,
                    AccountManager.getInstance().getAccount().getPuid(), "", 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openDiscussMission() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(String.format(ApiUrls.discussPageUrl(), course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(), 2, "", 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openGroupMission() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(String.format(ApiUrls.groupAddUiUrl(), course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(), 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openGradePage() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.createTaskGradeUrl();
            params.setUrl(String.format(url, course.id, getClazzId(), 1,
                    AccountManager.getInstance().getAccount().getPuid(), "", 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openMissionPptPage() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.missionPptUrl();
            params.setUrl(String.format(url, course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(), 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openThesisPage() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(String.format(ApiUrls.startThesisUrl(), course.id, getClazzId(), 1,
                    AccountManager.getInstance().getAccount().getPuid(), ""));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        /**
         * Opened in WebAppViewerActivity rather than WebAppCommonViewer, as is openDatumPage; the
         * other web openers here use WebAppCommonViewer.
         */
        private void openKnowledgePage() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.goAddZjPageUrl();
            params.setUrl(String.format(url, course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(), 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openDatumPage() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.createTaskDataUrl();
            params.setUrl(String.format(url, course.id, getClazzId(), 1,
                    AccountManager.getInstance().getAccount().getPuid()));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openTestMission() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.testMissionUrl();
            params.setUrl(String.format(url, course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid()));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        /**
         * Group mission editor in mode 0 and from 0 with no aid, for REQUEST_CODE_ATTACH_ADD,
         * using currentClazz instead of getClazzId().
         */
        private void openMissionsPage() {
            dismissOperationFragment();
            Bundle args = new Bundle();
            args.putInt("mode", 0);
            args.putInt("from", 0);
            args.putString("courseId", course.id);
            args.putString("classId", currentClazz.id);
            FragmentLauncher.launchForResult(TeacherCourseFragment.this,
                    GroupMissionEditFragment.class, args, REQUEST_CODE_ATTACH_ADD);
        }

        /**
         * The one opener here that fills in both the account puid and the uid.
         */
        private void openVotePage() {
            dismissOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.quickVoteUrl();
            params.setUrl(String.format(url, course.id, getClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(),
                    AccountManager.getInstance().getAccount().getUid(), 1, 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        /**
         * First class id of the course, or "" when it has none; with exactly one class it matches
         * currentClazz's id.
         */
        private String getClazzId() {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                return course.clazzList.get(0).id;
            }
            return "";
        }

    }

    /**
     * Parses a finished loader's raw text by loader id into status, message and data, which the
     * matching onLoadFinished handler reads. Empty raw data skips parsing, so the Result reaches
     * that handler as the loader left it.
     */
    public class CompleteCallback implements DataLoader.OnCompleteListener {

        public CompleteCallback() {
        }

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (StringUtils3.isEmpty(result.getRawData())) {
                return;
            }
            switch (id) {
                case LOADER_COURSE_DETAIL:
                    parseStatusCounts(result);
                    break;
                case LOADER_MISSION_UNSTARTED:
                case LOADER_MISSION_ONGOING:
                case LOADER_MISSION_ENDED:
                    parseMissionList(result);
                    break;
                case LOADER_CLAZZ_DELETE:
                    parseDeleteResult(result);
                    break;
                case LOADER_MISSION_DETAIL:
                    parseStatusMessage(result);
                    break;
                case LOADER_TOPIC_LIST:
                    DataParser.parseResultStatus(context, result);
                    break;
                case LOADER_ATTACH_DETAIL:
                    processAttachDetail(result);
                    break;
                case LOADER_SIGN_STATUS:
                    parseCourseAuthority(result);
                    break;
                case LOADER_COUNT_STATUS:
                    parseStatusResult(result);
                    break;
                case LOADER_STATISTICS_MISSION:
                    fetchCourseVideo(result);
                    break;
                case LOADER_MISSION_LIST:
                    parseScreenStatus(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One instance per request; the constructor used records what onLoadFinished needs: the class
     * row and form fields for an archive, the chat-course for a state change, the from value for
     * the topic list in tabIndex, and the query flag for screen status in reloadFlag.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public int tabIndex;
        public AttChatCourse attChatCourse;
        public CourseItem courseItem;
        public HashMap<String, String> requestParams;
        public boolean reloadFlag;

        public ResultLoaderCallbacks() {
        }

        public ResultLoaderCallbacks(CourseItem item, HashMap<String, String> requestParams) {
            courseItem = item;
            this.requestParams = requestParams;
        }

        public ResultLoaderCallbacks(AttChatCourse attChatCourse) {
            this.attChatCourse = attChatCourse;
        }

        public ResultLoaderCallbacks(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public ResultLoaderCallbacks(boolean reloadFlag) {
            this.reloadFlag = reloadFlag;
        }

        /**
         * Course loaders get LoadingCallback, which fetches everything itself; the rest get
         * CompleteCallback. Archive and count loaders also get requestParams as "fieldsMap" in
         * args, so their args must not be null. An unlisted id yields null.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_COURSE_INFO:
                case LOADER_COURSE_AUTHORITY: {
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnLoadingListener(new LoadingCallback());
                    break;
                }
                case LOADER_COURSE_DETAIL:
                case LOADER_MISSION_DETAIL:
                case LOADER_MISSION_LIST:
                case LOADER_ATTACH_DETAIL:
                case LOADER_MISSION_UNSTARTED:
                case LOADER_MISSION_ONGOING:
                case LOADER_MISSION_ENDED:
                case LOADER_TOPIC_LIST:
                case LOADER_STATISTICS_MISSION:
                case LOADER_SIGN_STATUS: {
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(new CompleteCallback());
                    break;
                }
                case LOADER_CLAZZ_DELETE:
                case LOADER_COUNT_STATUS: {
                    args.putSerializable("fieldsMap", requestParams);
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(new CompleteCallback());
                    break;
                }
            }
            return loader;
        }

        /**
         * Each finished loader ends the pull refresh and is destroyed, so its id starts fresh next
         * time. Mission tab and permission results keep the loading view because
         * onMissionTabLoaded hides it after the last tab and applyCourseAuthority leads into
         * loadCourse, which shows it again.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            classListView.onRefreshComplete();
            getLoaderManager().destroyLoader(id);
            // 任务列表和权限加载完成时不在此处隐藏加载框
            if (id != LOADER_MISSION_UNSTARTED && id != LOADER_MISSION_ONGOING
                    && id != LOADER_MISSION_ENDED && id != LOADER_SIGN_STATUS) {
                loadingView.setVisibility(View.GONE);
            }

            switch (id) {
                case LOADER_COURSE_INFO:
                    onCourseLoaded(result);
                    break;
                case LOADER_COURSE_AUTHORITY:
                    onCourseInfoLoaded(result);
                    break;
                case LOADER_COURSE_DETAIL:
                    showStatusCounts(result);
                    break;
                case LOADER_MISSION_DETAIL:
                    onMissionStateChanged(result);
                    break;
                case LOADER_MISSION_UNSTARTED:
                case LOADER_MISSION_ONGOING:
                case LOADER_MISSION_ENDED:
                    onMissionTabLoaded(id, result);
                    break;
                case LOADER_ATTACH_DETAIL:
                    refreshAttachmentDetail(result, attChatCourse);
                    break;
                case LOADER_CLAZZ_DELETE:
                    onClazzArchived(courseItem, result);
                    break;
                case LOADER_TOPIC_LIST:
                    onTopicListChecked(result, tabIndex);
                    break;
                case LOADER_SIGN_STATUS:
                    applyCourseAuthority(result);
                    break;
                case LOADER_COUNT_STATUS:
                    onCountStatusLoaded(result);
                    break;
                case LOADER_STATISTICS_MISSION:
                    playCourseVideo(result);
                    break;
                case LOADER_MISSION_LIST:
                    onScreenStatusLoaded(result, reloadFlag);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
