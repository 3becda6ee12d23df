/*
 * Shows a paged, pull-to-refresh list of the signed-in user's missions for one status type,
 * fetched page by page from the mobile learning service into a list shared with MissionAdapter.
 * onCreateView builds the views, then the arguments pick the type and start the first load, then
 * the refresh, load-more, reload and item-tap listeners are attached. Tapping a mission marks it
 * read through MarkReadLoader and routes by its active type to a topic, a live stream, an
 * extra-info handler or a web page. Live taps go through a LoaderManager DataLoader:
 * onCompleteInBackground parses its raw body and LiveLoaderCallbacks acts on the result. The
 * pageIndex and pageCount fields tie the load-more footer to the server's total count for the
 * current type.
 */
package app.chat.adapter;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.HttpUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.misavio.common.model.MoocLiveParams;
import com.elnoren.misavio.common.model.OpenClassInfo;
import com.elnoren.misavio.common.model.StudentMission;
import com.elnoren.misavio.common.model.StudentMissionData;
import com.elnoren.misavio.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.PullToRefreshListView;

import app.base.BaseFragment;
import e.g.u.chat.api.ChatApi;
import json.JsonParser;
import app.course.data.WebLauncher;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.live.player.ClientToolUtil;
import app.live.player.LivePlayerManager;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonHelper;
import app.network.ApiClients;
import app.network.Resource2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on onAttach running before onCreateView, because initView reads resources through
 * activity2. A host may register a MissionStatusListener to receive each successful status-1
 * response.
 */
public class MissionListFragment extends BaseFragment
        implements View.OnClickListener, DataLoader.OnCompleteListener {
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLEBAR_HEIGHT = "titlebarHeight";

    public static final int TYPE_UNDERWAY = 1;
    public static final int TYPE_FINISHED = 2;

    public static final int PAGE_SIZE = 20;

    public static final int TYPE_DEFAULT = 1;

    /**
     * Read from the arguments, sent with each request, and used by updatePageCount to choose
     * between the underway and finished totals.
     */
    public int type = TYPE_UNDERWAY;

    public PullToRefreshListView listView;
    public View reloadView;
    public View loadingView;
    public ViewTopicListFooter footer;

    public MissionAdapter adapter;

    public Activity activity2;

    /**
     * The same list instance is handed to MissionAdapter, so it is changed in place and the
     * adapter is then told to redraw. Assigning a new list would leave the adapter showing the old
     * one.
     */
    public List<MissionStatusBean.MissionItem> missionList = new ArrayList<>();

    /**
     * pageIndex is the 1-based page last requested. pageCount is the page total derived from the
     * server count, and it keeps its previous value when that count is 0.
     */
    public int pageIndex = 1;
    public int pageCount = 0;

    public int titlebarHeight;

    public int loaderId;

    public WebLauncher actionHelper;

    public MissionStatusListener listener;

    private void initData() {
        Bundle arg = getArguments();
        // With no arguments the method returns before creating the adapter or starting a load, so
        // the list stays empty.
        if (arg == null) {
            return;
        }
        type = arg.getInt(KEY_TYPE, TYPE_UNDERWAY);
        titlebarHeight = arg.getInt(KEY_TITLEBAR_HEIGHT);

        adapter = new MissionAdapter(getActivity(), missionList);
        listView.setAdapter(adapter);

        actionHelper = WebLauncher.getInstance();

        // The first load clears the list and fetches page 1, because pageIndex starts at 1.
        loadMissions(true);
    }

    private void setListeners() {
        reloadView.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1 with clearing, so rows from later pages do not
                // linger.
                pageIndex = 1;
                loadMissions(true);
            }
        });

        footer.setTopicListFooterListener(new ViewTopicListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for another page only while one remains. With pageCount 3 and pageIndex 2
                // it loads page 3; at pageIndex 3 it does nothing.
                if (pageCount > pageIndex) {
                    pageIndex++;
                    loadMissions(false);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolled to the last row: let the footer load the next page
                if (scrollState == SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (footer.getState() == 0 && footer.isLoadMoreEnabled()) {
                        footer.showLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Positions include the pull-to-refresh header views, so they are shifted to an
                // index in missionList. Taps on headers or the footer fall outside that range and
                // are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= missionList.size()) {
                    return;
                }
                MissionStatusBean.MissionItem item = missionList.get(index);
                if (item == null) {
                    return;
                }

                // Read state is updated before routing, so a tap whose open step fails still marks
                // the mission read.
                markRead(position, item);
                if (item.getActiveType() == 5) {
                    openGroupTopic(item);
                } else if (item.getActiveType() == 17) {
                    openLive(item);
                } else if (item.getActiveType() == 34) {
                    openExtraInfo(item);
                } else {
                    openUrl(item);
                }
            }
        });
    }

    private void initView(View root) {
        loadingView = findView(R.id.viewLoading2);
        reloadView = root.findViewById(R.id.viewReload);
        listView = (PullToRefreshListView) root.findViewById(R.id.listView);
        // The refresh header is set up before showRefreshing marks the first load as in progress.
        // loadMissions ends that state with onRefreshComplete.
        listView.initRefreshView();
        listView.showRefreshing();
        footer = new ViewTopicListFooter(getActivity());
        footer.updateState(true, false);
        footer.setPublishHint(activity2.getResources().getString(R.string.list_end));
        listView.addFooterView(footer);
    }

    public void refreshList() {
        listView.showRefreshing();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity2 = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_mission_list, null);
        // Order matters: initData needs listView from initView to attach the adapter, and the
        // listeners are set last, on views that already exist.
        initView(root);
        initData();
        setListeners();
        return root;
    }

    private void openUrl(MissionStatusBean.MissionItem item) {
        String url = item.getUrl();
        actionHelper.openWebPage(activity2, "", 2, url);
    }

    private void openGroupTopic(MissionStatusBean.MissionItem item) {
        // The item's extra info is parsed as a JSON object, and groupId and topicId are read as
        // strings. A missing or non-numeric topicId makes Integer.valueOf throw; the exception is
        // caught and logged, and nothing opens.
        try {
            String extrInfo = item.getExtraInfo();
            JSONObject jsonObject = new JSONObject(extrInfo);
            String clazzId = jsonObject.optString("groupId");
            String topicId = jsonObject.optString("topicId");
            actionHelper.openTopic(activity2, "", clazzId, Integer.valueOf(topicId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openChat(MissionStatusBean.MissionItem item) {
        String extrInfo = item.getExtraInfo();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extrInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String chatId = jsonObject.optString("chatId");

        getLoaderManager().destroyLoader(loaderId);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", String.format(ApiUrls.isupCourseUrl(), "", chatId));
        getLoaderManager().initLoader(loaderId, bundle, new OpenClassLoaderCallbacks(item));
    }

    private void openExtraInfo(MissionStatusBean.MissionItem item) {
        String extrInfo = item.getExtraInfo();
        // Empty extra info is not passed on, so the tap does nothing beyond marking the mission
        // read.
        if (!StringUtils3.isEmpty(extrInfo)) {
            actionHelper.handleExtraInfo(activity2, extrInfo);
        }
    }

    /**
     * Requests page pageIndex, of PAGE_SIZE missions, for the current type and account, observed
     * with this fragment as lifecycle owner. With clear set, the list is emptied only after a
     * status-1 response arrives, so a failed refresh keeps the old rows.
     */
    private void loadMissions(final boolean clear) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();

        ApiClients.createRequest(ServerUrls.mobileLearnUrl)
                .create(ChatApi.class)
                .listActiveMissions(puid, type + "", pageIndex + "", PAGE_SIZE + "")
                .observe(this, new Observer<Resource2<MissionStatusBean>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<MissionStatusBean> beanResource) {
                        if (beanResource.isSuccess()) {
                            // Returns before touching any view when the host is finishing.
                            if (isFinishing()) {
                                return;
                            }
                            // Both the success and error branches reset the footer and end a pull
                            // refresh, so neither spinner stays on after a response.
                            footer.reset();
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            MissionStatusBean missionStatusBean = beanResource.data;
                            // A body whose status is not 1 is handled like a network error: the
                            // reload view appears and missionList is left as it was.
                            if (missionStatusBean != null && missionStatusBean.getStatus() == 1) {
                                reloadView.setVisibility(View.GONE);
                                // Updated before the footer decision below, which compares
                                // pageCount with pageIndex.
                                updatePageCount(missionStatusBean);
                                if (clear) {
                                    missionList.clear();
                                }
                                if (missionStatusBean.getData() != null && !missionStatusBean.getData().isEmpty()) {
                                    missionList.addAll(missionStatusBean.getData());
                                }

                                if (listener != null) {
                                    listener.onMissionStatus(missionStatusBean);
                                }

                                boolean isRestricted = checkRestricted();
                                // Pages still remaining keep load-more on, and an empty list turns
                                // both flags off. Otherwise the footer is set with the second flag
                                // on. For example, a count of 45 gives 3 pages, so pages 1 and 2
                                // keep load-more and page 3 takes the last branch.
                                if (pageCount > pageIndex) {
                                    footer.updateState(true, false);
                                } else if (missionList == null || missionList.size() == 0) {
                                    footer.updateState(false, false);
                                } else {
                                    if (isRestricted) {
                                        footer.updateState(false, false);
                                    } else {
                                        footer.updateState(false, true);
                                    }
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                reloadView.setVisibility(View.VISIBLE);
                                ToastUtils2.showText(activity2, "访问网络出错");
                            }
                        } else if (beanResource.isError()) {
                            // A failed request does not roll pageIndex back, so the reload view's
                            // click retries that same page.
                            footer.reset();
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            reloadView.setVisibility(View.VISIBLE);
                            ToastUtils2.showText(activity2, "访问网络出错");
                        }
                    }
                });

    }

    private boolean checkRestricted() {
        boolean isRestricted = false;

        return isRestricted;
    }

    /**
     * Rounds the type's total up to whole pages: 45 gives 45 / 20 = 2 with a remainder, so 3
     * pages, while 40 gives exactly 2. A count of 0 leaves pageCount unchanged.
     */
    private void updatePageCount(MissionStatusBean missionStatusBean) {
        int count = 0;
        if (type == TYPE_UNDERWAY) {
            count = missionStatusBean.getUnderWayCount();
        } else {
            count = missionStatusBean.getFinishCount();
        }
        if (count != 0) {
            if (count % PAGE_SIZE == 0) {
                pageCount = count / PAGE_SIZE;
            } else {
                pageCount = count / PAGE_SIZE + 1;
            }
        }
    }

    /**
     * The Bundle is expected to carry KEY_TYPE and KEY_TITLEBAR_HEIGHT. If no Bundle is set,
     * initData does nothing.
     */
    public static MissionListFragment newInstance(Bundle args) {
        MissionListFragment fragment = new MissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The reload view retries at the current pageIndex, clearing the list only for the first page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewReload:
                loadMissions(pageIndex == 1);
                break;
            default:
                break;
        }
    }

    /**
     * Only items with isLook 0 send the update. The local flag is set to 1 at once, so later taps
     * do not resend, and only that row is redrawn, using the header-adjusted index. The flag is
     * set whatever the request's outcome.
     */
    private void markRead(int listPos, MissionStatusBean.MissionItem missionItem) {
        if (missionItem.getIsLook() == 0) {
            new MarkReadLoader(activity2).execute(new String[]{missionItem.getId() + ""});
            missionItem.setIsLook(1);
            adapter.refreshItem(listPos - listView.getHeaderViewsCount(), listView);
        }
    }

    /**
     * The item's description map is turned into JSON and back into MoocLiveParams to build the
     * status URL from the stream name and vdoid. The loader with id TYPE_DEFAULT is destroyed
     * first, because initLoader reuses an existing loader with the same id and ignores the new
     * bundle. That same id is how onCompleteInBackground knows to parse a LiveStatus.
     */
    private void openLive(MissionStatusBean.MissionItem missionItem) {
        getLoaderManager().destroyLoader(TYPE_DEFAULT);
        Bundle bundle = new Bundle();
        String descriptionJson = JsonHelper.getParser().toJson(missionItem.getDescription());
        MoocLiveParams params = JsonHelper.getParser().fromJson(descriptionJson, MoocLiveParams.class);
        bundle.putString("apiUrl",
                ApiUrls.liveStatusUrl(params.getStreamName(), params.getVdoid()));
        getLoaderManager().initLoader(TYPE_DEFAULT, bundle, new LiveLoaderCallbacks(missionItem));
    }

    /**
     * Runs on the loader's background thread for every DataLoader created here. The live status
     * loader's body maps whole to its LiveStatus. Any other body has activeList parsed into
     * missions and the optional groupList into groups, then stored grouped.
     * The status is written only when the body is non-blank and parses. Any parse exception leaves
     * the result as it was.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, com.fanzhou.loader.Result result) {
        String content = result.getRawData();
        if (!StringUtils3.isBlank(content)) {
            try {
                if (id == TYPE_DEFAULT) {
                    result.setData(JsonHelper.getParser().fromJson(content, LiveStatus.class));
                    // Status is set to 1 without reading any field of the body, so any body Gson
                    // maps reaches LiveLoaderCallbacks as a success.
                    result.setStatus(1);
                    return;
                }
                JSONObject object = new JSONObject(content);
                int status = object.optInt("status");
                if (status == 1) {
                    JSONArray studentMissionArray = object.optJSONArray("activeList");
                    JSONArray studentMissionGroupArray = object.optJSONArray("groupList");
                    com.google.gson.Gson jsonParser = JsonHelper.getParser();
                    List<StudentMission> studentMissions = new ArrayList<>();
                    List<StudentMissionGroup> studentMissionGroups = new ArrayList<>();
                    // A body without activeList throws here, and the catch below absorbs it before
                    // any status is written.
                    for (int i = 0; i < studentMissionArray.length(); i++) {
                        String group = studentMissionArray.optJSONObject(i).toString();
                        StudentMission bean = jsonParser.fromJson(group, StudentMission.class);
                        studentMissions.add(bean);
                    }

                    if (studentMissionGroupArray != null) {
                        for (int i = 0; i < studentMissionGroupArray.length(); i++) {
                            JSONObject jsonObject = studentMissionGroupArray.optJSONObject(i);
                            studentMissionGroups.add(JsonHelper.getParser().fromJson(jsonObject.toString(), StudentMissionGroup.class));
                        }
                    }

                    List<StudentMissionData> missionDatas = groupMissions(studentMissions, studentMissionGroups);
                    result.setStatus(status);
                    result.setData(missionDatas);
                } else {
                    // Any other status is stored without data, so callbacks that check for 1 do
                    // nothing with it.
                    result.setStatus(status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the read flag for one mission id, passed as the first parameter, together with the
     * account's puid. loadSuccess ignores the reply.
     */
    public class MarkReadLoader extends HttpAsyncLoader<String, Void, String> {
        public MarkReadLoader(Context context) {
            super(context);
        }

        @Override
        public void loadSuccess(String json) {
        }

        @Override
        public String doInBackground(String... params) {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String url = String.format(ApiUrls.updateIsLookUrl(), params[0], puid);
            String json = null;
            try {
                json = HttpUtils.httpGet(url, null);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Holds the tapped mission so that, once its live status arrives, the mission's description
     * can be turned into launch parameters.
     */
    public class LiveLoaderCallbacks implements LoaderManager.LoaderCallbacks<com.fanzhou.loader.Result> {
        public MissionStatusBean.MissionItem item;

        public LiveLoaderCallbacks(MissionStatusBean.MissionItem item) {
            this.item = item;
        }

        @Override
        public Loader<com.fanzhou.loader.Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity2, args);
            loader.setOnCompleteListener(MissionListFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<com.fanzhou.loader.Result> loader, com.fanzhou.loader.Result result) {
            // The loader is destroyed at once, so the next live tap starts a fresh request instead
            // of receiving this result again.
            getLoaderManager().destroyLoader(loader.getId());
            // A result whose status is not 1 produces no response to the tap.
            if (result.getStatus() == 1) {
                LiveStatus liveStatus = (LiveStatus) result.getData();
                HashMap description = item.getDescription();
                String descriptionJson = JsonHelper.getParser().toJson(description);
                // A live status of 4 takes this branch. If ifreview is 1, a dialog that only
                // dismisses is shown. Otherwise, a running live session shows its tip; with no
                // session, startLive is called with status 4.
                if (liveStatus.getLivestatus() == 4) {
                    if (liveStatus.getIfreview() == 1) {
                        CustomerDialog dlg = new CustomerDialog(activity2);
                        dlg.setTitleText("此直播不支持回看")
                                .setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dlg.show();
                    } else {
                        if (ClientToolUtil.isLiveRunning()) {
                            ClientToolUtil.showLiveTip(activity2);
                        } else {
                            actionHelper.startLive(getActivity(), descriptionJson, 4, item.getNameTwo());
                        }
                    }
                } else {
                    // For any other status with a session running, mode 1 either shows a dialog
                    // when these params equal the float view's or plays them in the float view;
                    // any other mode only shows the tip. With no session running, the live page
                    // starts with the received status.
                    if (ClientToolUtil.isLiveRunning()) {
                        if (ClientToolUtil.getLiveMode() == 1) {
                            if (TextUtils.isEmpty(descriptionJson)) {
                                return;
                            }
                            final LiveParams params = JsonHelper.getParser().fromJson(descriptionJson, LiveParams.class);
                            if (params.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                CustomerDialog dlg = new CustomerDialog(getContext());
                                dlg.setTitleText("此直播正在观看")
                                        .setConfirmButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dlg.show();
                            } else {
                                try {
                                    LivePlayerManager.getInstance().getFloatView().play(params, item.getNameTwo());
                                } catch (LiveException e) {
                                    // A play failure is only logged, under live_tag.
                                    Logger.error("live_tag", Log.getStackTraceString(e));
                                }
                            }
                        } else {
                            ClientToolUtil.showLiveTip(getContext());
                        }
                    } else {
                        actionHelper.startLive(
                                getActivity(), descriptionJson, liveStatus.getLivestatus(), item.getNameTwo());
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<com.fanzhou.loader.Result> loader) {

        }
    }

    /**
     * Uses this fragment as the DataLoader's completion listener and destroys its loader when
     * finished, as LiveLoaderCallbacks does.
     */
    public class OpenClassLoaderCallbacks implements LoaderManager.LoaderCallbacks<com.fanzhou.loader.Result> {
        public MissionStatusBean.MissionItem item;

        public OpenClassLoaderCallbacks(MissionStatusBean.MissionItem item) {
            this.item = item;
        }

        @Override
        public Loader<com.fanzhou.loader.Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity2, args);
            loader.setOnCompleteListener(MissionListFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<com.fanzhou.loader.Result> loader, com.fanzhou.loader.Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                OpenClassInfo openClassInfo = (OpenClassInfo) result.getData();
                // Without open class info, fall back to the mission's web page
                if (openClassInfo == null) {
                    actionHelper.openWebPage((Context) activity2, "", 2, item.getUrl());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<com.fanzhou.loader.Result> loader) {

        }
    }

    /**
     * Builds one entry per group, holding the missions whose groupId equals the group's id, in
     * list order. For groups 1 and 2 and missions with groupIds 1, 1 and 3, group 1 gets two
     * missions, group 2 an empty list, and the third mission is left out. With no missions the
     * result is empty even when groups exist.
     */
    private List<StudentMissionData> groupMissions(List<StudentMission> missions, List<StudentMissionGroup> groups) {
        List<StudentMissionData> studentMissionDatas = new ArrayList<>();
        if (missions != null && missions.size() > 0) {
            StudentMissionData item;
            List<StudentMission> temp;
            for (StudentMissionGroup group : groups) {
                item = new StudentMissionData();
                item.setGroup(group);
                temp = new ArrayList<>();
                for (StudentMission mission : missions) {
                    if (group.getId() == mission.getGroupId()) {
                        temp.add(mission);
                    }
                }
                item.setChildList(temp);
                studentMissionDatas.add(item);
            }
        }
        return studentMissionDatas;
    }

    /**
     * Receives only successful status-1 responses. A null listener is skipped.
     */
    public void setListener(MissionStatusListener listener) {
        this.listener = listener;
    }

    public interface MissionStatusListener {
        void onMissionStatus(MissionStatusBean missionStatusBean);
    }
}
