/*
 * Shows one status tab of a class's missions as a pull-to-refresh expandable list of groups, each
 * holding chat-course attachments, and lets the user start, end, open, edit, add or delete those
 * activities. onCreateView reads clazz, course, status and index from the arguments;
 * loadMissionList sends the task-list request with the mcode saved for this status.
 * MissionListParseListener turns the JSON into MissionListData off the main thread, and
 * MissionListLoader merges the result into missionGroups, the same list the MissionAdapter reads.
 * Starting or ending an activity runs from a confirm dialog through loadChatCourseDetail,
 * DetailParseListener and ActionResultLoader, which reloads, switches tabs and may send a chat
 * message or open a web page or live player. submittingAids is static and shared by every
 * instance, while pendingAids lets onResume refresh an activity the user opened.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.ui.ClassMissionActivity;
import com.elnoren.mobile.misavio.ui.EditMissionActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.refresh.PullToRefreshBase;
import com.fanzhou.refresh.PullToRefreshExpandableListView;

import app.attachment.AttachmentParser;
import app.course.data.WebLauncher;
import app.editor.GroupMissionEditFragment;
import app.misavio.settings.ApiUrls;
import app.iclass.sync.TempDataCache;
import app.lifecycle.FragmentLauncher;
import app.live.player.ClientToolUtil;
import app.live.player.LiveLauncher;
import app.live.player.LivePlayerManager;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;
import app.video.upload.ChatMessageSender;
import json.JsonParser;
import topic.body.TopicBodyFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the adapter as its action listener, so taps, long presses, submit, edit, add and
 * delete requests on rows arrive in the callbacks below.
 */
public class ClassMissionFragment extends BaseFragment implements MissionAdapter.AttachmentActionListener {

    /**
     * Request codes are passed to the host activity's startActivityForResult, so onActivityResult
     * here sees them only when that activity passes the result on.
     */
    public static final int REQUEST_EDIT_MISSION = 0x9112;
    public static final int REQUEST_CHANGE_MISSION = 0x9113;
    public static final int REQUEST_ADD_ATTACHMENT = 0x9111;
    /**
     * Loader ids used with getLoaderManager; ActionLoaderCallbacks and ResultDispatchListener
     * switch on LOADER_SYNC_STATUS and LOADER_PENDING_STATUS, so those values must stay distinct
     * from each other and from missionLoaderId.
     */
    public static final int LOADER_DELETE_MISSION = 0x8112;
    public static final int LOADER_CHAT_COURSE = 0x8113;
    public static final int LOADER_SYNC_STATUS = 0x8114;
    public static final int LOADER_PENDING_STATUS = 0x8115;

    /**
     * Set in onAttach and used for loaders, dialogs and intents; it is the host activity.
     */
    public Context context;
    public PullToRefreshExpandableListView listView;
    public View loadingView;
    public View reloadView;
    public MissionAdapter adapter;
    /**
     * The tab status this fragment shows. It selects the mcode slot, goes into the task-list URL,
     * decides between the start and end confirm texts, and status + 1 is sent when changing an
     * activity's state.
     */
    public int status;
    public Course course;
    public Clazz clazz;
    /**
     * Tab position from the arguments; the list loads at view creation only when it equals status.
     */
    public int index;

    /**
     * One mcode per status slot (0, 1, anything else). A list response with cresult 1 stores its
     * mcode here, and the next request for that status sends it back; each starts as an empty
     * string.
     */
    public String mcodeFirst = "";
    public String mcodeSecond = "";
    public String mcodeThird = "";

    public TextView emptyView;

    /**
     * Id of the list loader; it is destroyed before every new list request so a fresh DataLoader
     * gets the new URL.
     */
    public int missionLoaderId = 0x8111;
    /**
     * Shared with the adapter by reference, so rows change by mutating this list and calling
     * notifyDataSetChanged; it is also put into TempDataCache under "data" before the editor
     * opens.
     */
    public ArrayList<MissionListData> missionGroups = new ArrayList<>();
    /**
     * Copied from the host activity's hasNoMissions; together with status 0 it makes the empty
     * view show the clickable sync prompt instead of the plain empty text.
     */
    public boolean needsSync = false;

    /**
     * The attachment whose status change is in flight. loadChatCourseDetail sets it before
     * starting the loader, and both DetailParseListener in the background and ActionResultLoader
     * on completion read it, so one change runs at a time.
     */
    public Attachment selectedAttachment;

    /**
     * Static, so it is shared by every fragment instance: aids whose state change was sent but not
     * confirmed. A submit for an aid in this set only shows a toast; the set is emptied after
     * every list load and an aid is removed when its change fails.
     */
    public static Set<String> submittingAids = new HashSet<>();

    /**
     * Aids of activities the user opened (aid not "0", status not 2). onResume fetches the first
     * of them to refresh its row; updateAttachmentsWith empties the list.
     */
    public List<String> pendingAids = new ArrayList<>();

    /**
     * Pull-to-refresh is delegated to the host's loadMissionList(true); when the host is not a
     * ClassMissionActivity a pull does nothing here.
     */
    public PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            if (getActivity() instanceof ClassMissionActivity) {
                ((ClassMissionActivity) getActivity()).loadMissionList(true);
            }
        }
    };

    /**
     * The bundle must carry "clazz", "course", "status" and "index", which onCreateView reads
     * without checks.
     */
    public static ClassMissionFragment newInstance(Bundle bundle) {
        ClassMissionFragment fragment = new ClassMissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the loaders and dialogs created later.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container no view is built and nothing is loaded.
        if (container == null)
            return null;

        // getArguments must be non-null, so the fragment has to be made through newInstance or
        // with arguments set.
        Bundle data = getArguments();
        clazz = data.getParcelable("clazz");
        course = data.getParcelable("course");
        status = data.getInt("status");
        index = data.getInt("index");
        View rootView = inflater.inflate(R.layout.class_mission_list, container, false);
        initView(rootView);

        // needsSync is sampled here, before the first load, and refreshed again in updateEmptyView
        // after each load.
        if (getActivity() instanceof ClassMissionActivity) {
            needsSync = ((ClassMissionActivity) getActivity()).hasNoMissions();
        }

        // Only the tab whose status matches its position loads at creation; other instances load
        // when loadMissionList is called on them later.
        if (status == index)
            loadMissionList();

        return rootView;
    }

    /**
     * Maps status to its slot: 0 gives mcodeFirst, 1 gives mcodeSecond, and any other value (2,
     * -1, ...) gives mcodeThird; saveMcode uses the same mapping.
     */
    private String getMcode(int status) {
        if (status == 0)
            return mcodeFirst;
        else if (status == 1)
            return mcodeSecond;
        else
            return mcodeThird;
    }

    /**
     * Requests the task list for this tab. It returns early when the fragment is not added because
     * getLoaderManager needs an attached fragment; destroying the old loader first makes
     * initLoader build a new loader with this bundle instead of reusing an earlier result.
     */
    public void loadMissionList() {
        if (!isAdded()) {
            return;
        }

        getLoaderManager().destroyLoader(missionLoaderId);

        Bundle bundle = new Bundle();
        String mcode = getMcode(status);
        // URL arguments in order: course id, class id, current account puid, tab status, 0, the
        // saved mcode for this status, and the course role.
        bundle.putString("apiUrl", ApiUrls.taskListUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), status, 0, mcode, course.role));
        getLoaderManager().initLoader(missionLoaderId, bundle, new MissionListLoader());
    }

    /**
     * UI-thread side of the list request; the parsing runs earlier in MissionListParseListener,
     * which fills the same Result.
     */
    public class MissionListLoader implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // DataLoader fetches the apiUrl in args; the completion listener runs in the
            // background and rewrites the Result before onLoadFinished sees it.
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new MissionListParseListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The pull spinner is stopped and the loader destroyed first so a later
            // loadMissionList can start a new request with the same id.
            listView.onRefreshComplete();
            getLoaderManager().destroyLoader(loader.getId());

            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // Status 1 is set only when the parse listener read a server status of 1; any other
            // outcome shows the reload view.
            if (data.getStatus() == 1) {
                List<MissionListData> groups = (List<MissionListData>) data.getData();
                // cresult 1 replaces the list and saves the new mcode; any other value, including
                // -1 from a parse failure, appends. Example: 3 groups held and a cresult 0 reply
                // with 2 groups gives 5 groups.
                if (parseCresult(data) == 1) {
                    missionGroups.clear();
                }
                missionGroups.addAll(groups);
                // Groups are expanded only when the merged list has any; the empty view and the
                // adapter are always updated.
                if (missionGroups != null && !missionGroups.isEmpty()) {
                    // Every group is expanded so the child rows show without a tap.
                    for (int i = 0; i < missionGroups.size(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                }
                updateEmptyView();
                adapter.notifyDataSetChanged();
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
            // Runs on success and on failure, so after any list load every aid can be submitted
            // again; the set is static, so this also affects other instances.
            getSubmittingAids().clear();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Background parse of the task-list response. On a blank body or a JSONException the Result is
     * left as DataLoader produced it, so onLoadFinished takes the reload path unless the status
     * was already 1.
     */
    public class MissionListParseListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result data) {
            String json = data.getRawData();
            if (!StringUtils3.isBlank(json)) {
                try {
                    JSONObject mJson = new JSONObject(json);
                    // A non-1 status still stores an empty list, so onLoadFinished never gets a
                    // null data object from this path.
                    int status = mJson.optInt("status");
                    List<MissionListData> datas = new ArrayList<>();
                    if (status == 1) {
                        JSONArray mMissionms = mJson.optJSONArray("message");
                        JSONArray mTasks = mJson.optJSONArray("taskList");
                        ArrayList<Attachment> attachments = new ArrayList<>();
                        List<MissionGroup> mgroup = new ArrayList<>();
                        // "message" holds the attachments and "taskList" the groups; either may be
                        // missing, which leaves that list empty.
                        if (mMissionms != null)
                            attachments = AttachmentParser.parseAttachmentList(mMissionms.toString());
                        if (mTasks != null) {
                            for (int i = 0; i < mTasks.length(); i++) {
                                JSONObject jsonObject = mTasks.getJSONObject(i);
                                // Each taskList entry is mapped to a MissionGroup through
                                // JsonParser from its JSON text.
                                MissionGroup missionGroup = JsonParser.getInstance().fromJson(jsonObject.toString(), MissionGroup.class);
                                mgroup.add(missionGroup);
                            }
                        }
                        datas = groupMissions(attachments, mgroup);

                        data.setStatus(status);
                        data.setData(datas);
                    } else {
                        data.setStatus(status);
                        data.setData(datas);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one MissionListData per group, keeping group order, and fills it with the attachments
     * whose chat course planId equals the group id, in their original order. Attachments with no
     * chat course or no matching group are dropped. Example: groups A and B with attachments whose
     * planIds are A, B, A gives A the first and third and B the second.
     */
    private List<MissionListData> groupMissions(List<Attachment> attachments, List<MissionGroup> mgroup) {
        List<MissionListData> missionListDatas = new ArrayList<>();
        for (MissionGroup group : mgroup) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> attaches = new ArrayList<>();
            for (Attachment attachment : attachments) {
                AttChatCourse attchatCourse = attachment.getAtt_chat_course();
                if (attchatCourse != null && StringUtils3.isEqual(group.getId(), attchatCourse.getPlanId())) {
                    attaches.add(attachment);
                }
            }
            data.setMissionList(attaches);
            missionListDatas.add(data);
        }
        return missionListDatas;
    }

    private void initView(View rootView) {
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.lvMission);
        // A null indicator hides the default expand arrow on group rows.
        listView.getRefreshableView().setGroupIndicator(null);
        listView.setOnRefreshListener(refreshListener);
        // Only pulling down from the top triggers a refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // getExpandableListPosition turns the flat row index into a packed position. A
                // long press on a group row opens the add-mission editor, a child row does
                // nothing, and returning false leaves the event unconsumed.
                long pos = listView.getRefreshableView().getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(pos);
                int groupPosition;
                switch (itemType) {
                    case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                        groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        int childPosition = ExpandableListView.getPackedPositionChild(pos);
                        break;
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        openAddMission();
                        break;
                    case ExpandableListView.PACKED_POSITION_TYPE_NULL:
                }
                return false;
            }
        });
        // The adapter reads missionGroups directly, so it sees every later change to that list.
        adapter = new MissionAdapter(missionGroups, context, status);
        adapter.setActionListener(this);
        listView.getRefreshableView().setAdapter(adapter);
        loadingView = rootView.findViewById(R.id.viewLoading);
        // Visible until the first list load finishes, where it is hidden.
        loadingView.setVisibility(View.VISIBLE);

        reloadView = rootView.findViewById(R.id.viewReload);
        // Tapping the reload view retries the same list request.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMissionList();
            }
        });

        this.emptyView = (TextView) rootView.findViewById(R.id.showEmpty);
    }

    /**
     * Re-reads needsSync from the host, then picks the empty-view content. With status 0 and
     * needsSync it shows the highlighted prompt that opens the sync page; otherwise it shows the
     * plain text, visible only when no group has any attachment. Example: two groups whose lists
     * are null and empty give size 0, so the view stays visible.
     */
    private void updateEmptyView() {
        if (getActivity() instanceof ClassMissionActivity) {
            needsSync = ((ClassMissionActivity) getActivity()).hasNoMissions();
        }

        if ((status == 0 && needsSync)) {
            emptyView.setVisibility(View.VISIBLE);
            String text1 = getString(R.string.course_no_activity_tag1);
            String text2 = getString(R.string.course_no_activity_tag2);

            // text2 must occur inside text1: the span colours exactly that part, and with indexOf
            // returning -1 setSpan would get an invalid range.
            int idx = text1.indexOf(text2);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text1);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), idx, idx + text2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.emptyView.setText(spannableStringBuilder);
            // The whole empty view is clickable in this state and opens the sync web page.
            this.emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCourseWebPage();
                }
            });
        } else {
            this.emptyView.setText(R.string.course_no_activity);
            // Counts groups with at least one attachment; one such group is enough to hide the
            // empty view.
            if (!missionGroups.isEmpty()) {
                int size = 0;
                for (MissionListData data : missionGroups) {
                    List<Attachment> attachments = data.getMissionList();
                    if (attachments != null && attachments.size() > 0) {
                        size++;
                    }
                }
                if (size > 0) {
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the sync page for this course, account and class in the in-app web viewer with client
     * tool 0 and toolbar type 0.
     */
    private void openCourseWebPage() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.asyncActivePageUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id));
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Puts missionGroups into TempDataCache under "data" for the editor, then opens it in mode 0
     * at position 0 with no group; a RESULT_OK reply reloads the list in onActivityResult.
     */
    private void openAddMission() {
        TempDataCache.getInstance().put("data", missionGroups);
        Intent intent = createEditIntent(0, 0, null);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_MISSION);
    }

    /**
     * Same cache step as openAddMission but in mode 1 with the flat position of the row to edit;
     * the extra bundle is empty, so it adds no extras.
     */
    public void openEditMission(int position) {
        Bundle bundle = new Bundle();
        TempDataCache.getInstance().put("data", missionGroups);
        Intent intent = createEditIntent(1, position, null);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, REQUEST_CHANGE_MISSION);
    }

    /**
     * Add and edit results reload the list directly. A change result instead starts the
     * pull-to-refresh UI, which calls refreshListener and so the host's load, and clears
     * needsSync. Results with other codes, or not RESULT_OK, only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_ATTACHMENT || requestCode == REQUEST_EDIT_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                loadMissionList();
            }
        } else if (requestCode == REQUEST_CHANGE_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                listView.setRefreshing();
                needsSync = false;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Only type 15 attachments are handled. On tab 0 an html chat course opens its builder page;
     * an aid already being submitted only shows a toast; otherwise a dialog asks to confirm, and
     * the tab 0 text includes getTimeLongch.
     */
    @Override
    public void onAttachmentSubmit(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse.getIshtml() == 1 && status == 0) {
                openCourseBuilder(chatCourse);
            } else if (submittingAids.contains(chatCourse.getAid())) {
                ToastUtils2.showInfo(getActivity(), "正在提交...");
            } else {
                String message = status == 0 ? "确认开始此活动？\n" + chatCourse.getTimeLongch() : "确认结束此活动？";
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessageText(message)
                        .setPositiveButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming sends the status change; loadChatCourseDetail also
                                // marks the aid as submitting.
                                loadChatCourseDetail(attachment);
                            }
                        }).setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
                dialog.show();
            }
        }
    }

    /**
     * Opens the chat course's page in the web viewer with client tool 1 and toolbar type 2; active
     * type 27 gets "&startflag=1" appended, which assumes the URL already has a query string.
     */
    private void openCourseBuilder(AttChatCourse chatCourse) {
        int activeType = chatCourse.getActiveType();
        String url = chatCourse.getUrl();
        if (activeType == 27) {
            url = url + "&startflag=1";
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Handles the reply to a status change. chatCourse is kept so that on failure its aid can be
     * removed from submittingAids and the user can submit again.
     */
    public class ActionResultLoader implements LoaderManager.LoaderCallbacks<Result> {

        public AttChatCourse chatCourse;

        public ActionResultLoader (AttChatCourse chatCourse) {
            this.chatCourse = chatCourse;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new DetailParseListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed first so the next submission builds a new loader with its own URL.
            getLoaderManager().destroyLoader(loader.getId());
            if (data.getStatus() == 1) {
                // On success the list reloads and the host switches to this tab; the steps below
                // run only for tab 0, where an activity was started.
                loadMissionList();
                ((ClassMissionActivity) getActivity()).selectTab(status, true);
                if (status == 0) {
                    // When the first group holds exactly one attachment, the list reloads again
                    // and the host switches to tab 1; hasSingleMission needs at least one group in
                    // missionGroups.
                    if (hasSingleMission()) {
                        loadMissionList();
                        ((ClassMissionActivity) getActivity()).selectTab(1, true);
                    }
                    try {
                        ChatMessageSender messageSender = new ChatMessageSender(context);
                        String chatid = clazz.chatid;
                        // The chat course of selectedAttachment, which DetailParseListener already
                        // changed for type 17 in the background.
                        AttChatCourse chatCourse = selectedAttachment.getAtt_chat_course();
                        String jsonInfo = chatCourse.getExtraInfo();
                        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                        // extraInfo may be empty, which gives an empty object and so ifSendMessage
                        // 0, meaning no chat message is sent.
                        JSONObject jObj = StringUtils3.isEmpty(jsonInfo) ? new JSONObject() : new JSONObject(jsonInfo);
                        int isSendMessage = jObj.optInt("ifSendMessage");
                        // data.getData() holds what DetailParseListener stored for this active
                        // type: a String for 27 and 17, an Attachment for 5 and 31, and the start
                        // time String otherwise; each cast below must match that.
                        if (chatCourse.getActiveType() == 27) {
                            // Type 27 opens the returned URL in the web viewer and adds nothing to
                            // attachments, so a message sent for it carries an empty list.
                            String pblUrl = (String) data.getData();
                            WebViewerParams webViewerParams = new WebViewerParams();
                            webViewerParams.setUrl(pblUrl);
                            webViewerParams.setUseClientTool(1);
                            webViewerParams.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", webViewerParams);
                            startActivity(intent);
                        } else if (chatCourse.getActiveType() == 5 || chatCourse.getActiveType() == 31) {
                            attachments.add((Attachment) data.getData());
                        } else if (chatCourse.getActiveType() == 17) {
                            String json = (String) data.getData();
                            // The description JSON is stored on the chat course as a map before
                            // the attachment is queued for the chat message.
                            HashMap<String, Object> descriptionMap = JsonParser.getInstance().fromJson(json, HashMap.class);
                            chatCourse.setDescription(descriptionMap);
                            selectedAttachment.setAtt_chat_course(chatCourse);
                            attachments.add(selectedAttachment);
                        } else {
                            // The old subtitle becomes the title and the start time, or an empty
                            // string, becomes the subtitle. Example: subtitle "X" and start time
                            // "T" give title "X" and subtitle "T"; an empty subtitle keeps the
                            // title.
                            String title = chatCourse.getSubTitle();
                            if (!StringUtils3.isEmpty(title))
                                chatCourse.setTitle(title);
                            String startTime = (String) data.getData();
                            if (!StringUtils3.isEmpty(startTime))
                                chatCourse.setSubTitle(startTime);
                            else
                                chatCourse.setSubTitle("");
                            selectedAttachment.setAtt_chat_course(chatCourse);
                            attachments.add(selectedAttachment);
                        }
                        // The chat message is sent to the class chat only when extraInfo has
                        // ifSendMessage 1.
                        if (isSendMessage == 1)
                            messageSender.send(chatid, true, attachments);

                        // For type 17 the live stream is opened. In float-window mode it plays in
                        // the floating view when the permission value is 1, or asks for the
                        // permission otherwise; outside that mode the description string is parsed
                        // and getIsYunShi chooses the launcher.
                        if (chatCourse.getActiveType() == 17) {
                            // 跳转到直播
                            if (ClientToolUtil.isFloatWindowMode()) {
                                if (ClientToolUtil.getFloatPermission() == 1) {
                                    LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                                    if (liveParams == null) {
                                        return;
                                    }
                                    // When the floating view already holds equal LiveParams, a
                                    // dialog is shown and the method returns without restarting
                                    // playback or reaching the type check below.
                                    if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                        CustomerDialog dialog = new CustomerDialog(getContext());
                                        dialog.setTitleText("此直播正在观看")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                        return;
                                    }

                                    try {
                                        LivePlayerManager.getInstance().getFloatView().play(liveParams, chatCourse.getSubTitle());
                                    } catch (LiveException e) {
                                        Logger.error("live_tag", Log.getStackTraceString(e));
                                    }

                                } else {
                                    ClientToolUtil.requestFloatPermission(context);
                                }
                            } else {
                                try {
                                    // The description string from DetailParseListener; parsing it
                                    // first makes any invalid JSON fail into the catch below so no
                                    // launcher is called.
                                    String dis = (String) data.getData();
                                    JSONObject jsonLive = new JSONObject(dis);
                                    LiveParams params = JsonParser.getInstance().fromJson(jsonLive.toString(), LiveParams.class);
                                    if (params == null) {
                                        return;
                                    }
                                    if (params.getIsYunShi() == 1) {
                                        app.valsazo.ui.LiveLauncher.openLivePlayer(context, params, chatCourse.getSubTitle());
                                    } else {
                                        LiveLauncher.launchLive(context, (String) data.getData(), chatCourse.getSubTitle());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Runs after the type-specific steps: a raw reply with type 1 opens the
                        // "url" from its extraInfo in the web viewer. Any exception in this block
                        // is printed and the remaining steps are skipped.
                        String json = data.getRawData();
                        JSONObject jsonObject = new JSONObject(json);
                        int type = jsonObject.optInt("type");
                        if (type == 1) {
                            JSONObject external = jsonObject.optJSONObject("extraInfo");
                            String cjurl = external.optString("url");
                            WebViewerParams webViewerParams = new WebViewerParams();
                            webViewerParams.setUrl(cjurl);
                            webViewerParams.setUseClientTool(1);
                            webViewerParams.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", webViewerParams);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Failure shows the server message and frees the aid so the same activity can be
                // submitted again.
                ToastUtils2.showMessage(context, data.getMessage());
                if (getSubmittingAids().contains(chatCourse.getAid()))
                    getSubmittingAids().remove(chatCourse.getAid());
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Background parse of the status-change reply. It copies "status" and "messages" into the
     * Result and stores a payload chosen by the active type of selectedAttachment, which
     * ActionResultLoader later casts to match.
     */
    public class DetailParseListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result data) {
            String json = data.getRawData();
            if (!StringUtils3.isBlank(json)) {
                try {
                    // selectedAttachment is read here off the main thread, so it must not change
                    // while this request runs.
                    AttChatCourse chatCourse = selectedAttachment.getAtt_chat_course();
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");

                    String message = jsonObject.optString("messages");
                    String startTime = jsonObject.optString("startTime");

                    data.setStatus(status);
                    data.setMessage(message);

                    // For type 17 the chat course itself is changed here: subtitle moves to title
                    // and the start time, or an empty string, becomes the subtitle; the payload is
                    // the description JSON text or null when absent.
                    if (chatCourse.getActiveType() == 17){
                        JSONObject description = jsonObject.optJSONObject("description");
                        String title = chatCourse.getSubTitle();
                        if (!StringUtils3.isEmpty(title))
                            chatCourse.setTitle(title);
                        if (!StringUtils3.isEmpty(startTime))
                            chatCourse.setSubTitle(startTime);
                        else
                            chatCourse.setSubTitle("");
                        data.setData(description != null ? description.toString() : null);
                    } else if (chatCourse.getActiveType() == 5 || chatCourse.getActiveType() == 31) {
                        // Types 5 and 31 return an attachment parsed from "infos", which
                        // ActionResultLoader queues for the chat message.
                        JSONObject infosObj = jsonObject.optJSONObject("infos");
                        Attachment attachment = AttachmentParser.parseAttachmentObject(infosObj);
                        data.setData(attachment);
                    } else if (chatCourse.getActiveType() == 27) {
                        // Type 27 returns the "jurl" string that ActionResultLoader opens;
                        // optString gives an empty string when the key is missing.
                        String jurl = jsonObject.optString("jurl");
                        data.setData(jurl);
                    } else {
                        data.setData(startTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when the first group's list is non-null and has exactly one item; it reads index
     * 0, so missionGroups must not be empty.
     */
    private boolean hasSingleMission() {
        List<Attachment> attachments = missionGroups.get(0).getMissionList();
        return attachments != null && attachments.size() == 1;
    }

    /**
     * Opens an activity the user tapped, handling only type 15. The aid is first recorded in
     * pendingAids so onResume can refresh that row; then the branches are tried in order by active
     * type and tab status, and anything unmatched opens the chat course URL in the web viewer.
     */
    private void onAttachmentClicked(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            String aid = chatCourse.getAid();
            if (!Objects.equals("0", aid) && status != 2)
                pendingAids.add(aid);
            // Type 35 on tab 0 opens the group mission edit screen with from 0.
            if (chatCourse.getActiveType() == 35 && status == 0) {
                openChatCourseDetail(chatCourse, 0);
            } else if (chatCourse.getActiveType() == 17 && status != 0) {
                String jsonInfo = chatCourse.getExtraInfo();
                // This local status shadows the field and comes from extraInfo; 1 or 3 plays live,
                // any other value takes the replay path. If extraInfo cannot be parsed it stays 0,
                // which also means replay.
                int status = 0;
                try {
                    JSONObject jObj = new JSONObject(jsonInfo);
                    status = jObj.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The stored description is turned back into JSON text; the launchers receive this
                // string.
                String json = JsonParser.getInstance().toJson(chatCourse.getDescription());
                if (status == 1 || status == 3) {
                    if (ClientToolUtil.isFloatWindowMode()) {
                        if (ClientToolUtil.getFloatPermission() == 1) {
                            LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                            if (liveParams == null) {
                                return;
                            }
                            if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                CustomerDialog dialog = new CustomerDialog(getContext());
                                dialog.setTitleText("此直播正在观看")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.show();
                                return;
                            }
                            try {
                                LivePlayerManager.getInstance().getFloatView().play(liveParams, chatCourse.getSubTitle());
                            } catch (LiveException e) {
                                Logger.error("live_tag", Log.getStackTraceString(e));
                            }
                        } else {
                            ClientToolUtil.requestFloatPermission(context);
                        }
                    } else {
                        try {
                            JSONObject descriptionObj = new JSONObject(json);
                            LiveParams params = JsonParser.getInstance().fromJson(descriptionObj.toString(), LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            if (params.getIsYunShi() == 1) {
                                app.valsazo.ui.LiveLauncher.openLivePlayer(context, params, chatCourse.getSubTitle());
                            } else {
                                LiveLauncher.launchLive(context, json, chatCourse.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // getIfReview 1 only shows a dialog. Otherwise, in float-window mode the
                    // permission request is made and the method returns without opening a replay.
                    if (chatCourse.getIfReview() == 1) {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setTitleText("此直播不支持回看")
                                .setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        if (ClientToolUtil.isFloatWindowMode()) {
                            ClientToolUtil.requestFloatPermission(context);
                            return;
                        }
                        try {
                            JSONObject descriptionObj = new JSONObject(json);
                            LiveParams params = JsonParser.getInstance().fromJson(descriptionObj.toString(), LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            if (params.getIsYunShi() == 1) {
                                app.valsazo.ui.LiveLauncher.openLiveReplay(context, params, chatCourse.getSubTitle());
                            } else {
                                LiveLauncher.launchReplay(context, json, chatCourse.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (chatCourse.getActiveType() == 5 && status != 0) {
                String jsonInfo = chatCourse.getExtraInfo();
                try {
                    if (!StringUtils3.isEmpty(jsonInfo)) {
                        JSONObject jObj = new JSONObject(jsonInfo);
                        String topid = jObj.optString("topicId");
                        String groupId = jObj.optString("groupId");
                        // Both ids blank shows an error toast and stops.
                        if (StringUtils3.isBlank(topid) && StringUtils3.isBlank(groupId)) {
                            ToastUtils2.showError(getActivity(), "小组id不能为空");
                            return;
                        }
                        // topicId must be a numeric string. If it is blank while groupId is set,
                        // Integer.valueOf throws and nothing is opened.
                        TopicBodyFragment.open(context, groupId, "", "", Integer.valueOf(topid).intValue());
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (chatCourse.getActiveType() == 27 && status == 1) {
                // clazz.course is set on the shared clazz object so the launcher receives the
                // course with it.
                clazz.course = course;
                WebLauncher.getInstance().openClazz(context, clazz, true);
            } else if (chatCourse.getActiveType() == 31 && status != 0) {
                try {
                    clazz.course = course;

                    String jsonInfo = chatCourse.getExtraInfo();
                    if (!StringUtils3.isEmpty(jsonInfo)) {
                        JSONObject jObj = new JSONObject(jsonInfo);
                        // The "zjid" value from extraInfo is passed as knowledgeId, with from set
                        // to 2; an empty extraInfo opens nothing.
                        String knowledgeId = jObj.optString("zjid");
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Default for every other type and status pair, using client tool 2 and the
                // default toolbar type.
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setUrl(chatCourse.getUrl());
                webViewerParams.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", webViewerParams);
                startActivity(intent);
            }
        }
    }

    /**
     * Deleting is handled by onDeleteAttachmentRequest, which asks for confirmation; this callback
     * does nothing.
     */
    @Override
    public void onAttachmentDelete(Attachment attachment) {

    }

    @Override
    public boolean onAttachmentLongClick(Attachment attachment) {
        return false;
    }

    @Override
    public void onAttachmentClick(Attachment attachment) {
        onAttachmentClicked(attachment);
    }

    @Override
    public void onAddMissionRequest(MissionGroup missionGroup, Attachment attachment) {
        openAddAttachment(missionGroup, attachment);
    }

    /**
     * groupIndex and childIndex are not used for the lookup: editAttachmentAt finds the row by
     * aid.
     */
    @Override
    public void onAttachmentEdit(int groupIndex, int childIndex, Attachment attachment) {
        editAttachmentAt(attachment, childIndex);
    }

    /**
     * Deletion runs only after the user confirms in this dialog.
     */
    @Override
    public void onDeleteAttachmentRequest(final int groupIndex, final int itemIndex, final Attachment attachment) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(R.string.activity_delete_message)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMission(groupIndex, itemIndex, attachment);
                    }
                }).setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Shared by the editor launchers: callers use mode 0 to add a mission, 1 to edit at a flat
     * position and 3 to add an attachment to a group. group may be null, and status and type are
     * always sent as 0 whatever tab this is.
     */
    private Intent createEditIntent(int editMode, int mPosition, MissionGroup group) {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("position", mPosition);
        bundle.putParcelable("group", group);
        bundle.putInt("status", 0);
        bundle.putInt("type", 0);

        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Background parse for the delete request: copies "status" and "message" into the Result and
     * leaves it unchanged on a blank or invalid body.
     */
    public class StatusParseListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result data) {
            String json = data.getRawData();
            if (!StringUtils3.isBlank(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");

                    data.setStatus(status);
                    data.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * groupIndex and itemIndex are stored but not used for the removal. attachment is assigned by
     * deleteMission after construction and must be set before the load finishes, since the
     * matching uses its aid.
     */
    public class DeleteMissionLoader implements LoaderManager.LoaderCallbacks<Result> {

        public int groupIndex;

        public int itemIndex;

        public Attachment attachment;

        public DeleteMissionLoader(int groupIndex, int itemIndex) {
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new StatusParseListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            getLoaderManager().destroyLoader(loader.getId());
            // On success the host reselects this tab and each group loses its first attachment
            // whose aid matches the deleted one.
            if (data.getStatus() == 1) {
                ((ClassMissionActivity) getActivity()).selectTab(status, true);
                // The deleted activity is looked up by its aid, so a reload while the request was
                // running does not change which row is removed.
                for (MissionListData missionGroup : missionGroups) {
                    List<Attachment> missionList = missionGroup.getMissionList();
                    if (missionList == null) {
                        continue;
                    }
                    for (int index = 0; index < missionList.size(); index++) {
                        if (StringUtils3.isEqual(attachment.getAtt_chat_course().getAid(), missionList.get(index).getAtt_chat_course().getAid())) {
                            // Breaking right after remove avoids reading shifted indexes, so at
                            // most one row per group is removed.
                            missionList.remove(index);
                            break;
                        }
                    }
                }
                // The adapter is notified before the empty view is re-evaluated on the shortened
                // list.
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Only type 15 attachments send a delete request; the URL is formatted with the aid and 1, and
     * any earlier delete loader is destroyed first so a new one is built.
     */
    private void deleteMission(int groupIndex, int itemIndex, Attachment attachment) {
        getLoaderManager().destroyLoader(LOADER_DELETE_MISSION);
        Bundle bundle = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            bundle.putString("apiUrl", String.format(ApiUrls.taskSetDelUrl(), chatCourse.getAid(), 1));
            DeleteMissionLoader callback = new DeleteMissionLoader(groupIndex, itemIndex);
            callback.attachment = attachment;
            getLoaderManager().initLoader(LOADER_DELETE_MISSION, bundle, callback);
        }
    }

    /**
     * Caches missionGroups under "data" and a one-item list with the chosen attachment under
     * "attachments", then opens the editor in mode 3 for that group; RESULT_OK reloads the list.
     */
    private void openAddAttachment(MissionGroup missionGroup, Attachment attachment) {
        TempDataCache.getInstance().put("data", missionGroups);
        final ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        TempDataCache.getInstance().put("attachments", attachments);
        Intent intent = createEditIntent(3, 0, missionGroup);
        getActivity().startActivityForResult(intent, REQUEST_ADD_ATTACHMENT);
    }

    /**
     * Editing is only offered on tab 0; the flat position is found by aid and childIndex is
     * ignored.
     */
    private void editAttachmentAt(Attachment attachment, int childIndex) {
        if (status != 0) {
            return;
        }

        openEditMission(findFlatPosition(attachment));
    }

    // 计算分组与子项展开后的平铺位置
    private int findFlatPosition(Object attachment) {
        // Groups and children are counted in order. Example: group G1 with a and b, then G2 with c
        // gives G1 0, a 1, b 2, G2 3, c 4. A group is matched by identity, a child by aid; when
        // nothing matches the total row count is returned.
        int position = 0;
        MissionGroup attToFind = null;
        Attachment mAttach = null;
        if (attachment instanceof MissionGroup)
            attToFind = (MissionGroup) attachment;
        else if (attachment instanceof Attachment)
            mAttach = (Attachment) attachment;

        for (int i = 0; i < missionGroups.size(); i++) {
            if (attToFind != null && attToFind == missionGroups.get(i).getMissionGroup())
                return position;

            position++;
            List<Attachment> attachments = missionGroups.get(i).getMissionList();
            if (attachments != null) {
                for (int j = 0; j < attachments.size(); j++) {
                    if (mAttach != null) {
                        if (StringUtils3.isEqual(mAttach.getAtt_chat_course().getAid(), attachments.get(j).getAtt_chat_course().getAid()))
                            return position;
                    }
                    position++;
                }
            }
        }
        return position;
    }

    /**
     * Normalises the sync reply to status 1 or 0 in the background; a blank body leaves the Result
     * untouched.
     */
    private void parseStatusResult(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json))
            return;

        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            if (status == 1) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success clears needsSync and reloads through refreshListener; failure shows an error toast
     * and keeps needsSync true.
     */
    private void applySyncResult(Result result) {
        if (result.getStatus() == 1) {
            needsSync = false;
            refreshListener.onRefresh(listView);
        } else {
            ToastUtils2.showError(getActivity(), "同步数据出错");
            needsSync = true;
        }
    }

    /**
     * Starts the sync request through ActionLoaderCallbacks and shows the loading view, which that
     * callback hides when the load finishes.
     */
    private void loadSyncState() {
        getLoaderManager().destroyLoader(LOADER_SYNC_STATUS);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.asyncActiveLibdataUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id));
        getLoaderManager().initLoader(LOADER_SYNC_STATUS, bundle, new ActionLoaderCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the shared static set itself, so callers that clear or change it affect every
     * instance.
     */
    public static Set getSubmittingAids() {
        return submittingAids;
    }

    /**
     * Shared by the sync and pending-status loaders: ResultDispatchListener parses by loader id in
     * the background and dispatchResult applies by the same id here.
     */
    public class ActionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new ResultDispatchListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());

            // The loading view is hidden for both loader kinds, whatever the result.
            loadingView.setVisibility(View.GONE);
            dispatchResult(loader.getId(), result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Ids other than the sync and pending loaders are ignored.
     */
    private void dispatchResult(int id, Result result) {
        switch (id) {
            case LOADER_SYNC_STATUS:
                applySyncResult(result);
                break;
            case LOADER_PENDING_STATUS:
                updateAttachmentsWith(result);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the start or end request for a type 15 attachment. selectedAttachment is set before
     * the loader starts because DetailParseListener reads it, and the aid joins submittingAids
     * first so a second tap only gets the toast; a missing chat course stops before either the aid
     * is added or a request is sent.
     */
    private void loadChatCourseDetail(Attachment attachment) {
        getLoaderManager().destroyLoader(LOADER_CHAT_COURSE);

        Bundle bundle = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            selectedAttachment = attachment;
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null)
                return;

            submittingAids.add(chatCourse.getAid());

            int activeType = chatCourse.getActiveType();
            String url = chatCourse.getUrl();
            if (activeType == 27) {
                url = url + "&startflag=1";
            }
            String cjurl;
            try {
                // URL and type title are UTF-8 encoded for the query. The new state is status + 1,
                // so tab 0 sends 1 and tab 1 sends 2; any exception here is printed and no request
                // is started.
                cjurl = URLEncoder.encode(url, "utf-8");
                String actTitle = URLEncoder.encode(chatCourse.getTypeTitle(), "utf-8");
                bundle.putString("apiUrl", String.format(ApiUrls.taskSetStatusWithParamsUrl(), chatCourse.getAid(), clazz.id, status + 1, AccountManager.getInstance().getAccount().getPuid(), actTitle, cjurl, course.id));
                getLoaderManager().initLoader(LOADER_CHAT_COURSE, bundle, new ActionResultLoader(chatCourse));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the group mission edit screen in mode 1 with from set to the given status and the aid
     * as a string.
     */
    private void openChatCourseDetail(AttChatCourse chatCourse, int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", status);
        bundle.putString("aid", chatCourse.getAid() + "");
        FragmentLauncher.startFragment(getContext(), GroupMissionEditFragment.class, bundle);
    }

    /**
     * Background parse of the pending-status reply, which uses "result", "data" and "msg" keys
     * instead of "status". Result 1 stores the parsed AttChatCourse; anything else stores status 0
     * and the message.
     */
    private void applyChatCourseResult(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json))
            return;

        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                result.setStatus(1);
                JSONObject data = jsonObject.optJSONObject("data");
                AttChatCourse chatCourse = JsonParser.getInstance().fromJson(data.toString(), AttChatCourse.class);
                result.setData(chatCourse);
            } else {
                String message = jsonObject.optString("msg");
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the reply's cresult, 0 when the key is missing and -1 when the body is not JSON;
     * only cresult 1 saves the reply's mcode for this tab.
     */
    private int parseCresult(Result result) {
        String json = result.getRawData();
        try {
            JSONObject jObj = new JSONObject(json);
            int cresult = jObj.optInt("cresult");
            if (cresult == 1) {
                String mcode = jObj.optString("mcode");
                saveMcode(mcode, status);
            }
            return cresult;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Stores into the same slot getMcode reads: 0 first, 1 second, any other value third.
     */
    private void saveMcode(String mcode, int status) {
        if (status == 0)
            mcodeFirst = mcode;
        else if (status == 1)
            mcodeSecond = mcode;
        else
            mcodeThird = mcode;
    }

    /**
     * Empties pendingAids whatever the result, so each resume refreshes at most one opened
     * activity. On success the first attachment with the same aid in each group gets the new chat
     * course and the adapter is notified.
     */
    private void updateAttachmentsWith(Result data) {
        pendingAids.clear();
        if (data.getStatus() == 1) {
            AttChatCourse newCourse = (AttChatCourse) data.getData();
            for (MissionListData missionData : missionGroups) {
                if (missionData == null)
                    continue;
                List<Attachment> attachments = missionData.getMissionList();

                for (Attachment attachment : attachments) {
                    AttChatCourse attchatCourse = attachment.getAtt_chat_course();
                    if (StringUtils3.isEqual(newCourse.getAid(), attchatCourse.getAid())) {
                        attachment.setAtt_chat_course(newCourse);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Background step of ActionLoaderCallbacks; it picks the parser by loader id and leaves other
     * ids untouched.
     */
    public class ResultDispatchListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_SYNC_STATUS:
                    parseStatusResult(result);
                    break;
                case LOADER_PENDING_STATUS:
                    applyChatCourseResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches only the first pending aid; pendingAids must be non-empty, which onResume checks
     * before calling.
     */
    private void loadPendingStatus() {
        if (!isAdded())
            return;

        getLoaderManager().destroyLoader(LOADER_PENDING_STATUS);

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.activeDataUrl(pendingAids.get(0)));
        getLoaderManager().initLoader(LOADER_PENDING_STATUS, bundle, new ActionLoaderCallbacks());
    }

    /**
     * Refreshes an activity the user opened from this list once the fragment is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!pendingAids.isEmpty()) {
            loadPendingStatus();
        }
    }

}
