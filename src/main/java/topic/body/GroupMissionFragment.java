/*
 * Shows one group's mission plans, each with its activity attachments, in a pull-to-refresh
 * expandable list for the tab chosen by the "status" argument, and routes clicks, long presses and
 * row actions on those attachments. Each server request goes through the LoaderManager with a
 * DataLoader: a background parser turns the JSON into a Result, and a callback on the main thread
 * applies it. The list load fills the shared missionDataList, which backs the adapter and is also
 * handed to the edit screen through TempDataCache. Starting or ending an activity stores the
 * attachment in tempAttachment before the request, because both the response parser and the finish
 * callback read it. onAttach must run before onCreateView, since the adapter and the loaders are
 * built with appContext.
 */
package topic.body;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.ui.EditMissionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupMissionActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.refresh.PullToRefreshBase;
import com.fanzhou.refresh.PullToRefreshExpandableListView;
import com.fanzhou.widget.SlideExpandableListView;

import app.attachment.AttachmentParser;
import app.base.BaseFragment;
import app.editor.GroupMissionEditFragment;
import app.misavio.settings.ApiUrls;
import app.group.event.ChatRefreshEvent;
import app.iclass.sync.TempDataCache;
import app.live.player.ClientToolUtil;
import app.live.player.LiveLauncher;
import app.live.player.LivePlayerManager;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.video.upload.ChatMessageSender;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMissionFragment extends BaseFragment implements MissionAdapter.MissionActionListener {

    /**
     * Each request kind has its own loader id, so destroying and re-initing one id never touches
     * the others; the two request codes are the ones onActivityResult reloads on.
     */
    public static final int LOADER_MISSION_LIST = 33041;
    public static final int LOADER_DELETE_ATTACHMENT = 33042;
    public static final int LOADER_JOIN_ACTIVITY = 33043;
    public static final int REQUEST_EDIT_MISSION = 37136;
    public static final int REQUEST_ADD_MISSION = 37137;
    /**
     * Set in onAttach to the host activity and used for the adapter, the loaders and the launched
     * screens.
     */
    public Context appContext;

    /**
     * A fast repeat click returns false, so the tap is not consumed; any other tap is consumed and
     * handled like an adapter click on that child.
     */
    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (CommonUtils.isFastClick()){
                return false;
            }
            Attachment attachment = (Attachment) adapter.getChild(groupPosition, childPosition);
            handleAttachmentClick(attachment);
            return true;
        }
    };
    public PullToRefreshExpandableListView listView;
    public TextView emptyView;
    /**
     * The adapter holds this same list object, so loads refill it in place with clear and addAll
     * instead of replacing it; the edit screens get it through TempDataCache under "data".
     */
    public ArrayList<MissionListData> missionDataList = new ArrayList<>();
    public MissionAdapter adapter;
    public Group group;
    /**
     * Tab value read from the arguments; 0 enables editing and the start flow, while any other
     * value gives the end flow and the live, topic and replay clicks. It is also sent in the list
     * URL and, plus one, in the status change request.
     */
    public int status;
    public View loadingView;
    public View reloadView;
    /**
     * Written by joinActivity just before its loader starts, and read later by
     * AttachmentDetailParser on the loader thread and by JoinActivityCallback, so a second start
     * request replaces the attachment those read.
     */
    public Attachment tempAttachment;
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The flat adapter index is turned into a packed position, from which the row type,
            // group index and child index are then taken.
            long pos = listView.getRefreshableView().getExpandableListPosition(position);
            int itemType = ExpandableListView.getPackedPositionType(pos);
            int groupPosition;
            switch (itemType) {
                case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    // A long press on a plan header opens the add screen on any tab, and false is
                    // returned so the press is not consumed.
                    startAddMission();
                    break;

                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    int childPosition = ExpandableListView.getPackedPositionChild(pos);
                    // Long press on a child opens the editor only on tab 0. The row passed is the
                    // pressed one.
                    if (status == 0){
                        Object object = adapter.getChild(groupPosition, childPosition);
                        openEditMission(object);
                        return true;
                    }
                    break;

                case ExpandableListView.PACKED_POSITION_TYPE_NULL:
                    break;
            }

            return false;
        }

    };
    /**
     * Pull to refresh only asks a GroupMissionActivity host to reload its counts; with any other
     * host nothing is reloaded here.
     */
    public PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase pullToRefreshBase) {
            Activity activity = getActivity();
            if(activity instanceof GroupMissionActivity){
                GroupMissionActivity activity1 = (GroupMissionActivity) activity;
                activity1.loadMissionCounts(true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is built, so initView and the first load are skipped as
        // well.
        if (container == null) {
            return null;
        }

        Bundle bundle = getArguments();
        // The arguments must hold a Parcelable "groupInfo" and an int "status", as newInstance
        // supplies; group must be set before loadMissionList formats its URL.
        group = bundle.getParcelable("groupInfo");
        status = bundle.getInt("status");
        View rootView = inflater.inflate(R.layout.group_mission_list, container, false);
        initView(rootView);
        // Runs after initView because the load callback uses listView, loadingView and reloadView.
        loadMissionList();
        return rootView;
    }

    private void initView(View rootView) {
        //listView
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.lvMission);
        listView.getRefreshableView().setGroupIndicator(null);
        listView.setOnRefreshListener(refreshListener);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.getRefreshableView().setOnChildClickListener(childClickListener);
        // The adapter gets the tab value so it can show rows per tab; appContext is only non-null
        // here if onAttach already ran.
        adapter = new MissionAdapter(missionDataList, appContext, status);
        ((SlideExpandableListView) listView.getRefreshableView()).setSlideMode(SlideExpandableListView.MODE_SLIDE);
        adapter.setListener(this);
        listView.getRefreshableView().setAdapter(adapter);

        //loadingView
        loadingView = rootView.findViewById(R.id.viewLoading);
        // Stays visible until the first list load finishes, whether it succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);

        //reloadView
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMissionList();
            }
        });

        //empty view
        emptyView = (TextView) rootView.findViewById(R.id.showEmpty);
    }

    /**
     * Destroying the old loader first makes initLoader build a new loader with the new arguments
     * instead of returning the cached result of the earlier load.
     */
    public void loadMissionList() {
        getLoaderManager().destroyLoader(LOADER_MISSION_LIST);
        Bundle args = new Bundle();
        String apiUrl = ApiUrls.groupListUrl();
        // The list URL template is filled with the group id, the account puid, the tab value and
        // three zeros, in that order.
        apiUrl = String.format(apiUrl, group.getId(), AccountManager.getInstance().getAccount().getPuid(), status, 0, 0, 0);
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_MISSION_LIST, args, new MissionListLoaderCallback());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either edit or add screen finishing with RESULT_OK reloads the list; a cancel leaves the
        // current rows.
        if ((requestCode == REQUEST_EDIT_MISSION || requestCode == REQUEST_ADD_MISSION )&& resultCode == Activity.RESULT_OK) {
            loadMissionList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void confirmDelete(final int groupPosition, final int childPosition, final Attachment attachment) {
        // The confirm button runs deleteAttachment with the same positions and attachment; cancel
        // only closes the dialog.
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessageText("确定删除此活动？").setConfirmButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAttachment(groupPosition, childPosition, attachment);
                    }
                }).
                setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    private void deleteAttachment(final int groupPosition, final int childPosition, final Attachment attachment) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeSlideItem();
        getLoaderManager().destroyLoader(LOADER_DELETE_ATTACHMENT);
        Bundle args = new Bundle();
        // Only type 15 attachments send a delete request; for any other type the loader was just
        // destroyed and nothing else happens.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            String apiUrl = String.format(ApiUrls.groupSetDelUrl(), course.getAid(), 1);
            args.putString("apiUrl", apiUrl);
            // The callback receives the attachment through its field, and the removal after
            // success matches on the course aid.
            DeleteAttachmentCallback callback = new DeleteAttachmentCallback(groupPosition, childPosition);
            callback.attachment = attachment;
            getLoaderManager().initLoader(LOADER_DELETE_ATTACHMENT, args, callback);
        }
    }

    @Override
    public void confirmStartOrEnd(final Attachment attachment) {
        // Only type 15 attachments react. On tab 0 an HTML course opens its send URL in the web
        // viewer at once, with no dialog and no status request.
        if (attachment.getAttachmentType() == 15) {
            final AttChatCourse course = attachment.getAtt_chat_course();
            if (course.getIshtml() == 1 && status == 0){
                WebViewerParams params = new WebViewerParams();
                params.setUrl(course.getSendurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(appContext, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                return;
            }
            String message;
            if (status == 0) {
                // Tab 0 shows the start prompt with the course time text; every other tab shows
                // the end prompt, and both confirm into joinActivity.
                message = "确认开始此活动？\n" + course.getTimeLongch();
            } else {
                message = "确认结束此活动？";
            }
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setMessageText(message).
                    setConfirmButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinActivity(attachment);
                        }
                    }).
                    setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
            customerDialog.show();
        }
    }

    /**
     * Posts a status change built from the course, the account and the group; the loader id is
     * destroyed first so a repeated request starts a new load.
     */
    private void joinActivity(final Attachment attachment) {
        getLoaderManager().destroyLoader(LOADER_JOIN_ACTIVITY);
        Bundle args = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            // Must be set before initLoader, because the parser on the loader thread picks the
            // response fields by this attachment's active type.
            tempAttachment = attachment;
            AttChatCourse course = attachment.getAtt_chat_course();
            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("aid", course.getAid() + "");
            fieldsMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
            fieldsMap.put("tuid", AccountManager.getInstance().getAccount().getUid());
            // The sent status is the tab value plus one, so tab 0 sends 1 and tab 1 sends 2.
            fieldsMap.put("status", (status + 1) + "");
            fieldsMap.put("jurl", course.getUrl());
            fieldsMap.put("title", course.getTitle());
            fieldsMap.put("circleId", group.getId());
            fieldsMap.put("alogo", course.getLogo());
            String apiUrl = ApiUrls.taskSetStatusUrl();
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_JOIN_ACTIVITY, args, new JoinActivityCallback(fieldsMap));
        }
    }


    //判断第一组是否只剩一个活动
    private boolean hasSingleMission() {
        // Needs at least one plan in missionDataList, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        List<Attachment> inprogressList = missionDataList.get(0).getMissionList();
        return inprogressList != null && inprogressList.size() == 1;
    }

    /**
     * Used by the open action on a row: active type 35 opens the course editor with from 2, any
     * other active type opens the course curl page in the web viewer.
     */
    private void openAttachmentDetail(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {

            final AttChatCourse course = attachment.getAtt_chat_course();
            if (course.getActiveType() == 35) {
                openCourseActivity(course, 2);
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(course.getCurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }


//点击活动跳转
    private void handleAttachmentClick(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            final AttChatCourse course = attachment.getAtt_chat_course();
            if (course.getActiveType() == 35 && status == 0) {
                openCourseActivity(course, 0);
            } else if (course.getActiveType() == 17 && status != 0) {
                String ext = course.getExtraInfo();
                // If extraInfo cannot be parsed as JSON the flag stays 0, which leads to the
                // replay branch below.
                int startFlag = 0;
                try {
                    JSONObject jsStatus = new JSONObject(ext);
                    startFlag = jsStatus.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The course description is serialized to JSON once here and reused by both the
                // live and the replay launch paths.
                String jsonData = JsonParser.getInstance().toJson(course.getDescription());
                // Flag 1 or 3 plays the stream live; any other flag value goes to the replay
                // handling.
                if (startFlag == 1 || startFlag == 3 ){
                    // With the client tool available, mode 1 plays in the floating player and
                    // every other mode opens the client tool; without it the description JSON
                    // picks the launcher.
                    if (ClientToolUtil.isAvailable()) {
                        if (ClientToolUtil.getMode() == 1) {
                            LiveParams params = course.getLiveParams(LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            // If the floating player already holds equal params, a dialog is shown
                            // and playback is not restarted.
                            if (params.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                CustomerDialog customerDialog = new CustomerDialog(getContext());
                                customerDialog.setTitleText("此直播正在观看").setConfirmButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                customerDialog.show();
                            } else {
                                try {
                                    LivePlayerManager.getInstance().getFloatView().play(params, course.getSubTitle());
                                } catch (LiveException e) {
                                    Logger.error("live_tag", Log.getStackTraceString(e));
                                }
                            }
                        } else {
                            ClientToolUtil.openClientTool(appContext);
                        }
                    } else {
                        try {
                            JSONObject paramsObject = new JSONObject(jsonData);
                            // The JSON is parsed into LiveParams only to read getIsYunShi; the
                            // launcher in the else branch gets the raw JSON string.
                            LiveParams params = JsonParser.getInstance().fromJson(paramsObject.toString(), LiveParams.class);
                            if (params == null) return;
                            if (params.getIsYunShi() == 1) {
                                app.valsazo.ui.LiveLauncher.openLivePlayer(appContext, params, course.getSubTitle());
                            } else {
                                LiveLauncher.launchLive(appContext, jsonData, course.getSubTitle());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Replay is refused with a dialog when getIfReview is 1; otherwise the client
                    // tool or a replay launcher opens, chosen the same way as for live play.
                    if (course.getIfReview() == 1) {
                        CustomerDialog customerDialog = new CustomerDialog(getActivity());
                        customerDialog.setTitleText("此直播不支持回看").setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        customerDialog.show();
                    } else {
                        if (ClientToolUtil.isAvailable()){
                            ClientToolUtil.openClientTool(appContext);
                        } else {
                            try {
                                JSONObject paramsObject = new JSONObject(jsonData);
                                LiveParams params = JsonParser.getInstance().fromJson(paramsObject.toString(), LiveParams.class);
                                if (params == null) return;
                                if (params.getIsYunShi() == 1) {
                                    app.valsazo.ui.LiveLauncher.openLiveReplay(appContext, params, course.getSubTitle());
                                } else {
                                    LiveLauncher.launchReplay(appContext, jsonData, course.getSubTitle());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }else if (course.getActiveType() == 5 && status != 0){
                try {
                    String extraInfo = course.getExtraInfo();
                    if(!StringUtils3.isEmpty(extraInfo)) {
                        JSONObject ext = new JSONObject(extraInfo);
                        // Both ids come from the course extraInfo; topicId is passed on as an int,
                        // so it has to hold a number.
                        String topicId = ext.optString("topicId");
                        String groupId = ext.optString("groupId");
                        // Stops when the topic id is blank.
                        if(StringUtils3.isBlank(topicId)){
                            ToastUtils2.showToast(getActivity(), "小组id不能为空");
                            return;
                        }
                        final String topicTitle = "";
                        // Opens the topic with empty title strings; groupId may be empty because
                        // optString returns an empty string for a missing key.
                        TopicBodyFragment.openTopic(getActivity(), groupId, topicTitle, "", Integer.valueOf(topicId));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (course.getActiveType() == 34){
                // An empty extraInfo does nothing, and a noticeId of 0 or a missing noticeId opens
                // no screen.
                String extraInfo = course.getExtraInfo();
                if(StringUtils3.isEmpty(extraInfo)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(extraInfo);
                    int noticeId = json.optInt("noticeId");
                    if(noticeId != 0){
                        Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("noticeId", noticeId);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(course.getUrl());
                // This fallback sets client tool mode 2 and no toolbar type, unlike the other web
                // viewer launches here, which use 1 and 2.
                params.setUseClientTool(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * The empty text shows when no plan has any attachment. For example, two plans with empty
     * lists give count 0 and show it, while one plan with one attachment hides it.
     */
    private void refreshEmptyView() {
        if (missionDataList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            int count = 0;
            for (MissionListData missionListData : missionDataList) {
                List<Attachment> missionList = missionListData.getMissionList();
                if(missionList!=null && missionList.size()>0){
                    count++;
                }
            }

            if(count>0){
                emptyView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Starts the editor through startFragment with mode 1, the caller's from value (0 from a
     * click, 2 from the open action) and the aid as a string.
     */
    private void openCourseActivity(AttChatCourse attChatCourse, int from) {
        Intent intent = new Intent(getActivity(), GroupMissionEditFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", attChatCourse.getAid() + "");
        intent.putExtras(bundle);
        startFragment(intent);
    }

    /**
     * Caches the full list and a one-item list holding this attachment, then opens the editor in
     * mode 3 for that plan at position 0.
     */
    private void editMissionAttachment(MissionGroup missionGroup, Attachment attachment) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeSlideItem();
        TempDataCache.getInstance().put("data", missionDataList);
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        attachmentList.add(attachment);
        TempDataCache.getInstance().put("attachments", attachmentList);

        Intent intent = createEditIntent(3, 0, missionGroup);
        startActivityForResult(intent, REQUEST_EDIT_MISSION);
    }

    @Override
    public void onMissionEdit(final MissionGroup missionGroup, final Attachment attachment) {
        editMissionAttachment(missionGroup, attachment);
    }

    @Override
    public void onAttachmentPreview(Attachment attachment) {

    }

    @Override
    public void onAttachmentOpen(int groupPosition, int childPosition, Attachment attachment) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeSlideItem();
        openAttachmentDetail(attachment);
    }

    @Override
    public boolean onAttachmentLongClick(Attachment attachment) {
        if (status == 0){
            Object object = attachment;
            openEditMission(object);
            return true;
        }
        return false;
    }

    @Override
    public void onAttachmentClick(Attachment attachment) {
        handleAttachmentClick(attachment);
    }

    public static GroupMissionFragment newInstance(Bundle bundle) {
        GroupMissionFragment fragment = new GroupMissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Edit mode 1 gets the flattened row index of the pressed item, computed against the same list
     * that is cached under "data".
     */
    private void openEditMission(Object object ) {
        TempDataCache.getInstance().put("data", missionDataList);
        int position  = findPosition(object);
        Intent intent = createEditIntent(1, position, null);
        startActivityForResult(intent, REQUEST_EDIT_MISSION);
    }

    /**
     * Every edit intent carries status 0 and type 1 whatever the current tab is; the "group" plan
     * is null for add and long-press edit.
     */
    private Intent createEditIntent(int editMode, int position, MissionGroup missionGroup) {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("position", position);
        bundle.putInt("status", 0);
        bundle.putParcelable("group",missionGroup);
        bundle.putInt("type", 1);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * Add uses edit mode 0 with position 0 and no plan.
     */
    private void startAddMission() {
        TempDataCache.getInstance().put("data", missionDataList);
        Intent intent = createEditIntent(0, 0, null);
        startActivityForResult(intent, REQUEST_ADD_MISSION);
    }

    /**
     * Counts each plan header and then each of its attachments as one row. For plans A [x, y] and
     * B [z]: A is 0, x is 1, y is 2, B is 3 and z is 4; with no match the result is the total, 5.
     */
    private int findPosition(Object object) {
        int position = 0;
        MissionGroup group = null;
        Attachment attachment = null;
        if(object instanceof MissionGroup){
            group = (MissionGroup) object;
        } else if(object instanceof Attachment){
            attachment = (Attachment) object;
        }

        for (int missionPosition = 0; missionPosition < missionDataList.size(); missionPosition++) {
            // Plans match by reference, so only the exact objects from missionDataList are found;
            // attachments match by course aid instead.
            if (group != null && group == missionDataList.get(missionPosition).getMissionGroup()){
                return position;
            }
            position++;

            List<Attachment> missionList = missionDataList.get(missionPosition).getMissionList();
            if (missionList != null) {
                for (int attPosition = 0; attPosition < missionList.size(); attPosition++) {
                    if (attachment != null && StringUtils3.isSame(attachment.getAtt_chat_course().getAid(), missionList.get(attPosition).getAtt_chat_course().getAid())){
                        return position;
                    }
                    position++;
                }
            }
        }

        return position;
    }

    /**
     * Builds one entry per plan, keeping the taskList order, and scans all attachments for each
     * plan. An attachment with no course, or with a planId matching no plan, is left out; the kept
     * attachments keep their order from the message array.
     */
    private List<MissionListData> groupAttachments(List<Attachment> courses, List<MissionGroup> missionGroups) {
        List<MissionListData> missionListDataList = new ArrayList<>();
        for (MissionGroup missionGroup : missionGroups) {
            MissionListData missionListData = new MissionListData();
            missionListData.setMissionGroup(missionGroup);//计划
            List<Attachment> attachments = new ArrayList<>();//活动
            for (Attachment attachment : courses) {
                AttChatCourse course = attachment.getAtt_chat_course();
                if (course == null) {
                    continue;
                }

                if (StringUtils3.isSame(missionGroup.getId(), course.getPlanId())) {
                    attachments.add(attachment);
                }
            }
            missionListData.setMissionList(attachments);
            missionListDataList.add(missionListData);
        }
        return missionListDataList;
    }

    /**
     * Applies a finished list load on the main thread and ends the pull-to-refresh indicator.
     */
    public class MissionListLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(appContext, args);
            loader.setOnCompleteListener(new MissionListParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            listView.onRefreshComplete();
            // The loader is destroyed once used, so the next loadMissionList always fetches again.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // Only status 1 replaces the rows; any other status keeps the old rows and shows the
            // reload view, whose click retries the load.
            if (result.getStatus() == 1) {
                List<MissionListData> missionListDataList = (List) result.getData();
                missionDataList.clear();
                missionDataList.addAll(missionListDataList);
                if (missionDataList != null) {
                    // Every plan is expanded so its attachments show without tapping the header.
                    for (int i = 0; i < missionDataList.size(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                    refreshEmptyView();
                    adapter.notifyDataSetChanged();
                }
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public class MissionListParser implements DataLoader.OnCompleteListener {

        /**
         * Runs on the loader thread. A blank body returns early and leaves the Result untouched,
         * and a JSON error skips setStatus, so the status is only set after a full parse.
         */
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String json = result.getRawData();
            if (StringUtils3.isBlank(json)) {
                return;
            }

            try {
                JSONObject response = new JSONObject(json);
                int status = response.optInt("status");
                // The "message" array holds all the attachments and "taskList" holds the plans;
                // groupAttachments pairs them through each course's planId.
                JSONArray currentActivityArray = response.optJSONArray("message");
                JSONArray missionArray = response.optJSONArray("taskList");
                ArrayList<Attachment> currentActivities = new ArrayList<>();
                List<MissionGroup> missionGroups = new ArrayList<>();

                if (currentActivityArray != null) {
                    currentActivities = AttachmentParser.parseAttachmentList(currentActivityArray.toString());
                }

                if (missionArray != null) {
                    for (int index = 0; index < missionArray.length(); index++) {
                        JSONObject jMission = missionArray.getJSONObject(index);
                        missionGroups.add(JsonParser.getInstance().fromJson(jMission.toString(), MissionGroup.class));
                    }
                }

                List<MissionListData> missionListDataList = groupAttachments(currentActivities, missionGroups);

                result.setStatus(status);
                result.setData(missionListDataList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the form of the returned data by the active type of tempAttachment: 17 gives the
     * "description" object as a JSON string, 5 or 31 a parsed attachment from "infos", 27 the
     * "jurl" string, and any other type the "startTime" string.
     */
    public class AttachmentDetailParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String json = result.getRawData();
            if (StringUtils3.isBlank(json)) {
                return;
            }

            AttChatCourse course =  tempAttachment.getAtt_chat_course();

            try {
                JSONObject response = new JSONObject(json);
                int status = response.optInt("status");
                // The text comes from "messages", which the failure toast in JoinActivityCallback
                // shows.
                String messages = response.optString("messages");
                String startTime = response.optString("startTime");
                result.setStatus(status);
                result.setMessage(messages);
                if (course.getActiveType() == 17) {
                    result.setData(response.optJSONObject("description").toString());
                }else if(course.getActiveType() == 5 || course.getActiveType() == 31 ){
                    JSONObject infos = response.optJSONObject("infos");
                    result.setData(AttachmentParser.parseAttachmentObject(infos));
                }else if(course.getActiveType() == 27 ){
                    result.setData(response.optString("jurl"));
                }else  {
                    result.setData(startTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only the status and message fields; the delete callback needs nothing else.
     */
    public class StatusMessageParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String json = result.getRawData();
            if (StringUtils3.isBlank(json)) {
                return;
            }

            try {
                JSONObject response = new JSONObject(json);
                int status = response.optInt("status");
                String message = response.optString("message");
                result.setStatus(status);
                result.setMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the start or end result and keeps the form fields for the loader it creates.
     */
    public class JoinActivityCallback implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public JoinActivityCallback(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The fields go into the loader arguments under "fieldsMap" as a Serializable HashMap.
            args.putSerializable("fieldsMap", fieldsMap);
            DataLoader loader = new DataLoader(appContext, args);
            loader.setOnCompleteListener(new AttachmentDetailParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            // On success a ChatRefreshEvent is posted and the host is cast to GroupMissionActivity
            // to select the current tab; the rest runs only on tab 0, and other tabs stop here.
            if (result.getStatus() == 1) {
                EventBus.getDefault().post(new ChatRefreshEvent());
                ((GroupMissionActivity) getActivity()).selectTab(status);
                if(status == 0) {
                    // When the first plan held exactly one activity, the list is reloaded and the
                    // host moves to tab 1.
                    if (hasSingleMission()) {//只剩一个活动的情况
                        loadMissionList();
                        ((GroupMissionActivity) getActivity()).selectTab(1);
                    }

                    ChatMessageSender chatMessageSender = new ChatMessageSender(appContext);
                    AttChatCourse course = tempAttachment.getAtt_chat_course();
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    // Type 27 opens the returned jurl in the web viewer and returns, so the
                    // message and live steps below are skipped.
                    if(course.getActiveType() == 27){
                        //打开跳转网页
                        String url = (String) result.getData();
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(url);
                        params.setUseClientTool(1);
                        params.setToolbarType(2);
                        Intent intent = new Intent(appContext, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                        return;
                    }
                    if (course.getActiveType() == 17) {
                        String livedata = (String) result.getData();
                        // For type 17 the returned JSON string replaces the course description as
                        // a HashMap.
                        course.setDescription(JsonParser.getInstance().fromJson(livedata, HashMap.class));
                    }else if(course.getActiveType() == 5 || course.getActiveType() == 31){
                        //直接赋值
                        course.setSubTitle(course.getSubTitle());

                    }else {
                        String jvalue = course.getSubTitle();
                        if(StringUtils3.isEmpty(jvalue)){
                            // The data is used only when the subtitle is empty. For example,
                            // an empty subtitle with startTime "10:00" becomes "10:00", while a
                            // subtitle that is already set is kept.
                            jvalue = String.valueOf(result.getData());
                        }
                        course.setSubTitle(jvalue);
                    }
                    try {
                        String ext = course.getExtraInfo();
                        JSONObject jsonObject = new JSONObject(ext);
                        // When extraInfo cannot be parsed the flag check is skipped; only flag 1
                        // adds tempAttachment to the attachments list.
                        int ifSendMessage = jsonObject.optInt("ifSendMessage");
                        if (ifSendMessage == 1){
                            tempAttachment.setAtt_chat_course(course);
                            attachments.add(tempAttachment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // A started type 17 activity is played the same way as a live click, except
                    // that the launchers get the JSON string returned by the server rather than
                    // the stored description.
                    if (course.getActiveType() == 17) {
                        if (ClientToolUtil.isAvailable()) {
                            if (ClientToolUtil.getMode() == 1) {
                                LiveParams params = course.getLiveParams(LiveParams.class);
                                if (params == null) {
                                    return;
                                }
                                if (params.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                    CustomerDialog customerDialog = new CustomerDialog(getContext());
                                    customerDialog.setTitleText("此直播正在观看").setConfirmButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    customerDialog.show();
                                } else {
                                    try {
                                        LivePlayerManager.getInstance().getFloatView().play(params, course.getSubTitle());
                                    } catch (LiveException e) {
                                        Logger.error("live_tag", Log.getStackTraceString(e));
                                    }
                                }
                            } else {
                                ClientToolUtil.openClientTool(appContext);
                            }
                        } else {
                            try {
                                JSONObject paramsObject = new JSONObject((String) result.getData());
                                LiveParams params = JsonParser.getInstance().fromJson(paramsObject.toString(), LiveParams.class);
                                if (params == null) return;
                                if (params.getIsYunShi() == 1) {
                                    app.valsazo.ui.LiveLauncher.openLivePlayer(appContext, params, course.getSubTitle());
                                } else {
                                    LiveLauncher.launchLive(appContext, (String) result.getData(), course.getSubTitle());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }                }
            } else {
                // Any status other than 1 toasts the server's "messages" text.
                ToastUtils2.showToastMessage(appContext, result.getMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Removes the deleted activity from the shown list after the server accepts the delete.
     */
    public class DeleteAttachmentCallback implements LoaderManager.LoaderCallbacks<Result> {

        public int groupPosition;
        public int childPosition;
        public Attachment attachment;

        public DeleteAttachmentCallback(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Built with the inherited activity field, where the other loaders use appContext.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new StatusMessageParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                // Only tabs 1 and 2 post a ChatRefreshEvent after a delete; tab 0 only updates the
                // list.
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new ChatRefreshEvent());
                }
                // The deleted activity is looked up by its aid, so a reload before the delete
                // result arrives does not change which row is removed.
                AttChatCourse deleted = attachment.getAtt_chat_course();
                for (MissionListData missionListData : missionDataList) {
                    List<Attachment> missionList = missionListData.getMissionList();
                    if (missionList == null) {
                        continue;
                    }
                    for (int index = 0; index < missionList.size(); index++) {
                        if (StringUtils3.isSame(deleted.getAid(), missionList.get(index).getAtt_chat_course().getAid())) {
                            missionList.remove(index);
                            // The break stops after the first matching aid in each plan, so one
                            // row at most is removed per plan; a failed delete changes nothing.
                            break;
                        }
                    }
                }
                // The adapter is notified before the empty text is rechecked, so removing the last
                // activity shows the empty view.
                adapter.notifyDataSetChanged();
                refreshEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
