/*
 * Shows one class's chapter tree as a flat, collapsible list with a progress header and footer,
 * opens chapters, and runs a captcha check for chapters that need one. The class arrives through a
 * sticky CourseClazzHolder event; onCreateView copies it into knowledges, which the adapter is
 * built over, and every later change to that list is followed by notifyDataSetChanged. Collapsing
 * cuts a node's following rows out of knowledges into expandedChildren, and expanding splices them
 * back in. After the first resume, each onResume reloads the class through the activity-scoped
 * StudentCourseViewModel and copies only status fields onto the rows already shown.
 */
package app.attachment.select;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.DateUtils;
import com.elnoren.misavio.aphone.ui.CourseKnowledgeFooter;
import com.elnoren.misavio.aphone.ui.CourseKnowledgeHeader;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.aphone.ui.course.CourseKnowledgeAdapter;
import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.misavio.aphone.ui.course.StudentCurriculumCourseActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.misavio.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.http2.StringUtils2;
import app.widget.ToastUtils2;
import app.lifecycle.CustomDialog;
import app.network.ApiClients;
import app.util2.CommonUtils2;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import e.g.u.course.holder.CourseClazzHolder;
import course.api.CourseApi;
import app.verify.VerifyCallback;
import app.base.BaseFragment;
import app.base.popup.PopupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseKnowledgeFragment extends BaseFragment {

    /**
     * Value of the "from" argument that makes openKnowledgeById open the requested chapter without
     * checking its lock or show status.
     */
    public static final int FROM_CHAPTER_LIST = 2;

    /**
     * Request code for a chapter detail started by openKnowledgeById; any result for it finishes
     * the host activity in onActivityResult.
     */
    public static final int REQUEST_CODE_CHAPTER_DETAIL = 0x9630;

    public Clazz clazz;
    public int from;
    /**
     * Chapter id from the arguments; when it is not empty, refreshChapters opens this chapter as
     * soon as the list is built.
     */
    public String knowledgeId;

    /**
     * Flat list of visible rows in display order, with depth given by each item's layer; collapsed
     * rows are held in expandedChildren instead.
     */
    public List<Knowledge> knowledges = new ArrayList<>();

    public CourseKnowledgeHeader header;

    public CourseKnowledgeFooter footer;

    public SwipeRecyclerView recyclerView;

    public TextView emptyView;

    public LinearLayoutManager layoutManager;

    public View loadingView;

    public CourseKnowledgeAdapter adapter;

    public Handler handler = new Handler();

    /**
     * Set in onCreateView so the first onResume does not reload the class that was just read from
     * the holder; later resumes do reload.
     */
    public boolean skipLoad = false;

    /**
     * Read from the "whetherStudentInClazz" argument and passed unchanged to loadClazzByMode.
     */
    public int studentInClazz = 0;

    /**
     * From the "showDivider" argument, default true; it is passed to the adapter's setEditMode.
     */
    public boolean showDivider = true;

    /**
     * Taken from the activity's ViewModelProvider, so it is shared with the host activity rather
     * than owned by this fragment.
     */
    public StudentCourseViewModel viewModel;

    public PopupWindow verifyPopup;
    public TextView verifyTip;
    public EditText verifyInput;
    public ImageView captchaImage;
    public TextView imageTip;

    /**
     * Captcha image endpoint; loadCaptchaImage fetches it as raw bytes through the same
     * fetchResponseBody call used for code submission.
     */
    public String imgCodeUrl = ServerUrls.BASE_URL + "img/code";
    /**
     * Filled by onDataRecieve; it must be set before onCreateView reads it, or clazz stays null
     * and the list is left empty.
     */
    public CourseClazzHolder clazzHolder;

    /**
     * Called when a row asks for a check; each call builds a new full-screen popup and replaces
     * the verifyPopup, verifyInput, verifyTip, captchaImage and imageTip fields that
     * submitVerifyCode and loadCaptchaImage later use.
     */
    public CourseKnowledgeAdapter.KnowledgeStatusListener verifyListener = new CourseKnowledgeAdapter.KnowledgeStatusListener() {
        @Override
        public void onCheckClick(final Knowledge knowledge) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_chapter_check, null);
            // Full-screen and focusable so the code field can take the keyboard;
            // SOFT_INPUT_ADJUST_RESIZE below lets the layout shrink above it.
            verifyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            verifyPopup.setAnimationStyle(R.style.popup_window);
            verifyPopup.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
            // 设置点击窗口外边窗口消失
            verifyPopup.setFocusable(true);
            verifyPopup.setOutsideTouchable(true);
            verifyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            verifyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Tapping this area hides the keyboard before dismissing, so the keyboard does not
            // stay up after the popup is gone.
            final LinearLayout con = view.findViewById(R.id.dismissVerify);
            verifyInput = view.findViewById(R.id.verify_code);
            imageTip = view.findViewById(R.id.tv_tip);
            imageTip.setVisibility(View.GONE);
            verifyTip = view.findViewById(R.id.verify_tip);
            verifyTip.setVisibility(View.GONE);
            TextView refresh = view.findViewById(R.id.tv_refresh);
            captchaImage = view.findViewById(R.id.iv_verify);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCaptchaImage(imgCodeUrl);
                }
            });
            Button bt = view.findViewById(R.id.check);
            con.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(verifyInput);
                    verifyPopup.dismiss();
                }
            });
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String verifyStr = verifyInput.getText().toString();
                    if (StringUtils2.isBlank(verifyStr)) {//验证码不能为空
                        verifyTip.setVisibility(View.VISIBLE);
                        verifyTip.setText("请输入验证码");
                    } else {
                        // The knowledge id comes from the row that opened this popup, so the code
                        // is checked for that chapter only.
                        submitVerifyCode(verifyStr, knowledge.id);
                    }

                }
            });
            // A fresh captcha is requested each time the popup opens, which also clears any
            // earlier input.
            loadCaptchaImage(imgCodeUrl);
            verifyPopup.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
            // The popup is registered with PopupManager so it can be tracked together with other
            // popups and dialogs.
            PopupManager.getInstance().addPopupWindow(verifyPopup);
        }
    };

    /**
     * Node clicks fold or unfold the tree in place; chapter clicks refresh the rows and then try
     * to open the chapter.
     */
    public CourseKnowledgeAdapter.ChapterActionListener expandListener = new CourseKnowledgeAdapter.ChapterActionListener() {
        @Override
        public void onNodeClick(int index, Knowledge knowledge) {
            toggleKnowledge(index, knowledge);
        }

        @Override
        public void onChapterClick(int index, Knowledge knowledge) {
            adapter.notifyDataSetChanged();
            openKnowledge(knowledge);
        }
    };

    /**
     * Maps a collapsed node's id to the rows removed below it, in their original order, so
     * expandKnowledge can put them back at the same place.
     */
    public Map<String, List<Knowledge>> expandedChildren = new HashMap<>();

    /**
     * Returns the list index of the first row whose show status is JOB_NOT_OVER and that still has
     * unfinished jobs, or -1 when there is none or the list is empty.
     */
    private int findUnfinishedJobIndex() {
        for (int i = 0; i < knowledges.size(); i++) {
            Knowledge knowledge = knowledges.get(i);
            if (knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER && knowledge.jobUnfinishedCount > 0) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToUnfinished() {
        int index = findUnfinishedJobIndex();
        // Only indexes past 2 scroll; for -1 or rows near the top, nothing moves.
        if (index > 2) {
            // Adds 1 for the header view added in initView; for example, data index 5 is adapter
            // position 6.
            layoutManager.scrollToPositionWithOffset(index + 1, 0);
            layoutManager.setStackFromEnd(true);
        }
    }

    /**
     * Wires up the list: views, layout manager, header and footer, the scroll listener, then the
     * rows and adapter. clazz must already be set for rows to appear.
     */
    private void initView(View view) {

        recyclerView = view.findViewById(R.id.rv_knowledge);
        loadingView = view.findViewById(com.fanzhou.R.id.loading);
        loadingView.setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        header = new CourseKnowledgeHeader(getContext());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToUnfinished();
            }
        });
        footer = new CourseKnowledgeFooter(getContext());
        recyclerView.addHeaderView(header);
        recyclerView.addFooterView(footer);
        // The footer and search bar are re-evaluated each time the scroll state changes, not on
        // every scrolled pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadingState();
            }
        });

        // Fills knowledges before the adapter is created over it, so the adapter starts with the
        // full list.
        refreshChapters();
        adapter = new CourseKnowledgeAdapter(getContext(), knowledges);
        adapter.setClazz(clazz);
        adapter.setEditMode(showDivider);
        adapter.setSelectListener(verifyListener);
        footer.hide();
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(expandListener);
    }

    /**
     * Decides whether the footer shows, from how many rows fit on screen compared with the data
     * count. It also asks the host activity to show its search bar when the list is at or near the
     * top.
     */
    private void updateLoadingState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int dataCount = recyclerView.getOriginAdapter().getItemCount() - recyclerView.getHeaderCount() - recyclerView.getFooterCount();
        int totalCount = recyclerView.getOriginAdapter().getItemCount() + recyclerView.getHeaderCount();
        int visibleRange = lastVisibleItemPosition - firstVisibleItemPosition;
        // Example: origin count 10, one header, one footer gives dataCount 8 and totalCount 11.
        // With rows 0 to 9 visible, the range is 9, so the footer is hidden; with rows 0 to 5
        // visible, the range is 5 and the footer shows.
        if (totalCount != visibleRange && (dataCount <= visibleRange || lastVisibleItemPosition == -1)) {
            footer.hide();
        } else {
            footer.show();
        }
        //显示搜索框
        if (firstVisibleItemPosition <= 1) {
            if (getContext() instanceof StudentCourseActivity) {
                ((StudentCourseActivity)getActivity()).showSearchBarIfKnowledge();
            } else if (getContext() instanceof StudentCurriculumCourseActivity) {
                ((StudentCurriculumCourseActivity)getActivity()).showSearchBarIfKnowledge();
            }
        }
    }

    /**
     * Rebuilds the rows from the class's chapter list; it does nothing while clazz is null.
     */
    private void refreshChapters() {
        if (clazz == null) {
            return;
        }
        knowledges.clear();
        knowledges.addAll(clazz.course.chapterList);
        for (Knowledge knowledge : knowledges) {
            // Every top-level row starts expanded, which matches the full list being shown. The
            // first toggle of such a row therefore collapses it and fills expandedChildren.
            if (knowledge.layer == 1) {
                knowledge.setExpanded(true);
            }
        }
        updateEmptyView();
        updateHeaderProgress();
        // Runs after the rows and header are set, so a requested chapter opens with the list
        // already built.
        if (!StringUtils2.isEmpty(knowledgeId)) {
            openKnowledgeById();
        }
    }

    /**
     * The header is hidden for an archived class, for state 1, or when the course has no jobs;
     * otherwise it shows finished over total, such as 3 of 10.
     */
    private void updateHeaderProgress() {
        if (clazz.isfiled == 1 || clazz.state == 1) {
            header.hide();
            return;
        }
        int jobcount = clazz.course.jobcount;
        if (jobcount == 0) {
            header.hide();
        } else {
            header.updateProgress(clazz.course.jobFinishCount, jobcount);
            header.show();
        }
    }

    private void updateEmptyView() {
        if (knowledges.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void reloadData() {
        loadClazzData();
    }

    /**
     * Loads the class through the shared view model. The VerifyCallback starts the same load again
     * after a verification passes.
     */
    private void loadClazzData() {
        viewModel.loadClazzByMode(studentInClazz, clazz, CourseKnowledgeFragment.this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadClazzData();
            }
        }).observe(CourseKnowledgeFragment.this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                // A null value leaves the current class and rows as they are.
                if (clazz != null) {
                    CourseKnowledgeFragment.this.clazz = clazz;
                    refreshKnowledgeStatus();
                }
            }
        });
    }

    /**
     * Copies status, unfinished job count and show status onto the rows with matching ids. The
     * order, layer and expanded state of the rows stay unchanged, so the user's folding is kept.
     */
    private void refreshKnowledgeStatus() {
        if (clazz != null) {
            // Each source chapter is compared with every shown row by id; a source chapter with no
            // shown row is skipped.
            for (Knowledge sourceKnowledge : clazz.course.chapterList) {
                for (Knowledge oldKnowledge : knowledges) {
                    //更新状态标
                    if (StringUtils2.isEqual(sourceKnowledge.id, oldKnowledge.id)) {
                        oldKnowledge.status = sourceKnowledge.status;
                        oldKnowledge.jobUnfinishedCount = sourceKnowledge.jobUnfinishedCount;
                        oldKnowledge.setShowStatus(sourceKnowledge.getShowStatus());
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateHeaderProgress();
            updateEmptyView();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_course, container, false);
        Bundle bundle = getArguments();
        // Registering before reading clazzHolder lets a sticky CourseClazzHolder already on the
        // bus reach onDataRecieve at once, so the holder is set by the time it is read below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (clazzHolder != null) {
            clazz = clazzHolder.getClazz();
            if (clazz == null) {
                ToastUtils2.showText(getContext(), "参数错误");
                getActivity().finish();
            }
        }
        if (bundle != null) {
            from = bundle.getInt("from", 0);
            knowledgeId = bundle.getString("knowledgeId");
            studentInClazz = bundle.getInt("whetherStudentInClazz");
            showDivider = bundle.getBoolean("showDivider", true);
            // Data has just come from the holder, so the first onResume skips the reload.
            skipLoad = true;

            initView(view);
        } else {
            ToastUtils2.showText(getContext(), "参数错误");
            getActivity().finish();
        }
        // Obtained after initView, so code run from initView, including openKnowledgeById, must
        // not use the view model.
        viewModel = ViewModelProviders.of(getActivity()).get(StudentCourseViewModel.class);
        return view;
    }

    /**
     * Sticky delivery on the main thread; a null holder is ignored so an earlier value is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataRecieve(CourseClazzHolder clazzHolder) {
        if (clazzHolder != null) {
            this.clazzHolder = clazzHolder;
        }
    }

    @Override
    public void onDestroy() {
        // This clears only the sticky CourseClazzHolder this fragment consumed, not other sticky
        // events on the bus.
        EventBus.getDefault().removeStickyEvent(CourseClazzHolder.class);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chapter detail opened by openKnowledgeById uses this code; whatever result
        // comes back, the host activity is closed.
        if (requestCode == REQUEST_CODE_CHAPTER_DETAIL) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, each return to this screen reloads the class so chapter statuses
        // reflect study done elsewhere.
        if (!skipLoad) {
            reloadData();
        } else {
            skipLoad = false;
        }
    }

    /**
     * Finds the row whose id equals knowledgeId and opens it. With FROM_CHAPTER_LIST, any
     * non-top-level row opens without lock checks; otherwise the same lock and show status rules
     * as openKnowledge apply, but a lock is reported in an AlertDialog.
     */
    private void openKnowledgeById() {
        for (final Knowledge knowledge : clazz.course.chapterList) {
            if (knowledgeId.equals(knowledge.id)) {
                // The "watch" branch sends courseId and the "student" branch sends clazzId;
                // canStudy chooses between them.
                if (FROM_CHAPTER_LIST == from) {
                    if (knowledge != null && knowledge.layer != 1) {
                        if (!clazz.course.canStudy) {
                            Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                            intent.putExtra("knowledgeId", knowledge.id);
                            intent.putExtra("courseId", clazz.course.id);
                            intent.putExtra("comefrom", "watch");
                            intent.putExtra("isMirror", clazz.course.isMirror);
                            startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                            // Skips the break below, so the loop goes on to later rows after a
                            // detail screen is started.
                            continue;
                        } else {
                            Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                            intent.putExtra("knowledgeId", knowledge.id);
                            intent.putExtra("clazzId", clazz.id);
                            intent.putExtra("comefrom", "student");
                            intent.putExtra("isMirror", clazz.course.isMirror);
                            startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                            continue;
                        }
                    }
                } else {
                    // Top-level rows and rows with CAN_NOT_LOOK fall through to the break with
                    // nothing opened.
                    if (knowledge != null && knowledge.layer != 1 && knowledge.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {
                        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
                            final String text;
                            if ("close".equals(knowledge.status)) {
                                text = getContext().getString(R.string.knowledge_is_close);
                            } else if ("time".equals(knowledge.status)) {
                                // Unlike openKnowledge, this message shows only the start time,
                                // not the end.
                                text = getContext().getString(R.string.knowledge_is_time) + DateUtils.getDateTimeStr(knowledge.begintime);
                            } else {
                                text = getContext().getString(R.string.knowledge_is_task);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("提示");
                            builder.setMessage(text);
                            builder.setPositiveButton("确定", null);
                            AlertDialog dialog = builder.show();
                            PopupManager.getInstance().addDialog(dialog);
                        } else {
                            if (!clazz.course.canStudy) {
                                Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                                intent.putExtra("knowledgeId", knowledge.id);
                                intent.putExtra("courseId", clazz.course.id);
                                intent.putExtra("comefrom", "watch");
                                intent.putExtra("isMirror", clazz.course.isMirror);
                                startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                                continue;
                            } else {
                                Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                                intent.putExtra("knowledgeId", knowledge.id);
                                intent.putExtra("clazzId", clazz.id);
                                intent.putExtra("comefrom", "student");
                                intent.putExtra("isMirror", clazz.course.isMirror);
                                startActivityForResult(intent, REQUEST_CODE_CHAPTER_DETAIL);
                                continue;
                            }
                        }
                    }
                }
                // Reached when the matching row opened nothing or only a lock dialog was shown; it
                // stops the search.
                break;
            }
        }
    }

    /**
     * The bundle supplies the arguments read in onCreateView: "from", "knowledgeId",
     * "whetherStudentInClazz" and "showDivider". Without a bundle, the host activity is closed
     * with an error toast.
     */
    public static CourseKnowledgeFragment newInstance(Bundle bundle) {
        CourseKnowledgeFragment courseFragment = new CourseKnowledgeFragment();
        courseFragment.setArguments(bundle);
        return courseFragment;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 提交验证码
     *
     * @param code        验证码
     * @param knowledgeId 章节id
     */
    private void submitVerifyCode(final String code, String knowledgeId) {
        // The loading view is shown here and hidden again when the reply or failure arrives.
        loadingView.setVisibility(View.VISIBLE);
        // The chat id, chapter id, entered code and current account's puid all go into the check
        // URL.
        String url = ApiUrls.selfServiceUrl(clazz.chatid, knowledgeId, code, AccountManager.getInstance().getAccount().getPuid());
        ApiClients.createRequest(ServerUrls.BASE_URL)
                .create(CourseApi.class)
                .fetchResponseBody(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingView.setVisibility(View.GONE);
                        try {
                            // A non-2xx reply or an empty body only hides the loading view; the
                            // popup stays open with no message.
                            if (response.isSuccessful()) {
                                // A reply that arrives after the host is finishing is closed
                                // unread, so the popup views are not touched.
                                if (isFinishing()) {
                                    if (response.body() != null) {
                                        response.body().close();
                                    }
                                    return;
                                }
                                ResponseBody body = response.body();
                                if (body != null) {
                                    String content = body.string();
                                    if (CommonUtils2.isNotBlank(content)) {
                                        JSONObject json = new JSONObject(content);
                                        String status = json.optString("status");
                                        // Only a "status" of exactly "success" passes. The host
                                        // activity then reloads, which is a different reload from
                                        // this fragment's own reloadData.
                                        if ("success".equals(status)) {
                                            hideKeyboard(verifyInput);
                                            verifyPopup.dismiss();
                                            if (getContext() instanceof StudentCourseActivity) {
                                                ((StudentCourseActivity)getContext()).reloadData();
                                            }else if (getContext() instanceof StudentCurriculumCourseActivity) {
                                                ((StudentCurriculumCourseActivity)getContext()).reloadData();
                                            }
                                        } else {
                                            // A wrong code shows a message and loads a new
                                            // captcha, which also clears the input field.
                                            verifyTip.setText("验证码错误");
                                            verifyTip.setVisibility(View.VISIBLE);
                                            loadCaptchaImage(imgCodeUrl);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Read or JSON parse errors land here; like a wrong code, they show a
                            // message and fetch a new captcha.
                            e.printStackTrace();
                            verifyTip.setText("验证失败，请稍后再试");
                            verifyTip.setVisibility(View.VISIBLE);
                            loadCaptchaImage(imgCodeUrl);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure shows a message but keeps the current captcha and
                        // input.
                        loadingView.setVisibility(View.GONE);
                        verifyTip.setText("网络异常，请稍后再试");
                        verifyTip.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fetches the captcha image and shows it in the popup; it must run only after onCheckClick has
     * bound the popup views.
     */
    private void loadCaptchaImage(String url) {
        captchaImage.setVisibility(View.GONE);
        imageTip.setVisibility(View.VISIBLE);
        imageTip.setText("图片加载中。。。");
        // Clearing the input here means a refreshed captcha always starts with an empty field.
        verifyInput.setText("");
        ApiClients.createRequest(ServerUrls.BASE_URL)
                .create(CourseApi.class)
                .fetchResponseBody(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                if (isFinishing()) {
                                    if (response.body() != null) {
                                        response.body().close();
                                    }
                                    return;
                                }
                                ResponseBody body = response.body();
                                if (body != null) {
                                    byte[] bytes = body.bytes();
                                    if (bytes != null) {
                                        // decodeByteArray returns null for bytes that are not an
                                        // image; that case shows the failure text instead of a
                                        // blank image.
                                        Bitmap bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);//生成相应的位图
                                        if (bit != null) {
                                            captchaImage.setVisibility(View.VISIBLE);
                                            imageTip.setVisibility(View.GONE);
                                            captchaImage.setImageBitmap(bit);
                                        } else {
                                            captchaImage.setVisibility(View.GONE);
                                            imageTip.setVisibility(View.VISIBLE);
                                            imageTip.setText("图片获取失败，\n请稍后再试");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /**
     * Hides everything below the row at position up to the next row with layer 1 or lower, then
     * caches those rows under the node's id. Example: [A1, B2, C3, D1] collapsing A at 0 removes B
     * and C, stops at D, and stores A to [B, C].
     */
    private void collapseKnowledge(int position, Knowledge knowledge) {
        int relative = 0;
        List<Knowledge> children = new ArrayList<>();
        knowledge.setExpanded(false);
        Iterator<Knowledge> iterator = knowledges.iterator();
        while (iterator.hasNext()) {
            Knowledge item = iterator.next();
            // relative tracks the list index of item, so only rows after position are considered.
            if (position + 1 <= relative) {
                // The stop test is layer <= 1 whatever the collapsed row's own layer: collapsing
                // B2 in [A1, B2, C3, E2, D1] removes both C3 and E2.
                if (item.layer <= 1) {
                    break;
                }
                children.add(item);
                iterator.remove();
            }
            relative++;
        }

        // Any older cached list for this id is replaced by the rows just removed.
        expandedChildren.remove(knowledge.id);
        expandedChildren.put(knowledge.id, children);
        adapter.notifyDataSetChanged();
        updateLoadingState();
    }

    /**
     * Puts the cached rows back right after the node. An entry for this id must exist, which a
     * previous collapse of the same id provides.
     */
    private void expandKnowledge(int position, Knowledge knowledge) {
        knowledge.setExpanded(true);
        List<Knowledge> children = expandedChildren.get(knowledge.id);
        // Rows go back at position + 1, so a node must expand at the index it had when collapsed
        // for the rows to return to their old place.
        knowledges.addAll(position + 1, children);
        adapter.notifyDataSetChanged();
    }

    private void toggleKnowledge(int position, Knowledge knowledge) {
        if (knowledge.isExpanded()) {
            collapseKnowledge(position, knowledge);
        } else {
            expandKnowledge(position, knowledge);
        }
    }

    /**
     * Opens a chapter detail or explains why it is locked. Taps repeated too quickly, null items,
     * top-level rows and rows marked CAN_NOT_LOOK do nothing.
     */
    public void openKnowledge(Knowledge knowledge) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (knowledge != null && knowledge.layer != 1 && knowledge.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {
            // A lock reason is chosen from status: "close", "time" with a start-to-end range, or
            // any other value for a task condition.
            if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
                final String text;
                if ("close".equals(knowledge.status)) {
                    text = getContext().getString(R.string.knowledge_is_close);
                } else if ("time".equals(knowledge.status)) {
                    text = getContext().getString(R.string.knowledge_is_time) + "\n"
                            + DateUtils.getDateTimeStr(knowledge.begintime) + "至\n"
                            + DateUtils.getDateTimeStr(knowledge.endtime);
                } else {
                    text = getContext().getString(R.string.knowledge_is_task);
                }
                CustomDialog dialog = new CustomDialog(getContext());
                dialog.setMessage(text);
                dialog.setPositiveButton(getResources().getString(R.string.common_know), null);
                dialog.show();
                return;
            }
            // When the course cannot be studied: an archived class opens in review mode with
            // courseId, state 1 opens in review mode with clazzId, and otherwise it opens in
            // "watch" mode with courseId.
            if (!clazz.course.canStudy) {
                Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                intent.putExtra("knowledgeId", knowledge.id);
                intent.putExtra("isMirror", clazz.course.isMirror);
                // When the class is archived or state is 1, the chapter opens in review mode. For
                // state 1, the class id is put under the "clazzId" key.
                if (clazz.isfiled == 1) {
                    intent.putExtra("comefrom", "review");
                    intent.putExtra("courseId", clazz.course.id);
                } else if (clazz.state == 1) {
                    intent.putExtra("comefrom", "review");
                    intent.putExtra("clazzId", clazz.id);
                } else {
                    intent.putExtra("comefrom", "watch");
                    intent.putExtra("courseId", clazz.course.id);
                }
                startActivity(intent);
            } else if (clazz.isfiled == 1) {
                Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                intent.putExtra("knowledgeId", knowledge.id);
                intent.putExtra("courseId", clazz.course.id);
                intent.putExtra("comefrom", "review");
                intent.putExtra("isMirror", clazz.course.isMirror);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                intent.putExtra("knowledgeId", knowledge.id);
                intent.putExtra("clazzId", clazz.id);
                // Otherwise the detail is keyed by class id, and state 1 switches the mode from
                // "student" to "review".
                intent.putExtra("comefrom", clazz.state != 1 ? "student" : "review");
                intent.putExtra("isMirror", clazz.course.isMirror);
                startActivity(intent);
            }
        }
    }
}
