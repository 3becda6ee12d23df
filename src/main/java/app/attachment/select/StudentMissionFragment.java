/*
 * Shows a student's missions for one course class in a swipe recycler view and opens each mission
 * in the screen its type calls for. The sticky CourseClazzHolder subscriber sets courseData, and
 * onCreateView unpacks course and clazz from it right after registering on the bus; the arguments
 * supply the authority, the join time and the divider flag. loadMissions fetches grouped mission
 * data, handleMissionResult copies it into missionDataList, and refreshMissionList flattens that
 * into missionItems, the list the adapter holds. While flattening, it sets each mission's read
 * flag from the local red-count database and reports the unread total to the host activity. A
 * click records the mission as read and dispatches on its active type, folding a header removes
 * its group's rows until the footer re-adds them, and the static ...From helpers let anonymous
 * observers and listeners reach private members.
 */
package app.attachment.select;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.CourseMissionFooter;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.aphone.ui.course.CourseExamWorkLabel;
import com.elnoren.misavio.aphone.ui.course.CourseMissionAdapter;
import com.elnoren.misavio.aphone.ui.course.CourseTopicLabel;
import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.misavio.aphone.ui.course.StudentCurriculumCourseActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseMissionItem;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.misavio.common.model.StudentMission;
import com.elnoren.misavio.common.model.StudentMissionData;
import com.elnoren.misavio.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.WeakHandlerFragment;
import app.network.Resource2;
import app.live.player.LivePlayerManager;
import app.live.player.ClientToolUtil;
import app.live.player.LiveLauncher;
import app.base2.Codes;
import app.api.ApiUrls2;
import api.response.RedCountRepository;
import api.response.CourseRepository4;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import app.course.list.ResourceLauncher;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.SubjectAudioPlayer;
import app.video.upload.ConversationManager;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.net.http2.StringUtils3;
import json.JsonParser;
import e.g.u.f2.location.WebViewerLauncher;
import e.g.u.course.holder.CourseClazzHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMissionFragment extends WeakHandlerFragment {
    public static final int TYPE_MISSION_HEADER_ID = 2;
    public static final int REQUEST_CODE_VALUE = 3;
    /**
     * Request code for the teaching-note screen; openTeachNote passes the literal 34448, which
     * equals this value.
     */
    public static final int REQUEST_NOTE = 34448;
    /**
     * Assigned in initView, as are the adapter, footer, loading and empty views. Any method that
     * touches them assumes onCreateView got past its course and class check.
     */
    public SwipeRecyclerView recyclerView;
    public CourseTopicLabel topicLabel;
    public CourseMissionAdapter adapter;
    public View loadingView;
    public TextView emptyView;
    public CourseMissionFooter footer;
    /**
     * Last cloud file passed to handleCloudMedia; showDalneTiaPicker reads it to build its
     * one-item playback list, so it must be set before that call.
     */
    public YunPan yunPan;
    /**
     * When non-empty, loadMissions sends this value in place of clazz.id as the class id.
     */
    public String classIdOverride;
    /**
     * Set by onDataRecieve; onCreateView copies course and clazz out of it only once, so a later
     * holder does not change them.
     */
    public CourseClazzHolder courseData;
    public Course course;
    public Clazz clazz;
    /**
     * Read from the arguments. A discuss value of 1 adds the topic header in initView and enables
     * the recent-topic load in onResume.
     */
    public CourseAuthority authority;
    /**
     * Passed unchanged to loadMissionState; null when the arguments lack it.
     */
    public String joinClazzTime;
    public boolean showDivider = true;

    /**
     * Grouped data from the last successful load. It is kept so buildMissionList can rebuild a
     * folded group's rows without a new request.
     */
    public List<StudentMissionData> missionDataList = new ArrayList<>();
    /**
     * The same list instance the adapter was built with. Code changes it in place with clear,
     * addAll or iterator removal and then calls notifyDataSetChanged; assigning a new list would
     * leave the adapter showing the old one.
     */
    public List<CourseMissionItem> missionItems = new ArrayList<>();
    /**
     * Header row of the most recently folded group, or null after a refresh. setFolded and
     * buildMissionList read it, so it must be set before folding.
     */
    public CourseMissionItem foldItem;
    /**
     * Becomes true after the first successful mission load and is never reset to false here.
     */
    public boolean isLoaded = false;

    /**
     * Returns the current time minus seven calendar days, keeping the time of day. Calendar is
     * lenient by default, so on day-of-year 3 setting day 3 - 7 = -4 rolls back to late December
     * of the previous year instead of failing.
     */
    public long getWeekAgoMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7);
        return calendar.getTimeInMillis();
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    /**
     * Sends no request when clazz is null. Otherwise it observes the mission-state request: the
     * loading state shows the spinner, and any final state hides it. Only a success goes on to
     * rebuild the list.
     */
    public void loadMissions(boolean isRefresh) {
        if (this.clazz == null) {
            return;
        }
        // Example: with classIdOverride "77" and clazz.id "12", "77" is sent; with an empty or
        // null override, "12" is sent.
        String classId = !StringUtils3.isEmpty(this.classIdOverride) ? this.classIdOverride : this.clazz.id;
        RedCountRepository.getInstance(this.getContext()).loadMissionState(this.clazz.course.id, classId, this.joinClazzTime).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                // The emitted resource is dereferenced without a null check, so the source has to
                // emit non-null values.
                if (resource.isLoading()) {
                    getLoadingView(StudentMissionFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getLoadingView(StudentMissionFragment.this).setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        // Only a success marks the fragment loaded; failure states just hide the
                        // spinner and show nothing else here.
                        setLoaded(StudentMissionFragment.this, true);
                        // On a pull-to-refresh, the host activity is told to stop its refresh
                        // indicator. Only the two known host types are called; any other host gets
                        // no call.
                        if (isRefresh) {
                            if (StudentMissionFragment.this.getContext() instanceof StudentCourseActivity) {
                                ((StudentCourseActivity) StudentMissionFragment.this.getContext()).finishRefresh();
                            } else if (StudentMissionFragment.this.getContext() instanceof StudentCurriculumCourseActivity) {
                                ((StudentCurriculumCourseActivity) StudentMissionFragment.this.getContext()).finishRefresh();
                            }

                            // Clearing the fold item before the rebuild makes a refreshed list
                            // start with every group unfolded, and stops the footer's restore
                            // action from re-adding the old group later.
                            setFoldItem(StudentMissionFragment.this, (CourseMissionItem) null);
                        }

                        // Runs for refreshes and first loads alike; the flag is passed on but does
                        // not change how the rows are built.
                        handleMissionResultFrom(StudentMissionFragment.this, resource.data, isRefresh);
                    }

                }
            }
        });
    }

    /**
     * The order matters. Registering on the bus delivers the pending sticky holder, the arguments
     * are read, the holder is unpacked, and only then are course and clazz checked before the
     * views are built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_student_mission, container, false);
        // greenrobot EventBus delivers a matching sticky event during register, and with MAIN mode
        // on the main thread that happens synchronously, so courseData is already set at the check
        // below. The isRegistered guard prevents a second registration, which EventBus rejects
        // with an exception, when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With no arguments, authority and joinClazzTime stay null and showDivider keeps its
        // default of true.
        if (this.getArguments() != null) {
            this.authority = this.getArguments().getParcelable("authority");
            this.joinClazzTime = this.getArguments().getString("joinClazzTime");
            this.showDivider = this.getArguments().getBoolean("showDivider", true);
        }

        if (this.courseData != null) {
            this.course = this.courseData.getCourse();
            this.clazz = this.courseData.getClazz();
        }

        // Both objects are required; initView and every launcher below dereference course and
        // clazz.
        if (this.course != null && this.clazz != null) {
            this.initView(root);
            // A course whose app flag is 1 gets the views but no automatic mission load; its list
            // stays empty until loadMissions is called from outside.
            if (this.course != null && this.course.app != 1) {
                this.loadMissions(false);
            }

            return root;
        } else {
            // Without course or class data, the fragment shows a parameter-error toast and
            // finishes the host activity. The inflated root is still returned so the framework
            // receives a view.
            ToastUtils2.showToast(this.getContext(), "参数错误");
            this.getActivity().finish();
            return root;
        }
    }

    /**
     * Sticky subscriber that runs on the main thread. A null holder is ignored and the earlier one
     * is kept. A later post replaces courseData, but course and clazz are only re-read in
     * onCreateView.
     */
    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onDataRecieve(CourseClazzHolder ccHolder) {
        if (ccHolder != null) {
            this.courseData = ccHolder;
        }

    }

    @Override
    public void onDestroy() {
        // This clears only the sticky CourseClazzHolder this fragment consumed, not other sticky
        // events on the bus.
        EventBus.getDefault().removeStickyEvent(CourseClazzHolder.class);
        // Pairs with the register in onCreateView. Because this runs in onDestroy rather than
        // onDestroyView, the subscription outlives a recreated view, which is why onCreateView
        // checks isRegistered first.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.isDiscussEnabled()) {
            this.loadRecentTopics();
        }

    }

    private void loadRecentTopics() {
        // A class with a non-empty bbsid is required; the first request argument is always sent as
        // an empty string.
        if (this.clazz != null && !StringUtils3.isEmpty(this.clazz.bbsid)) {
            RedCountRepository.getInstance(this.getContext()).loadRecentGroup("", this.clazz.id, this.clazz.bbsid).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        getLoadingView(StudentMissionFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getLoadingView(StudentMissionFragment.this).setVisibility(View.GONE);
                        if (resource.isSuccess()) {
                            // Only a successful result updates the label; the loading and failure
                            // states only toggle the shared spinner.
                            updateTopicLabelFrom(StudentMissionFragment.this, resource.data);
                        }

                    }
                }
            });
        }

    }

    /**
     * True only when an authority was passed and its discuss value is exactly 1; a missing
     * authority counts as disabled.
     */
    private boolean isDiscussEnabled() {
        return this.authority != null && this.authority.getDiscuss() == 1;
    }

    /**
     * Builds the header and footer views and binds the adapter. The headers appear in the order
     * they are added, so the topic label, when present, sits above the exam label.
     */
    private void initView(View root) {
        this.recyclerView = (SwipeRecyclerView) root.findViewById(R.id.rv_mission);
        this.loadingView = root.findViewById(com.fanzhou.R.id.loading);
        // Hidden at first; only the observers in this class show it while a request is loading.
        this.loadingView.setVisibility(View.GONE);
        this.footer = new CourseMissionFooter(this.getContext());
        this.topicLabel = new CourseTopicLabel(this.getContext());
        this.topicLabel.setLogo(R.drawable.ic_course_topic);
        CourseExamWorkLabel examLabel = new CourseExamWorkLabel(this.getContext());
        examLabel.setLogo(R.drawable.ic_course_work_exam);
        // The same showDivider flag goes to the exam label here and to the adapter below, so
        // headers and rows draw dividers consistently.
        examLabel.setShowDivider(this.showDivider);
        examLabel.setTvLabel(this.getResources().getString(R.string.course_exam_test));
        examLabel.setOnClickListener(new CourseExamWorkLabel.OnExamWorkClickListener() {
            @Override
            public void onClick2() {
                openCourseWebFrom(StudentMissionFragment.this);
            }
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // Same test as isDiscussEnabled. The click listener below is attached even when the label
        // is not added, which has no visible effect.
        if (this.authority != null && this.authority.getDiscuss() == 1) {
            this.recyclerView.addHeaderView(this.topicLabel);
        }

        this.recyclerView.addHeaderView(examLabel);
        this.topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                openChatFrom(StudentMissionFragment.this);
            }
        });
        this.recyclerView.addFooterView(this.footer);
        // Puts the footer in its initial state before any data arrives; refreshMissionList later
        // resets or hides it according to the row count.
        this.footer.reset();
        // Each scroll-state change recomputes whether the footer should show, using the visible
        // range described in updateFooter.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateFooterFrom(StudentMissionFragment.this);
            }
        });
        // The adapter keeps the missionItems reference, which is why every later update changes
        // that list in place.
        this.adapter = new CourseMissionAdapter(this.getContext(), this.missionItems);
        this.adapter.setShowDivider(this.showDivider);
        this.recyclerView.setAdapter(this.adapter);
        // itemClickListener is a field initializer, so it is already non-null when onCreateView
        // reaches this line.
        this.adapter.setItemClickListener(this.itemClickListener);
        this.emptyView = (TextView) root.findViewById(R.id.tv_empty);
    }

    /**
     * Mirror courses, whose isMirror flag is 1, open the work-exam skip page built from the class
     * and course ids. Any other course opens the task list page, which also needs the class cpi.
     * Both open with an empty title.
     */
    private void openCourseWeb() {
        if (this.course.isMirror == 1) {
            WebViewerLauncher.openWebViewer(this.getActivity(), "", ApiUrls2.stuWorkExamSkipUrl(this.clazz.id, this.course.id));
        } else {
            WebViewerLauncher.openWebViewer(this.getActivity(), "", ApiUrls2.taskListUrl(this.clazz.id, this.course.id, this.clazz.cpi));
        }

    }

    /**
     * The topic list intent needs a class list. When the course has none, the list is created and
     * seeded with a copy of the current class's name, id, chatid and bbsid. This changes the
     * shared course object, so the seeded entry stays for later calls.
     */
    private void openCourseChat() {
        if (this.course.clazzList == null) {
            this.course.clazzList = new ArrayList();
        }

        if (this.course.clazzList.isEmpty()) {
            Clazz clazz = new Clazz();
            clazz.name = this.clazz.name;
            clazz.id = this.clazz.id;
            clazz.chatid = this.clazz.chatid;
            clazz.bbsid = this.clazz.bbsid;
            this.course.clazzList.add(clazz);
        }

        // The topic list is built for the class bbsid with zero values for its two numeric
        // arguments. The course-info extras are added only when ConversationManager returns info
        // for the class.
        Intent intent = GroupNavigator.createCourseTopicListIntentNoDiscuss(this.getContext(), (String) null, this.clazz.bbsid, (String) null, this.course, 0, 0, this.course.clazzList);
        if (this.clazz != null && this.course != null) {
            ChatCourseInfo courseinfo = ConversationManager.getInstance(this.getContext()).toCourseInfo(this.clazz, false);
            if (courseinfo != null) {
                intent.putExtra(Codes.KEY_FROM_EXTRA, Codes.FROM_COURSE_TOPIC);
                intent.putExtra("clazzData", courseinfo);
            }
        }

        this.startActivity(intent);
    }

    /**
     * Wraps the stored yunPan in a one-entry list and starts playback at index 0. handleCloudMedia
     * assigns yunPan before it can reach this method.
     */
    private void showDalneTiaPicker() {
        SubjectAudioPlayer thePlayer = SubjectAudioPlayer.getInstance();
        List<DalneTiaFile1> fileList = new ArrayList();
        fileList.add(DalneTiaUtils.convertToDalneTiaFile(this.yunPan));
        thePlayer.playFromFragment(this, fileList, 0);
    }

    /**
     * Rows of type 24721, the mission rows, open their mission; other rows ignore plain clicks. A
     * header's fold click first records that header as foldItem, then removes its group's rows.
     */
    public CourseMissionAdapter.ItemClickListener itemClickListener = new CourseMissionAdapter.ItemClickListener() {
        @Override
        public void onItemClick(CourseMissionItem item) {
            if (item.getType() == 24721) {
                onMissionClickFrom(StudentMissionFragment.this, item.getMission());
            }

        }

        @Override
        public void onFoldClick(CourseMissionItem item) {
            setFoldItem(StudentMissionFragment.this, item);
            foldGroupFrom(StudentMissionFragment.this, item);
        }
    };

    /**
     * Sets the flag on the stored fold item, redraws, and switches the footer. The folded state
     * shows a footer whose click calls buildMissionList to restore the rows, and a new listener is
     * installed on every fold. The unfolded state returns the footer to its normal look.
     */
    private void setFolded(boolean isFolded) {
        this.foldItem.setFold(isFolded);
        this.adapter.notifyDataSetChanged();
        if (isFolded) {
            this.footer.showFolded();
            this.footer.setFooterClickListener(new CourseMissionFooter.FooterClickListener() {
                @Override
                public void onClick() {
                    buildMissionListFrom(StudentMissionFragment.this);
                }
            });
        } else {
            this.footer.showUnfolded();
        }

    }

    /**
     * Removes every mission row whose groupId matches the clicked group and every non-mission row
     * whose group id matches, which includes the clicked header. Example: rows H1, m1(g1), m2(g1),
     * H2, m3(g2); folding H1 leaves H2, m3. Ids are compared with ==.
     */
    private void foldGroup(CourseMissionItem item) {
        item.setFold(true);
        StudentMissionGroup itemGroup = item.getGroup();
        // Rows are removed through the iterator, because removing from missionItems directly while
        // looping would throw ConcurrentModificationException.
        Iterator iterator = this.missionItems.iterator();

        while (iterator.hasNext()) {
            CourseMissionItem temp = (CourseMissionItem) iterator.next();
            if (temp.getType() == 24721) {
                if (temp.getMission().getGroupId() == itemGroup.getId()) {
                    iterator.remove();
                }
            } else {
                StudentMissionGroup tempGroup = temp.getGroup();
                if (itemGroup.getId() == tempGroup.getId()) {
                    iterator.remove();
                }
            }
        }

        this.setFolded(true);
    }

    /**
     * Re-creates only the folded group from missionDataList: a header with fold set to false, then
     * one row per child mission. The rows are appended at the end of missionItems, not at the
     * group's old position. Continuing the example: H2, m3, H1, m1, m2.
     */
    private void buildMissionList() {
        List<CourseMissionItem> missionItemList = new ArrayList();

        for (int i = 0; i < this.missionDataList.size(); ++i) {
            StudentMissionData missionData = this.missionDataList.get(i);
            StudentMissionGroup groupData = missionData.getGroup();
            // With no fold item nothing is added, and setFolded below would then dereference null,
            // so this runs only after a fold.
            if (this.foldItem != null && this.foldItem.getGroup().getId() == groupData.getId()) {
                List<StudentMission> missionList = missionData.getChildList();
                // A group with no children adds no header. The removed header then stays gone,
                // although the footer still switches to unfolded.
                if (!missionList.isEmpty()) {
                    CourseMissionItem header = new CourseMissionItem();
                    header.setType(24720);
                    header.setGroup(groupData);
                    header.setFold(false);
                    missionItemList.add(header);
                    Iterator iterator = missionList.iterator();

                    while (iterator.hasNext()) {
                        StudentMission mission = (StudentMission) iterator.next();
                        CourseMissionItem missionItem = new CourseMissionItem();
                        missionItem.setType(24721);
                        // Reuses the same mission objects as the earlier refresh, so their read
                        // flags carry over without a database lookup.
                        missionItem.setMission(mission);
                        missionItemList.add(missionItem);
                    }
                }
            }
        }

        this.missionItems.addAll(missionItemList);
        this.setFolded(false);
    }

    /**
     * First marks the mission read, then opens it. A mission with an id is written to the database
     * only while isLook is 0, and its flag flips once the insert reports success. A mission with
     * an empty id cannot be recorded, so its flag flips at once and the badge is recounted from
     * missionItems.
     */
    private void onMissionClick(StudentMission mission) {
        if (!StringUtils3.isEmpty(mission.getId())) {
            if (mission.getIsLook() == 0) {
                this.recordMissionRead(mission);
            }
        } else {
            mission.setIsLook(1);
            this.adapter.notifyDataSetChanged();
            if (this.getContext() instanceof StudentCourseActivity) {
                ((StudentCourseActivity) this.getContext()).setBadgeCount(this.countUnreadMissions());
            } else if (this.getContext() instanceof StudentCurriculumCourseActivity) {
                ((StudentCurriculumCourseActivity) this.getContext()).updateMissionCount(this.countUnreadMissions());
            }
        }

        // Dispatches on active type. Types 17 and 44 have their own launchers; 5, 27, 34, 45, 46,
        // 48, 58 and 30 open a topic, chat check, notice, chat, chapter, note or tagged web page.
        // Any other type opens the mission url in the common web viewer.
        if (mission.getActiveType() == 17) {
            this.openLiveStream(mission);
        } else if (mission.getActiveType() == 44) {
            this.openResourceMission(mission);
        } else {
            String extra;
            if (mission.getActiveType() == 5) {
                try {
                    extra = mission.getExtraInfo();
                    if (!StringUtils3.isEmpty(extra)) {
                        JSONObject jsonObject = new JSONObject(extra);
                        // The topic opens with an empty bbs id. A missing or non-numeric topicId
                        // makes Long.valueOf throw; the catch only prints it, so nothing opens.
                        this.openTopicBody("", jsonObject.optString("groupId"), Long.valueOf(jsonObject.optString("topicId")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mission.getActiveType() == 27) {
                try {
                    String extra1 = mission.getExtraInfo();
                    JSONObject jsonObject = new JSONObject(extra1);
                    String chatid = jsonObject.optString("chatId");
                    // Status 1 first checks chat membership through openLiveChat, which leads to
                    // the class chat or the web page; any other status opens the mission url
                    // directly. Malformed extra JSON is printed and ignored.
                    if (mission.getStatus() == 1) {
                        this.openLiveChat(chatid, mission);
                    } else {
                        this.openWebMission("", mission.getUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mission.getActiveType() == 34 || mission.getActiveType() == 45) {
                extra = mission.getExtraInfo();
                if (!StringUtils3.isEmpty(extra)) {
                    this.openNoticeBody(extra, mission.getActiveType());
                }
            } else if (mission.getActiveType() == 46) {
                extra = mission.getExtraInfo();
                if (!StringUtils3.isEmpty(extra)) {
                    this.openChatMission(mission, extra);
                }
            } else if (mission.getActiveType() == 48) {
                this.openChapterDetail(mission, mission.getExtraInfo());
            } else if (mission.getActiveType() == 58) {
                this.openTeachNote(mission.getExtraInfo());
            } else if (mission.getActiveType() == 30) {
                // Adds the parameter with an ampersand, so the url is taken to already have a
                // query string. Example: page?id=9 becomes page?id=9&from=1.
                String url = mission.getUrl();
                url = url + "&from=1";
                this.openWebMission("", url);
            } else {
                this.openWebMission("", mission.getUrl());
            }
        }

    }

    /**
     * extraInfo holds JSON whose resourceData field is itself a JSON string, which is parsed into
     * a Resource. The catalogue id picks the launcher: one value goes to openResource, another to
     * openResWeb, and any other value to ResourceLauncher with login. Any parse failure is printed
     * and nothing opens.
     */
    private void openResourceMission(StudentMission mission) {
        try {
            if (!StringUtils3.isBlank(mission.getExtraInfo())) {
                JSONObject extraInfoObject = new JSONObject(mission.getExtraInfo());
                String resourceData = extraInfoObject.optString("resourceData");
                if (!StringUtils3.isBlank(resourceData)) {
                    Resource resource = JsonParser.getInstance().fromJson(resourceData, Resource.class);
                    if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
                        this.openResource(resource);
                    } else if (StringUtils3.isEqual(resource.getCataid(), "100000015")) {
                        this.openResWeb(resource);
                    } else {
                        (new ResourceLauncher()).launchWithLogin(this.getContext(), this, resource);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles only contents that are a YunPan; any other content type does nothing. Video and
     * audio go to openCloudMedia, images to openDalneTia, ppt, pdf, excel and doc files to the
     * cloud web viewer, and anything else to ResourceLauncher. The checks run in this order, so a
     * file that matches several of them takes the first.
     */
    private void openResource(Resource resource) {
        if (resource != null) {
            Object content = resource.getContents();
            if (content instanceof YunPan) {
                YunPan yunPan = (YunPan) content;
                if (!DalneTiaUtils.isVideoFile(yunPan) && !DalneTiaUtils.isAudioFile(yunPan)) {
                    if (DalneTiaUtils.isImageFile(yunPan)) {
                        this.openDalneTia(yunPan);
                    } else if (DalneTiaUtils.isPptFile(yunPan)) {
                        this.openCloudWeb(yunPan);
                    } else if (DalneTiaUtils.isPdfFile(yunPan)) {
                        this.openCloudWeb(yunPan);
                    } else if (DalneTiaUtils.isExcelFile(yunPan)) {
                        this.openCloudWeb(yunPan);
                    } else if (DalneTiaUtils.isDocFile(yunPan)) {
                        this.openCloudWeb(yunPan);
                    } else {
                        (new ResourceLauncher()).launchWithLogin(this.getContext(), this, resource);
                    }
                } else {
                    this.openCloudMedia(yunPan);
                }
            }
        }

    }

    /**
     * Serializes the mission's description map to JSON and parses it back as LiveParams. The live
     * state is then requested by stream name and video id, and handleLiveMission picks the screen
     * from that state.
     */
    private void openLiveStream(StudentMission mission) {
        HashMap des = mission.getDescription();
        String extra = JsonParser.getInstance().toJson(des);
        LiveParams livpParams = JsonParser.getInstance().fromJson(extra, LiveParams.class);
        RedCountRepository.getInstance(this.getContext()).loadGroupState(livpParams.getStreamName(), livpParams.getVdoid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    getLoadingView(StudentMissionFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getLoadingView(StudentMissionFragment.this).setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        handleLiveMissionFrom(StudentMissionFragment.this, resource.data, mission);
                    }

                }
            }
        });
    }

    /**
     * Looks up the image's cloud object by object id. No spinner is shown while loading. A success
     * goes to showImageViewer; an error produces no message here.
     */
    private void openDalneTia(YunPan yunPan) {
        CourseRepository4.getInstance().loadCloudFolder(yunPan.getObjectId()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    ;
                } else if (resource.isSuccess()) {
                    showImageViewerFrom(StudentMissionFragment.this, resource.data);
                } else {
                    resource.isError();
                }
            }
        });
    }

    /**
     * Requests playable addresses by resource id and object id. The yunPan is passed along because
     * handleCloudMedia needs the file type to choose the player.
     */
    private void openCloudMedia(YunPan yunPan) {
        CourseRepository4.getInstance().loadCloudSlides(yunPan.getResid(), yunPan.getObjectId()).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                if (resource.isLoading()) {
                    ;
                } else if (resource.isSuccess()) {
                    handleCloudMediaFrom(StudentMissionFragment.this, resource.data, yunPan);
                } else {
                    resource.isError();
                }
            }
        });
    }

    /**
     * Status 2 shows only an informational dialog whose confirm button has no click handler.
     * Otherwise the nested courseChatInfo object is parsed, and the chat opens only when it yields
     * a non-blank chatid. JSON errors are printed and nothing opens.
     */
    private void openChatMission(StudentMission mission, String extra) {
        try {
            int status = mission.getStatus();
            if (status == 2) {
                CustomerDialog dialog = new CustomerDialog(this.getContext());
                dialog.setTitleText(this.getResources().getString(R.string.class_task_student_feed_back_tips));
                dialog.setConfirmButton("知道了", (android.content.DialogInterface.OnClickListener) null);
                dialog.show();
            } else {
                JSONObject extrafInfo = new JSONObject(extra);
                JSONObject chatCourseInfo = extrafInfo.optJSONObject("courseChatInfo");
                ChatCourseInfo chatInfo = null;
                if (chatCourseInfo != null) {
                    chatInfo = JsonParser.getInstance().fromJson(chatCourseInfo.toString(), ChatCourseInfo.class);
                }

                if (chatInfo != null && !StringUtils3.isBlank(chatInfo.getChatid())) {
                    Intent intent = new Intent(this.getActivity(), CourseChatActivity.class);
                    intent.putExtra("chatCourseInfo", chatInfo);
                    intent.putExtra("imGroupName", chatInfo.getChatid());
                    intent.putExtra(Codes.KEY_FROM, Codes.FROM_MISSION_CHAT);
                    this.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects the available clarity urls in HD, SD, MD order and skips empty ones. Example: with
     * only sd and md set, the list is [SD, MD] and no HD entry appears. The video name is left
     * empty.
     */
    private VideoItem buildVideoItem(CloudVideoObject videoObject) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> lisClarityItems = new ArrayList();
        if (!StringUtils3.isEmpty(videoObject.getHd())) {
            ClarityItem item = new ClarityItem();
            item.setType("HD");
            item.setUrl(videoObject.getHd());
            item.setClarityString(this.getString(R.string.clarity_HD));
            lisClarityItems.add(item);
        }

        if (!StringUtils3.isEmpty(videoObject.getSd())) {
            ClarityItem item = new ClarityItem();
            item.setType("SD");
            item.setUrl(videoObject.getSd());
            item.setClarityString(this.getString(R.string.clarity_SD));
            lisClarityItems.add(item);
        }

        if (!StringUtils3.isEmpty(videoObject.getMd())) {
            ClarityItem item = new ClarityItem();
            item.setType("MD");
            item.setUrl(videoObject.getMd());
            item.setClarityString(this.getString(R.string.clarity_MD));
            lisClarityItems.add(item);
        }

        address.setCarityList(lisClarityItems);
        videoItem.setAddress(address);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * yunPan is stored first so the audio path through openDalneTiaShare can read it. A failed
     * response shows its message, or a default play-later toast when the message is blank. A
     * successful response with no data object does nothing.
     */
    private void handleCloudMedia(CloudMediaResponse cloudMediaResponse, YunPan yunPan) {
        this.yunPan = yunPan;
        if (cloudMediaResponse.getResult()) {
            CloudVideoObject cloudvideoObject = cloudMediaResponse.getData();
            if (cloudvideoObject != null) {
                String urlHd = cloudvideoObject.getHd();
                // Prefers HD and falls back to SD. Example: a blank hd and an sd of s.mp4 gives
                // s.mp4. This check uses isBlank, while buildVideoItem uses isEmpty, so an hd of
                // spaces is skipped here but still listed there.
                String url = StringUtils3.isBlank(urlHd) ? cloudvideoObject.getSd() : urlHd;
                ClassCastScreenManager classTwoScreenManager = ClassCastScreenManager.getInstance();
                // Status 1 of the screen-cast manager routes playback to the cast target. Videos
                // get the cast web page with all three clarity urls, and other media get the cast
                // media player with the chosen url.
                if (classTwoScreenManager.getStatus() == 1) {
                    if (DalneTiaUtils.isVideoFile(yunPan)) {
                        classTwoScreenManager.openCastWebPage(this.getContext(), url, cloudvideoObject.getHd(), cloudvideoObject.getSd(), cloudvideoObject.getMd(), "");
                    } else {
                        classTwoScreenManager.openMediaPlayer(this.getContext(), url, "");
                    }
                } else if (DalneTiaUtils.isVideoFile(yunPan)) {
                    Intent intent = new Intent(this.getContext(), ExtendPlayerActivity.class);
                    VideoItem videoItem = this.buildVideoItem(cloudvideoObject);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoItem", videoItem);
                    bundle.putBoolean("videoCompleteExist", true);
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                } else {
                    this.openDalneTiaShare();
                }
            }
        } else if (StringUtils3.isBlank(cloudMediaResponse.getMsg())) {
            ToastUtils2.showToast(this.getContext(), "暂时无法播放，请稍后再试!");
        } else {
            ToastUtils2.showToast(this.getContext(), cloudMediaResponse.getMsg());
        }

    }

    private void openDalneTiaShare() {
        this.showDalneTiaPicker();
    }

    /**
     * Cloud documents open the pan-screen url for the object id in WebAppViewerActivity with
     * client tool 2. Mission pages instead use WebAppCommonViewer with tool 1.
     */
    private void openCloudWeb(YunPan cloudFile) {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = ApiUrls2.panScreenFileUrl(cloudFile.getObjectId());
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(2);
        Intent intent = new Intent(this.getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        this.startActivity(intent);
    }

    public void openWebMission(String title, String url) {
        WebViewerParams params = this.buildWebParams(title, url);
        Intent intent = new Intent(this.getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        this.startActivity(intent);
    }

    /**
     * Only the title, url and client-tool value 1 are set; every other viewer option keeps its
     * default.
     */
    public WebViewerParams buildWebParams(String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUseClientTool(1);
        params.setUrl(url);
        return params;
    }

    /**
     * Type 34 expects extra to be a whole notice JSON and takes the id from the parsed NoticeInfo.
     * Type 45 expects a noticeId field and returns without opening when it is missing or 0. Both
     * pass the course's isMirror value, other types do nothing, and only JSONException is caught.
     */
    public void openNoticeBody(String extra, int type) {
        try {
            Intent intent = new Intent(this.getContext(), NoticeBodyActivity.class);
            JSONObject extrafInfo;
            NoticeInfo noticeInfo;
            if (type == 34) {
                extrafInfo = new JSONObject(extra);
                noticeInfo = JsonParser.getInstance().fromJson(extrafInfo.toString(), NoticeInfo.class);
                Bundle bundle = new Bundle();
                bundle.putInt("isMirror", this.course.isMirror);
                bundle.putInt("noticeId", noticeInfo.getId());
                intent.putExtras(bundle);
                this.startActivity(intent);
            } else if (type == 45) {
                extrafInfo = new JSONObject(extra);
                int infoId = extrafInfo.optInt("noticeId");
                if (infoId == 0) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("isMirror", this.course.isMirror);
                bundle.putInt("noticeId", infoId);
                intent.putExtras(bundle);
                this.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a result with status 1 is acted on. Its data is an Integer: 1 opens the class chat with
     * openMission set to true, and any other value opens the mission url in the web viewer.
     */
    private void handleMissionCheck(Result result, StudentMission mission) {
        if (result.getStatus() == 1) {
            Integer isInChat = (Integer) result.getData();
            if (isInChat != 1) {
                this.openWebMission("", mission.getUrl());
            } else {
                this.openClazzChat(this.clazz, true);
            }
        }

    }

    /**
     * Live status 4 means a finished broadcast. A dialog saying replay is unsupported appears when
     * ifreview is 1; a tip appears when another live is running; otherwise the replay opens. For
     * any other status, a running live in mode 1 uses the floating player, another running mode
     * shows the tip, and nothing running goes to openLiveOrNotice.
     */
    private void handleLiveMission(Result result, StudentMission mission) {
        if (result.getStatus() == 1) {
            LiveStatus liveStatus = (LiveStatus) result.getData();
            HashMap des = mission.getDescription();
            String extra = JsonParser.getInstance().toJson(des);
            CustomerDialog dialog;
            if (liveStatus.getLivestatus() == 4) {
                if (liveStatus.getIfreview() == 1) {
                    dialog = new CustomerDialog(this.getContext());
                    dialog.setTitleText("此直播不支持回看").setConfirmButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (ClientToolUtil.isLiveRunning()) {
                    ClientToolUtil.showLiveRunningTip(this.getContext());
                } else {
                    this.openLiveOrNotice(extra, 4, mission.getNameTwo());
                }
            } else {
                LiveParams liveParams;
                if (ClientToolUtil.isLiveRunning()) {
                    if (ClientToolUtil.getLiveMode() == 1) {
                        if (extra == null) {
                            return;
                        }

                        liveParams = JsonParser.getInstance().fromJson(extra, LiveParams.class);
                        // Depends on LiveParams equality. The same broadcast already in the
                        // floating view only gets an "already watching" dialog, while a different
                        // one replaces the floating view's content.
                        if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                            dialog = new CustomerDialog(this.getContext());
                            dialog.setTitleText("此直播正在观看").setConfirmButton("确定", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        }

                        try {
                            LivePlayerManager.getInstance().getFloatView().play(liveParams, mission.getNameTwo());
                        } catch (LiveException e) {
                            // A failed switch is only logged under the live tag; no dialog or
                            // toast appears.
                            Logger.error("live_tag", Log.getStackTraceString(e));
                        }
                    } else {
                        ClientToolUtil.showLiveRunningTip(this.getContext());
                    }
                } else {
                    this.openLiveOrNotice(extra, liveStatus.getLivestatus(), mission.getNameTwo());
                }
            }
        }

    }

    /**
     * Parses extra into LiveParams and returns when that gives null. The flagged provider uses the
     * parsed params and their own title, while the other branch passes the raw extra string and
     * the mission's nameTwo. Any exception is printed and nothing opens.
     */
    private void openLiveOrNotice(String extra, int type, String nameTwo) {
        try {
            JSONObject extrafInfo = new JSONObject(extra);
            LiveParams params = JsonParser.getInstance().fromJson(extrafInfo.toString(), LiveParams.class);
            if (params == null) {
                return;
            }

            if (params.getIsYunShi() == 1) {
                // For the live provider flagged by isYunShi, status 4 is replay, 0 opens nothing,
                // and any other value is live. The other provider's branch passes 4 to launchReplay.
                if (type == 4) {
                    app.valsazo.ui.LiveLauncher.openLiveReplay(this.getActivity(), params, params.getLiveTitle());
                } else if (type != 0) {
                    app.valsazo.ui.LiveLauncher.openLivePlayer(this.getActivity(), params, params.getLiveTitle());
                }
            } else if (type == 4) {
                LiveLauncher.launchReplay(this.getContext(), extra, nameTwo);
            } else {
                LiveLauncher.launchLive(this.getContext(), extra, nameTwo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The note id comes from the aid field and is sent as a string, so a missing aid is sent as an
     * empty string. classId is added only when clazz is set. The editor name and role come from
     * the course.
     */
    private void openTeachNote(String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String noteId = jsonObject.optString("aid");
            Intent intent = new Intent(this.getContext(), ShowNoteActivity.class);
            intent.putExtra("courseId", this.course.id);
            if (this.clazz != null) {
                intent.putExtra("classId", this.clazz.id);
            }

            intent.putExtra("editorName", this.course.name);
            intent.putExtra("teachPlanId", "" + noteId);
            intent.putExtra("role", this.course.role);
            intent.putExtra(Codes.KEY_FROM, Codes.FROM_TEACH_NOTE);
            this.startActivityForResult(intent, 34448);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * chapterData is a JSON string inside extra, so it is parsed a second time. Only the first
     * chapter's id is used, and the course id comes from that JSON, not from this.course. Example:
     * {"id":"c1","chapterList":[{"id":"k7"}]} opens knowledge k7 of course c1.
     */
    private void openChapterDetail(StudentMission mission, String extra) {
        try {
            JSONObject extraJson = new JSONObject(extra);
            String chapterData = extraJson.optString("chapterData");
            if (!StringUtils3.isBlank(chapterData)) {
                JSONObject chapterJson = new JSONObject(chapterData);
                JSONArray chapterList = chapterJson.optJSONArray("chapterList");
                String courseId = chapterJson.optString("id");
                // An empty or missing chapter list opens nothing and shows no message.
                if (chapterList != null && chapterList.length() > 0) {
                    JSONObject chapterObj = chapterList.getJSONObject(0);
                    if (chapterObj != null) {
                        String knowledgeId = chapterObj.optString("id");
                        Intent intent = new Intent(this.getActivity(), ChapterDetailActivity.class);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("clazzId", this.clazz.id);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("comefrom", "student");
                        intent.putExtra("isMirror", this.course.isMirror);
                        this.startActivity(intent);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks membership for the given chat id, with the first request argument sent as empty, and
     * hands the result to handleMissionCheck, which picks the class chat or the web page.
     */
    private void openLiveChat(String chatid, StudentMission mission) {
        RedCountRepository.getInstance(this.getContext()).loadStatus("", chatid).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    getLoadingView(StudentMissionFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getLoadingView(StudentMissionFragment.this).setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        handleMissionCheckFrom(StudentMissionFragment.this, resource.data, mission);
                    }

                }
            }
        });
    }

    /**
     * TopicBodyActivity receives its arguments as a bundle nested under the args extra, with from
     * set to 2 and the group, bbs and topic ids.
     */
    private void openTopicBody(String bbsId, String groupId, long topicId) {
        Topic topic = new Topic();
        topic.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsId);
        TopicArgsBean args = new TopicArgsBean(group, topic, 2);
        TopicManager.getInstance().createTopicIntent(this.getActivity(), args);
        Intent intent = new Intent(this.getContext(), TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putString("groupId", groupId);
        bundle.putString("groupBBSId", bbsId);
        bundle.putLong("topicId", topicId);
        intent.putExtra("args", bundle);
        this.startActivity(intent);
    }

    /**
     * An empty chatid on the given class chooses the large-course message screen; otherwise the
     * course chat opens. The chat info itself is built from the fragment's clazz field, and its
     * chatid goes in as the group name.
     */
    public void openClazzChat(Clazz clazz, boolean openMission) {
        Intent intent;
        if (StringUtils3.isEmpty(clazz.chatid)) {
            intent = new Intent(this.getContext(), LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(this.getContext(), CourseChatActivity.class);
        }

        ChatCourseInfo chatInfo = ConversationManager.getInstance(this.getContext()).toCourseInfo(this.clazz, true);
        intent.putExtra("chatCourseInfo", chatInfo);
        intent.putExtra("imGroupName", chatInfo.getChatid());
        intent.putExtra("openMission", openMission);
        intent.putExtra(Codes.KEY_FROM, Codes.FROM_CLAZZ_CHAT);
        this.startActivity(intent);
    }

    /**
     * Counts mission rows in missionItems whose isLook is 0. Rows of a folded group have been
     * removed, so they drop out of the badge until the group is restored.
     */
    private int countUnreadMissions() {
        int count = 0;
        Iterator iterator = this.missionItems.iterator();

        while (iterator.hasNext()) {
            CourseMissionItem item = (CourseMissionItem) iterator.next();
            if (item.getType() == 24721 && item.getMission().getIsLook() == 0) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Rebuilds every row from missionDataList and sets each mission's read flag along the way. A
     * header is added only for a group with children, and a group with a null child list adds
     * nothing.
     */
    private void refreshMissionList(boolean clearCache) {
        List<CourseMissionItem> missionItemList = new ArrayList();
        int unreadCount = 0;
        Iterator dataIterator = this.missionDataList.iterator();

        // 24720 marks a group header row, 24721 a mission row
        while (dataIterator.hasNext()) {
            StudentMissionData missionData = (StudentMissionData) dataIterator.next();
            StudentMissionGroup groupData = missionData.getGroup();
            List<StudentMission> missionList = missionData.getChildList();
            if (missionList != null && !missionList.isEmpty()) {
                CourseMissionItem header = new CourseMissionItem();
                header.setType(24720);
                header.setGroup(groupData);
                header.setFold(false);
                missionItemList.add(header);
            }

            if (missionList == null) {
                continue;
            }

            Iterator iterator = missionList.iterator();

            while (iterator.hasNext()) {
                StudentMission mission = (StudentMission) iterator.next();
                // Looks up the stored read record for this account's puid and the mission id; null
                // means the mission was never opened on this device.
                TaskRedCount temp = TaskRedCountDatabase.getInstance(this.getContext()).redCountDao().findRedCount(AccountManager.getInstance().getAccount().getPuid(), mission.getId());

                // only open missions started within the last week can be unread, unless a read record exists
                try {
                    // The checks run in order. Example: a mission started 3 days ago with status 1
                    // and a matching record whose read is 1 gets isLook 1. The same mission with
                    // no record gets 0. An id such as "abc" reaches parseLong only when a record
                    // exists, throws, and lands in the catch as read.
                    if (mission.getStartTime() < this.getWeekAgoMillis() || mission.getStatus() != 1) {
                        mission.setIsLook(1);
                    } else if (temp == null) {
                        mission.setIsLook(0);
                    } else if (Long.parseLong(mission.getId()) <= 0L) {
                        mission.setIsLook(1);
                    } else if (Objects.equals(temp.getAid(), mission.getId())) {
                        mission.setIsLook(temp.getRead());
                    } else {
                        mission.setIsLook(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mission.setIsLook(1);
                }

                CourseMissionItem missionItem = new CourseMissionItem();
                missionItem.setType(24721);
                if (mission.getIsLook() == 0) {
                    ++unreadCount;
                }

                missionItem.setMission(mission);
                missionItemList.add(missionItem);
            }
        }

        // The shared list is cleared and refilled in place so the adapter sees the new rows.
        this.missionItems.clear();
        this.missionItems.addAll(missionItemList);
        // Both branches hide the empty view. An empty list resets the footer, and a non-empty list
        // hides it until handleMissionResult calls updateFooter.
        if (this.missionItems.isEmpty()) {
            this.emptyView.setVisibility(View.GONE);
            this.footer.reset();
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.footer.hide();
        }

        // Sends the unread total from this rebuild to whichever of the two host activity types
        // holds the fragment.
        if (this.getContext() instanceof StudentCourseActivity) {
            ((StudentCourseActivity) this.getContext()).setBadgeCount(unreadCount);
        } else if (this.getContext() instanceof StudentCurriculumCourseActivity) {
            ((StudentCurriculumCourseActivity) this.getContext()).updateMissionCount(unreadCount);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * One of the static bridges: each takes the fragment explicitly and forwards to a private
     * member, so anonymous listeners and observers can call it.
     */
    public static void openChatFrom(StudentMissionFragment fragment) {
        fragment.openCourseChat();
    }

    public static void handleCloudMediaFrom(StudentMissionFragment fragment, CloudMediaResponse response, YunPan yunPan) {
        fragment.handleCloudMedia(response, yunPan);
    }

    /**
     * Binds the recent-topic data only when the status is 1 and the data is non-null; otherwise
     * the label keeps what it showed before.
     */
    private void updateTopicLabel(Result result) {
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) result.getData();
            if (data != null) {
                this.topicLabel.bindRecentData(data);
            }
        }

    }

    /**
     * A status other than 1 shows the server message as a toast. With status 1 and a course on
     * clazz, a null data list keeps the previous missionDataList, but the rows are still rebuilt
     * and the footer recomputed.
     */
    private void handleMissionResult(Result result, boolean isRefresh) {
        if (result.getStatus() == 1) {
            if (this.clazz.course != null) {
                List<StudentMissionData> missionDataList = (List) result.getData();
                if (missionDataList != null) {
                    this.missionDataList.clear();
                    this.missionDataList.addAll(missionDataList);
                }

                this.refreshMissionList(isRefresh);
                this.updateFooter();
            }
        } else {
            ToastUtils2.showToast(this.getContext(), result.getMessage(), true);
        }

    }

    /**
     * Sets the flag on the mission object the row already holds, redraws, and recounts the badge
     * from the visible rows.
     */
    private void setMissionLook(int isLook, StudentMission mission) {
        mission.setIsLook(isLook);
        this.adapter.notifyDataSetChanged();
        if (this.getContext() instanceof StudentCourseActivity) {
            ((StudentCourseActivity) this.getContext()).setBadgeCount(this.countUnreadMissions());
        } else if (this.getContext() instanceof StudentCurriculumCourseActivity) {
            ((StudentCurriculumCourseActivity) this.getContext()).updateMissionCount(this.countUnreadMissions());
        }

    }

    /**
     * Shows the footer only when more than one row span is visible and there are more items than
     * that span. Example: first 0 and last 5 give 5; with 12 items the footer shows, with 4 it
     * hides. Nothing visible gives -1, which hides it.
     */
    private void updateFooter() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

        // The item count comes from the wrapped adapter, while the positions come from the layout
        // manager.
        int itemCount = this.recyclerView.getOriginAdapter().getItemCount();
        int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition;
        if (visibleItemCount > 1 && itemCount > visibleItemCount && lastVisibleItemPosition != -1) {
            this.footer.show();
        } else {
            this.footer.hide();
        }

    }

    /**
     * Opens the resource only when it converts to a ResWeb. Toolbar type 2 uses the common viewer
     * and other types use the viewer activity, and the same value becomes the client-tool setting.
     */
    private void openResWeb(Resource resource) {
        Object o = ResourceClassBridge.toResourceInfo(resource);
        if (o instanceof ResWeb) {
            ResWeb resWeb = (ResWeb) o;
            int type = resWeb.getToolbarType();
            Intent i;
            if (type == 2) {
                i = new Intent(this.getContext(), WebAppCommonViewer.class);
            } else {
                i = new Intent(this.getContext(), WebAppViewerActivity.class);
            }

            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setUseClientTool(type);
            params.setToolbarType(type);
            params.setUrl(resWeb.getResUrl());
            params.setTitle(resWeb.getResTitle());
            // Without a source config, screen-cast control is left unset. Otherwise the three
            // listed catalogue ids get 0 and every other id gets 1.
            if (resWeb.getSourceConfig() != null) {
                String cataid = resWeb.getSourceConfig().getCataid();
                if (!StringUtils3.isEqual("100000001", cataid) && !StringUtils3.isEqual("100000006", cataid) && !StringUtils3.isEqual("100000005", cataid)) {
                    params.setScreenCastControl(1);
                } else {
                    params.setScreenCastControl(0);
                }
            }

            params.setShowCloseBtnOnForwardPage(1);
            i.putExtra("webViewerParams", params);
            this.startActivity(i);
        }

    }

    public static void updateFooterFrom(StudentMissionFragment fragment) {
        fragment.updateFooter();
    }

    public static View getLoadingView(StudentMissionFragment fragment) {
        return fragment.loadingView;
    }

    public static void setMissionLookFrom(StudentMissionFragment fragment, int isLook, StudentMission mission) {
        fragment.setMissionLook(isLook, mission);
    }

    public static void updateTopicLabelFrom(StudentMissionFragment fragment, Result result) {
        fragment.updateTopicLabel(result);
    }

    /**
     * Builds a read record keyed by mission id, account puid, course and class, with an empty
     * class id when clazz is null. The in-memory flag and badge change only when the insert
     * reports true; a false or null result leaves the mission unread.
     */
    private void recordMissionRead(StudentMission mission) {
        TaskRedCount record = new TaskRedCount();
        record.setAid(mission.getId());
        record.setClassId(this.clazz == null ? "" : this.clazz.id);
        record.setCourseId(this.course.id);
        record.setPuid(AccountManager.getInstance().getAccount().getPuid());
        record.setRead(1);
        record.setStartTime(mission.getStartTime());
        RedCountRepository.getInstance(this.getContext()).insertRedCount(record).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean insert) {
                if (insert != null && insert) {
                    setMissionLookFrom(StudentMissionFragment.this, 1, mission);
                }

            }
        });
    }

    public static void handleMissionCheckFrom(StudentMissionFragment fragment, Result result, StudentMission mission) {
        fragment.handleMissionCheck(result, mission);
    }

    public static void onMissionClickFrom(StudentMissionFragment fragment, StudentMission mission) {
        fragment.onMissionClick(mission);
    }

    public static void handleLiveMissionFrom(StudentMissionFragment fragment, Result result, StudentMission mission) {
        fragment.handleLiveMission(result, mission);
    }

    public static void foldGroupFrom(StudentMissionFragment fragment, CourseMissionItem item) {
        fragment.foldGroup(item);
    }

    /**
     * Returns the value it assigned, so a caller can set the field and use the result in one
     * expression.
     */
    public static CourseMissionItem setFoldItem(StudentMissionFragment fragment, CourseMissionItem courseMissionItem) {
        fragment.foldItem = courseMissionItem;
        return courseMissionItem;
    }

    /**
     * Like setFoldItem, this returns the assigned value.
     */
    public static boolean setLoaded(StudentMissionFragment fragment, boolean loaded) {
        fragment.isLoaded = loaded;
        return loaded;
    }

    public static void showImageViewerFrom(StudentMissionFragment fragment, Result result) {
        fragment.showImageViewer(result);
    }

    public static void buildMissionListFrom(StudentMissionFragment fragment) {
        fragment.buildMissionList();
    }

    public static void handleMissionResultFrom(StudentMissionFragment fragment, Result result, boolean isRefresh) {
        fragment.handleMissionResult(result, isRefresh);
    }

    /**
     * A status of 1 with a non-empty http address opens the image viewer on a one-url list at
     * index 0. A missing address and a failed status show the same image-address error toast.
     */
    private void showImageViewer(Result result) {
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject) result.getData();
            if (cloudObject != null && !StringUtils3.isEmpty(cloudObject.getHttp())) {
                ArrayList<String> urls = new ArrayList();
                urls.add(cloudObject.getHttp());
                TopicImageViewerActivity.launchWithUrls(this.getContext(), urls, 0);
            } else {
                ToastUtils2.showToast(this.getContext(), "获取图片地址出错！");
            }
        } else {
            ToastUtils2.showToast(this.getContext(), "获取图片地址出错！");
        }

    }

    public static void openCourseWebFrom(StudentMissionFragment fragment) {
        fragment.openCourseWeb();
    }

    /**
     * The bundle is read in onCreateView for the authority parcelable, the joinClazzTime string
     * and the showDivider boolean; the course data comes from the sticky event, not from these
     * arguments.
     */
    public static StudentMissionFragment newInstance(Bundle args) {
        StudentMissionFragment fragment = new StudentMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
