/*
 * Lists a user's exams in a swipeable, paged list and routes a tap on a row to the exam page, a
 * message, or a server check of required task points. onActivityCreated builds the adapter and
 * starts loadHomeworkList; each load appends one block to homeworkList, and the footer's load-more
 * callback asks for the next block. Each request goes through CourseRepository and is observed
 * with this fragment as the lifecycle owner, and its VerifyCallback repeats the same request after
 * verification. The adapter's row actions cancel a reminder or delete a row, and a returning exam
 * page refreshes that exam's status.
 */
package app.chat.course.viewer;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.HomeworkInfo;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataListOld;
import com.fanzhou.widget.SwipeListView;

import app.chat.adapter.ToggleListener;
import app.base.popup.PopupManager;
import app.misavio.settings.ApiUrls;
import app.misavio.settings.ConfigItem;
import app.network.Resource2;
import app.base.BaseFragment;
import app.verify.VerifyCallback;
import api.response.CourseRepository;
import e.g.u.f2.location.WebViewerLauncher;
import app.library.kit.helper.SharedHelper;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the title-bar buttons and as the adapter's listener for the
 * reminder and delete actions on a row.
 */
public class HomeworkListFragment2 extends BaseFragment implements View.OnClickListener, ToggleListener,
        HomeworkListAdapter.OnHomeworkActionListener {

    public static int pageSizeUnused;
    /**
     * Sent as the type argument in every task URL built here, for both the list request and the
     * single-exam status request.
     */
    public static String examType = "exam";
    /**
     * Request code for the exam page started from a row; onActivityResult matches it to refresh
     * that exam's status.
     */
    public static int requestCodeExam = 222;

    /**
     * Rows asked for per request; it sets both the limit and the offset step, and a block shorter
     * than this ends paging.
     */
    public static final int pageSize = 20;
    /**
     * Static, so all instances share it; it holds the id, as a string, of the exam last opened
     * with finishstandard "0", and loadExamStatus matches rows against it.
     */
    public static String selectedExamId;
    public static SharedHelper sharedHelper = SharedHelper.getInstance();

    public View topBar;
    public Button searchButton;
    public ViewTopicListFooter footerView;
    public TextView loadingText;
    public View loadingContainer;
    public View viewLoading;
    public ViewGroup emptyTipView;

    public String userPuid;
    /**
     * Passed as the last URL argument on every request and never changed here, so it stays 1.
     */
    public int pageNumber = 1;
    /**
     * Block number of the latest list request; loadHomeworkList sets it before building the URL,
     * the observer tests it for 0, and loadExamStatus reuses whatever value it holds.
     */
    public int pageIndex;
    /**
     * Running total of rows received from the server, counted before keyword filtering; nothing
     * here resets it.
     */
    private int loadedRowCount;
    /**
     * Title filter read from the "kw" argument; null or empty keeps every row.
     */
    public String keyword;

    public SwipeListView listView;
    /**
     * Backing list shared with the adapter; rows are appended, filtered, removed or updated in
     * place, then the adapter is notified.
     */
    public List<HomeworkInfo> homeworkList;
    public HomeworkListAdapter adapter;
    public Handler handler = new Handler();

    public static HomeworkListFragment2 newInstance(Bundle bundle) {
        HomeworkListFragment2 fragment = new HomeworkListFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework, null);
        // initViews must run before onActivityCreated, which uses the listView, topBar and footer
        // that it sets up.
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any arguments bundle, even one without "kw", hides the top bar; the keyword may then
        // stay null and filtering is skipped.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("kw");
            topBar.setVisibility(View.GONE);
        }

        // A fresh list and adapter are built here, while loadedRowCount keeps its value, so the
        // first load's offset follows any rows received before.
        homeworkList = new ArrayList<>();
        adapter = new HomeworkListAdapter(getActivity(), homeworkList);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are checked in order: no task URL does nothing, a client-only exam shows a
                // message, then come the open time, a missing standard, standard "0" and finally
                // the server check.
                final HomeworkInfo info = (HomeworkInfo) parent.getItemAtPosition(position);
                if (TextUtils.isEmpty(info.getDotaskurl())) {

                } else if (info.getClientExam() == 1) {
                    ToastUtils2.showMessage(getActivity(), "该试卷只允许在电脑客户端考试");
                } else {
                    // The open time is compared with System.currentTimeMillis, so it is epoch
                    // milliseconds; a task opening one hour ahead shows the message with its
                    // formatted time.
                    if (System.currentTimeMillis() < info.getTaskopentime()) {
                        ToastUtils2.showMessage(getActivity(), "该考试未开始，\n将于" + DateUtils.getDateTimeStr(info.getTaskopentime()) + "开放");
                    } else if (info.getFinishstandard() == null) {
                        ToastUtils2.showMessage(getActivity(), "试卷找不到啦， \n休息一下再来吧");
                    } else if ("0".equals(info.getFinishstandard())) {
                        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setTitle(info.getTitle());
                        webViewerParams.setUseClientTool(2);
                        webViewerParams.setUrl(info.getDotaskurl());
                        intent.putExtra("webViewerParams", webViewerParams);
                        // Saved before the page starts because the result arrives later, in
                        // onActivityResult, without the row.
                        selectedExamId = "" + info.getId();
                        // Started on the host activity rather than on the fragment, with
                        // requestCodeExam.
                        getActivity().startActivityForResult(intent, requestCodeExam);
                    } else {
                        checkTaskPoint(info);
                    }
                }
            }
        });
        listView.setOpenLongClickMod(false);

        // userPuid must be set before the first load, since it goes into the list URL.
        userPuid = AccountManager.getInstance().getAccount().getPuid();
        loadHomeworkList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 222 with RESULT_OK reloads only the last opened exam's status; code 26744 with
        // RESULT_OK runs loadHomeworkList, which asks for the block after the rows already
        // received.
        if (requestCode == requestCodeExam && resultCode == getActivity().RESULT_OK) {
            loadExamStatus(selectedExamId);
        }
        if(requestCode==26744 && resultCode==getActivity().RESULT_OK){
            loadHomeworkList();
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnLeft acts, by finishing the host activity; btnRight is hidden in initViews and
        // does nothing here.
        switch (v.getId()) {
            case R.id.btnLeft:
                getActivity().finish();
                break;
            case R.id.btnRight:
                break;
            default:
                break;
        }
    }

    private void initViews(View view) {
        TextView textTitle = (TextView) view.findViewById(R.id.tvTitle);
        textTitle.setText(R.string.course_exam);

        topBar = view.findViewById(com.fanzhou.R.id.top);
        listView = (SwipeListView) view.findViewById(R.id.listView);
        emptyTipView = (ViewGroup) view.findViewById(R.id.vg_no_list_tip);

        // The footer is a list row counted by getCount, so the idle check below passes when the
        // footer itself is the last visible position.
        footerView = new ViewTopicListFooter(getActivity());
        listView.setRefreshEnabled(false);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // At the bottom, with the footer in state 0 and load-more enabled, the footer
                    // is switched to its loading look.
                    if (footerView.getState() == 0 && footerView.isLoadMoreEnabled()) {
                        footerView.showLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        footerView.setTopicListFooterListener(new ViewTopicListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads the next block; the offset comes from loadedRowCount, not from the rows
                // shown.
                loadHomeworkList();
            }
        });
        listView.setSwipeMode(SwipeListView.DEFAULT_SWIPE_MODE);

        viewLoading = view.findViewById(R.id.viewLoading);
        loadingContainer = view.findViewById(R.id.loadingView);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);

        Button btnLeft = (Button) view.findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);

        Button btnRight = (Button) view.findViewById(R.id.btnRight);
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        btnRight.setBackgroundResource(com.fanzhou.R.drawable.icon_group_add);

        // The search button gets a handler and an icon but ends hidden, as btnRight does, because
        // the GONE calls below come last.
        searchButton = (Button) view.findViewById(R.id.btnRight2);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(com.fanzhou.R.drawable.ic_topic_search);

        searchButton.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }


    private void loadHomeworkList() {
        pageIndex = 0;
        if (null != homeworkList) {
            // Page index comes from the number of rows received from the server, so each load
            // fetches the next block of pageSize rows. With 40 rows received, pageIndex is 2 and
            // the offset is 40. Rows dropped by the keyword filter or deleted locally still count.
            pageIndex = loadedRowCount / pageSize;
        }
        // Format arguments in order: 0 in the slot where loadExamStatus puts an exam id, the
        // user's puid, examType, block size, row offset and pageNumber.
        final String url = String.format(ApiUrls.taskMsgUrl(), 0, userPuid, examType, pageSize, pageIndex * pageSize, pageNumber);
        CourseRepository.getInstance().loadHomeworkList(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                // After verification the whole load runs again and recomputes pageIndex.
                loadHomeworkList();
            }
        }).observe(this, new Observer<Resource2<TDataListOld<HomeworkInfo>>>() {

            @Override
            public void onChanged(@Nullable Resource2<TDataListOld<HomeworkInfo>> resource) {
                if (resource.isLoading()) {
                    // The full-screen loading view is shown only for the first block; later blocks
                    // rely on the footer.
                    if (pageIndex == 0) {
                        viewLoading.setVisibility(View.VISIBLE);
                        loadingText.setText(getString(R.string.something_xuexitong_loaddingandwait));
                    }
                } else {
                    viewLoading.setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        onHomeworkListLoaded(resource.data);
                    } else if (resource.isError()) {
                        // On error the footer is reset so another load can be tried, and the
                        // error's message is shown.
                        footerView.reset();
                        ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
                    }
                }
            }
        });
    }

    private void loadExamStatus(final String examId) {
        // Same URL pattern as the list, with the exam id in the first slot; pageIndex keeps the
        // value from the last list load.
        String url = String.format(ApiUrls.taskMsgUrl(), examId, userPuid, examType, pageSize, pageIndex * pageSize, pageNumber);
        CourseRepository.getInstance().loadUnfinishedCount(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadExamStatus(examId);
            }
        }).observe(this, new Observer<Resource2<Result<Integer>>>() {

            @Override
            public void onChanged(@Nullable Resource2<Result<Integer>> resource) {
                if (resource.isLoading()) {
                    return;
                }

                if (resource.isSuccess()) {
                    Result<Integer> result = resource.data;
                    if (result != null && result.getData() != null) {
                        // Ids are compared as strings, matching how selectedExamId was built; only
                        // the first matching row takes the returned integer as its status.
                        for (HomeworkInfo homework : homeworkList) {
                            if (("" + homework.getId()).equals(examId)) {
                                homework.setStatus(result.getData());
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void checkTaskPoint(final HomeworkInfo info) {
        // Asks the server whether this row's task reference, course and class meet the finish
        // standard.
        String url = String.format(ApiUrls.isPassFinishStandardUrl(), info.getTaskrefid(), "" + info.getCourseId(), "" + info.getClassid());
        CourseRepository.getInstance().loadVerification(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                checkTaskPoint(info);
            }
        }).observe(this, new Observer<Resource2<ConfigItem>>() {

            @Override
            public void onChanged(@Nullable Resource2<ConfigItem> resource) {
                if (resource.isLoading()) {
                    // The overlay covers the request; once it ends, success or not, the data goes
                    // to onTaskPointChecked, which handles null.
                    loadingContainer.setVisibility(View.VISIBLE);
                } else {
                    loadingContainer.setVisibility(View.GONE);
                    onTaskPointChecked(info, resource.data);
                }
            }
        });
    }

    private void cancelReminder(final HomeworkInfo info) {
        // Any swiped-open row is closed before the request starts.
        listView.closeOpenedItems();
        // The puid is read from the account at call time rather than from userPuid.
        String puid = AccountManager.getInstance().getAccount().getPuid();

        String url = String.format(ApiUrls.updateOneMsgStatusUrl(), puid, "" + info.getId());
        CourseRepository.getInstance().loadStatus(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                cancelReminder(info);
            }
        }).observe(this, new Observer<Resource2<Result>>() {

            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    return;
                }

                Result result = resource.data;
                // Only status 1 counts as success: the row's status becomes 2 in memory and the
                // list redraws; anything else, null data included, shows a failure message.
                if (result != null && result.getStatus() == 1) {
                    info.setStatus(2);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.showMessage(getActivity(), "取消提醒失败！");
                }
            }
        });
    }

    private void deleteHomework(final HomeworkInfo info) {
        listView.closeOpenedItems();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        String url = String.format(ApiUrls.deleteOneMsgUrl(), puid, "" + info.getId());
        CourseRepository.getInstance().loadStatusCheck(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                deleteHomework(info);
            }
        }).observe(this, new Observer<Resource2<Result>>() {

            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    return;
                }

                Result result = resource.data;
                // Only status 1 counts as success; a failure or null result leaves the row in
                // place and shows a message.
                if (result != null && result.getStatus() == 1) {
                    // The row is removed by object identity. The page offset used by the next
                    // loadHomeworkList call is not affected.
                    homeworkList.remove(info);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.showMessage(getActivity(), "删除失败！");
                }
            }
        });
    }

    private void onHomeworkListLoaded(TDataListOld<HomeworkInfo> result) {
        // The footer is reset first so it leaves its loading look whatever the outcome.
        footerView.reset();
        if (result.isResult()) {
            List<HomeworkInfo> data = result.getData();
            if (data != null) {
                homeworkList.addAll(data);
                // Counted before filtering, so the next offset follows the rows the server sent.
                loadedRowCount += data.size();
                if (!TextUtils.isEmpty(keyword)) {
                    // Walks from the end so removing index i never shifts a row not yet checked;
                    // the whole list is filtered each time, a null title is dropped, and contains
                    // is case-sensitive.
                    for (int i = homeworkList.size() - 1; i >= 0; i--) {
                        String title = homeworkList.get(i).getTitle();
                        if (title == null || !title.contains(keyword)) {
                            homeworkList.remove(i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

                // A short block means no more rows: 13 rows passes false first, while 20 rows
                // passes true so the footer keeps offering more.
                if (data.size() < pageSize) {
                    footerView.updateState(false, false);
                } else {
                    footerView.updateState(true, false);
                }

                // Checked after filtering, so a block whose rows all miss the keyword can show the
                // empty tip while more blocks remain.
                if (homeworkList.isEmpty()) {
                    setLoading(true);
                }
            }
        } else {
            // A false result flag shows a failure message; the footer was already reset above.
            ToastUtils2.showMessage(getActivity(), "获取考试列表失败！");
        }
    }

    private void onTaskPointChecked(HomeworkInfo info, ConfigItem configItem) {
        // Null shows a failure message; disabled shows the item's key; enabled and selected opens
        // the exam page; enabled but not selected shows the task-point tip.
        if (configItem != null) {
            if (configItem.isEnabled) {
                if (configItem.isSelected) {
                    WebViewerLauncher.openWebViewer(
                            getActivity(), info.getTitle(), info.getDotaskurl());
                } else {
                    // The standard is joined with a percent sign and placed at %s, so standard
                    // "80" appears as "80%".
                    String msg = String.format("须完成任务点%s方可参加该考试，请继续学习完成规定任务点再来吧！",
                            info.getFinishstandard() + "%");
                    View pwv = LayoutInflater.from(getActivity()).inflate(R.layout.
                            pw_exam_tip, null);
                    // A full-screen, focusable popup shown centred over the list and registered
                    // with PopupManager; its button only dismisses it.
                    final PopupWindow pw = new PopupWindow(pwv, ViewGroup.LayoutParams.
                            MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    pw.setAnimationStyle(R.style.popup_window);
                    pw.showAtLocation(listView, Gravity.CENTER, 0, 0);
                    PopupManager.getInstance().addPopup(pw);
                    TextView tv_exam_tip = (TextView) pwv.findViewById(R.id.exam_tip);
                    tv_exam_tip.setText(msg);
                    Button bt_exam_not_now = (Button) pwv.findViewById(R.id.exam_know);
                    bt_exam_not_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw.dismiss();
                        }
                    });
                }
            } else {
                ToastUtils2.showMessage(getActivity(), configItem.key);
            }
        } else {
            ToastUtils2.showMessage(getActivity(), "获取信息失败...");
        }
    }


    @Override
    public void onRemoveClicked(final HomeworkInfo info) {
        // The adapter's remove action cancels the row's reminder; the row itself stays in the
        // list.
        cancelReminder(info);
    }

    @Override
    public void onDeleteClicked(final HomeworkInfo info) {
        deleteHomework(info);
    }

}
