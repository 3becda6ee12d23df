/*
 * Shows one chapter of a course as a pager of card pages, with loading and navigation driven by
 * ChapterDetailViewModel and its ChapterNavigator. onCreate copies the intent extras into the
 * navigator, registers LiveData observers and listeners, and then starts loading. Students load
 * chapters directly; other roles request student status, and teachers also run an access check.
 * When a Knowledge2 arrives, the pager, tabs and title are rebuilt, and page changes or refreshes
 * send screen-cast control messages and record a visit. Toolbar and edit-bar actions open
 * discussion, notice, editor and delete flows, and results from launched screens trigger reloads.
 * A back-press gate and a version checker decide when the screen may close.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.widget.LoadingView;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Clazz2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.misavio.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.loader.SimpleData;

import app.lifecycle.BaseActivity;
import app.lifecycle.CustomDialog;
import app.lifecycle.FragmentLauncher;
import app.log.Logger;
import app.network.Resource2;
import app.util2.CommonUtils2;
import classroom.session.ScreenCastServiceManager;
import app.course.data.WebLauncher;
import app.main.course.data.online.OnlineMenu;
import app.course.chapter.url.ChapterNavigator;
import app.course.chapter.url.VersionChecker;
import app.chapter.card.BlankCardFragment;
import app.chapter.card.CardPagerAdapter;
import app.chapter.card.CardWrapperFragment;
import app.chapter.card.KnowledgeCardFragment;
import app.misavio.ServerUrls;
import app.base2.Codes;
import app.resource.table.CourseResourceCache;
import app.editor.HtmlEditorFragment;
import app.main.mobile.group.exit.ExitGuard;
import app.group.select.GroupNavigator;
import app.verify.VerifyCallback;
import app.video.upload.ConversationManager;
import app.widget.ToastUtils2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Three callbacks are implemented here: clicks on the edit and delete views, chapter-load requests
 * from ChapterViewPager, and the retry button of LoadingView.
 */
public class ChapterDetailActivity extends BaseActivity implements View.OnClickListener,
        ChapterViewPager.ChapterLoadListener, LoadingView.OnRetryListener {

    public static final String TAG = ChapterDetailActivity.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * The role strings are compared with navigator.getRole(). MODE_WATCH is written into the
     * navigator's comeFrom when studentObserver finds that the user is not an enrolled student.
     */
    public static final String ROLE_TEACHER = "teacher";
    public static final String ROLE_STUDENT = "student";
    public static final String MODE_WATCH = "watch";
    public static final String MODE_REVIEW = "review";

    /**
     * statusObserver matches these values. courseObserver also passes STATE_LOADING, which is 0,
     * as the direction argument of loadChapter, while onChapterLoad passes 1 or -1.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_LOADED = 1;

    /**
     * Request code for the HtmlEditorFragment that openEditor launches. onActivityResult reloads
     * the chapter when this code returns RESULT_OK.
     */
    public static final int REQUEST_EDIT_CHAPTER = 0x9901;

    public CToolbar toolbar;

    public TextView chapterNameView;
    public RelativeLayout editBar;
    public TextView editTimeView;
    public TextView editView;
    public TextView deleteView;

    public ChapterTabLayout tabLayout;
    public ChapterViewPager viewPager;
    public CardPagerAdapter pagerAdapter;

    /**
     * Used only by buildUserKey to look up the person id for the current account.
     */
    public CourseResourceCache resourceCache;

    public ChapterDetailViewModel viewModel;
    /**
     * Stays -1 until onChapterLoad sets it to 1. syncCastState sends it as the last argument of
     * sendPlayControl.
     */
    public int loadState = -1;
    /**
     * Keeps the direction flag of the last onChapterLoad call. When a chapter with layer below 1
     * arrives, knowledgeObserver can then keep moving in that same direction.
     */
    public boolean loadAllowed = true;
    public View loadingView;
    public ScreenCastController screenControl;
    /**
     * Built lazily once in showOnlyOneClientDialog and reused, so repeated version callbacks show
     * a single dialog rather than stacking several.
     */
    public AlertDialog exitDialog;
    /**
     * False until an ExitGuard choice other than cancel sets it. onBackPressed lets the system
     * handle back only while this is true.
     */
    public boolean exitAllowed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        initViewModel();
        bindViews();
        observeViewModel();
        initListener();
        loadInitialData();
    }

    /**
     * ViewModelProviders scopes the view model to this activity. Note that the "clazzId" extra is
     * stored as the navigator's remark, and buildUserKey reads that remark later. A missing or
     * zero "isMirror" extra falls back to ServerUrls.DEFAULT_MIRROR. The user key is set last
     * because it depends on the remark set above.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ChapterDetailViewModel.class);
        resourceCache = CourseResourceCache.getInstance(this);
        ChapterNavigator navigator = viewModel.getNavigator();
        Intent intent = getIntent();
        navigator.setKnowledgeId(intent.getStringExtra("knowledgeId"));
        navigator.setCourseId(intent.getStringExtra("courseId"));
        navigator.setRemark(intent.getStringExtra("clazzId"));
        navigator.setComeFrom(intent.getStringExtra("comefrom"));
        int isMirror = intent.getIntExtra("isMirror", 0);
        navigator.setMirror(isMirror == 0 ? ServerUrls.DEFAULT_MIRROR : isMirror);
        navigator.setSingleBrowse(intent.getBooleanExtra("singleBrowse", false));
        navigator.setUserKey(buildUserKey());
    }

    /**
     * A non-empty remark selects the student lookup: for example, remark "123" gives
     * getPersonId(uid, "123"). Otherwise the teacher person id keyed by navigator.getClazzId() is
     * returned.
     */
    private String buildUserKey() {
        if (!TextUtils.isEmpty(viewModel.getNavigator().getRemark())) {
            return resourceCache.getPersonId(AccountManager.getInstance().getAccount().getUid(),
                    viewModel.getNavigator().getRemark());
        }
        return resourceCache.getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(),
                viewModel.getNavigator().getClazzId());
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolBar);
        chapterNameView = findViewById(R.id.tv_chapter_name);
        editBar = findViewById(R.id.rl_edit_bar);
        editTimeView = findViewById(R.id.tv_edit_time);
        editView = findViewById(R.id.tv_edit);
        deleteView = findViewById(R.id.tv_delete);
        toolbar.getTitleView().setText("章节");
        editView.setText(getResources().getString(R.string.common_edit));
        deleteView.setText(getResources().getString(R.string.common_delete));
        tabLayout = findViewById(R.id.tb_chapter);
        viewPager = findViewById(R.id.vp_chapter);
        // The loading view and screen-cast controller ids come from a library's resource class,
        // not from the app's own R.
        loadingView = findViewById(com.fanzhou.R.id.loading_view);
        screenControl = findViewById(com.fanzhou.R.id.screen_control);
    }

    /**
     * Each LiveData is observed with the activity as lifecycle owner, so the callbacks stop once
     * the activity is destroyed.
     */
    private void observeViewModel() {
        viewModel.getStudentLiveData().observe(this, studentObserver);
        viewModel.getCourseLiveData().observe(this, courseObserver);
        viewModel.getKnowledgeLiveData().observe(this, knowledgeObserver);
        viewModel.getSubmitLiveData().observe(this, submitObserver);
        viewModel.getRefreshLiveData().observe(this, refreshObserver);
        viewModel.getCardDoneLiveData().observe(this, cardDoneObserver);
        viewModel.getDeleteLiveData().observe(this, deleteObserver);
        viewModel.getStatusLiveData().observe(this, statusObserver);
        viewModel.getErrorLiveData().observe(this, errorObserver);
        viewModel.getFlagLiveData().observe(this, flagObserver);
    }

    private void initListener() {
        toolbar.setOnActionClickListener(toolbarListener);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        viewPager.setOnChapterLoadListener(this);
        // This receiver is unregistered in onDestroy.
        registerHomeKeyReceiver();
    }

    private void loadInitialData() {
        ChapterNavigator navigator = viewModel.getNavigator();
        // The loading view shown here is hidden again by knowledgeObserver, refreshObserver or
        // statusObserver.
        loadingView.setVisibility(View.VISIBLE);
        if (navigator.isStudentRole()) {
            viewModel.loadChapters(this);
        } else {
            // Non-student roles pass false here. studentObserver calls loadStudentStatus again
            // with true or false once the membership result is known.
            viewModel.loadStudentStatus(false, this);
            if (ROLE_TEACHER.equals(navigator.getRole())) {
                verifyAccess();
            }
        }
    }

    private void verifyAccess() {
        viewModel.requestAccess(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                // Ask again when the view model calls back
                verifyAccess();
            }
        });
    }

    /**
     * Called from courseObserver each time a non-null course arrives. The callback issues the same
     * request again.
     */
    private void verifyMembership() {
        viewModel.requestMembership(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                // Ask again when the view model calls back
                verifyMembership();
            }
        });
    }

    /**
     * Replaces the screen-cast controller's listener so that every option reports the 1-based page
     * number index + 1; for example, the first card page (index 0) is sent as 1. Erase sends mode
     * 0 with its type, pointer sends mode 1 with the point id, and dismiss sends -1, -1. Any
     * exception while setting the listener is only printed.
     */
    private void bindCastOptions(int index) {
        try {
            screenControl.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onPenOption(int type) {
                    // Only type 0x02 dispatches 1; any other pen type dispatches 0. The spotlight
                    // option below follows the same pattern with 2.
                    if (type == 0x02) {
                        ScreenCastServiceManager.getInstance().dispatchInt(1);
                    } else {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                    }
                }

                @Override
                public void onEraseOption(int type) {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    ChapterNavigator navigator = viewModel.getNavigator();
                    ClassCastScreenManager.getInstance()
                            .sendChapterControl(navigator.getClazzId(),
                                    navigator.getKnowledgeId(),
                                    index + 1, 0, type);
                }

                @Override
                public void onSpotlightOption(int type) {
                    if (type == 0x02) {
                        ScreenCastServiceManager.getInstance().dispatchInt(2);
                    } else {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                    }
                }

                @Override
                public void onPointerOption(int pointId) {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    ChapterNavigator navigator = viewModel.getNavigator();
                    ClassCastScreenManager.getInstance()
                            .sendChapterControl(navigator.getClazzId(),
                                    navigator.getKnowledgeId(),
                                    index + 1, 1, pointId);
                }

                @Override
                public void onOptionsDismissed() {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    ChapterNavigator navigator = viewModel.getNavigator();
                    ClassCastScreenManager.getInstance()
                            .sendChapterControl(navigator.getClazzId(),
                                    navigator.getKnowledgeId(),
                                    index + 1, -1, -1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because && binds tighter than ||, the teacher branch hides the bar in three cases: a
     * non-zero mappingcourseid, a course role of 3, or page index 1. Otherwise canEdit decides.
     * For example, a null course on page 0 leaves the choice to canEdit. A flagged navigator or
     * any non-teacher role always hides the bar.
     */
    private void updateEditBar() {
        ChapterNavigator navigator = viewModel.getNavigator();
        if (navigator.isFlagged()) {
            editBar.setVisibility(View.GONE);
            return;
        }
        if (ROLE_TEACHER.equals(navigator.getRole())) {
            Course2 course = viewModel.getNavigator().getCourse();
            if (course != null && course.mappingcourseid != 0 || course != null
                    && course.role == 3 || navigator.getPageIndex() == 1) {
                editBar.setVisibility(View.GONE);
            } else {
                editBar.setVisibility(viewModel.canEdit() ? View.VISIBLE : View.GONE);
            }
        } else {
            editBar.setVisibility(View.GONE);
        }
    }

    /**
     * For teachers, secondary action 2 shows the share icon, and toolbarListener routes it to
     * openNoticeCreator. For students at step 1, the text action becomes the discussion entry and
     * leads to createDiscussion. In all other cases only action 2 is hidden and the primary action
     * is left as it was.
     */
    private void updateRightActions() {
        ChapterNavigator navigator = viewModel.getNavigator();
        if (ROLE_TEACHER.equals(navigator.getRole())) {
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared,
                    0, 0, 0);
        } else if (ROLE_STUDENT.equals(navigator.getRole()) && navigator.getStep() == 1) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setText(getResources().getString(R.string.course_discuss));
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
            toolbar.getRightAction2().setVisibility(View.GONE);
        } else {
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    /**
     * Produces a JSON object of the form {"label": ..., "name": ...}. Any exception, including one
     * from a null knowledge, is printed and null is returned, and that null then goes into the
     * discussion's extra.
     */
    private String buildKnowledgeJson() {
        try {
            JSONObject knowledgeObject = new JSONObject();
            knowledgeObject.put("label", viewModel.getNavigator().getSelectedLabel());
            knowledgeObject.put("name", viewModel.getNavigator().getKnowledge().name);
            return knowledgeObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void createDiscussion() {
        ChapterDiscuss discuss = new ChapterDiscuss();
        discuss.setChapterId(viewModel.getNavigator().getKnowledgeId());
        discuss.setBbsid(viewModel.getNavigator().getBbsId());
        discuss.setJsonExtra(buildKnowledgeJson());

        // Course fields are copied field by field into the common Course model that GroupNavigator
        // and ConversationManager take.
        Clazz2 clazz2 = viewModel.getNavigator().getCourse().clazz;
        Course2 course2 = viewModel.getNavigator().getCourse();
        Course courseInfo = new Course();
        courseInfo.name = course2.name;
        courseInfo.bbsid = course2.bbsid;
        courseInfo.id = course2.id;
        courseInfo.imageurl = course2.imageurl;
        courseInfo.teacherfactor = course2.teacherfactor;

        Clazz clazz = new Clazz();
        ArrayList<Clazz2> practiceClazzs = course2.clazzList;
        // A single-entry class list is built only when the course has no class list and a clazz
        // exists. Otherwise courseInfo.clazzList is left as Course creates it, and clazz keeps no
        // name or id.
        if ((practiceClazzs == null || practiceClazzs.isEmpty()) && clazz2 != null) {
            clazz.name = clazz2.name;
            clazz.id = clazz2.id;
            clazz.chatid = clazz2.chatid;
            clazz.bbsid = clazz2.bbsid;
            courseInfo.clazzList = new ArrayList<>();
            courseInfo.clazzList.add(clazz);
        }
        Intent intent = GroupNavigator.createCourseTopicListIntent(this, null,
                viewModel.getNavigator().getBbsId(), null, courseInfo, 0, 0,
                courseInfo.clazzList, discuss);
        // Set before toCourseInfo converts the clazz. The extras are added only when that
        // conversion returns a non-null result.
        clazz.course = courseInfo;
        ChatCourseInfo courseInfo2 = ConversationManager.getInstance(this).toCourseInfo(clazz,
                false);
        if (courseInfo2 != null) {
            intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
            intent.putExtra("clazzData", courseInfo2);
        }
        startActivity(intent);
    }

    /**
     * Requires a loaded knowledge. The pager's current page is used as an index into cardList,
     * which relies on knowledgeObserver adding one page per card in list order. A chapter with no
     * cards makes get throw, and the catch below only prints the exception.
     */
    private void openEditor() {
        Knowledge2 knowledge = viewModel.getNavigator().getKnowledge();
        ChapterNavigator navigator = viewModel.getNavigator();
        if (knowledge == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("courseid", navigator.getClazzId());
            params.put("knowledgeid", knowledge.id);
            params.put("cardid", knowledge.cardList.get(viewPager.getCurrentPage()).id);

            String p = params.toString();
            // conf is always the encoded empty object, and params carries the course, knowledge
            // and card ids. The timestamp changes on every call, so each launch requests a
            // distinct URL.
            String c = URLEncoder.encode("{}", "UTF-8");
            String q = URLEncoder.encode(p, "UTF-8");
            String url = String.format(ServerUrls.BASE_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    c, q, "" + System.currentTimeMillis());
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(url);
            webViewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            webViewerParams.setUseClientTool(1);
            Bundle args = new Bundle();
            args.putParcelable("webViewerParams", webViewerParams);
            args.putString("params", p);
            args.putString("conf", c);
            // The result comes back through onActivityResult with REQUEST_EDIT_CHAPTER.
            FragmentLauncher.startFragmentForResult(this, HtmlEditorFragment.class, args,
                    REQUEST_EDIT_CHAPTER, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete() {
        Knowledge2 knowledge = viewModel.getNavigator().getKnowledge();
        if (knowledge == null) {
            return;
        }
        // A chapter with no card list or at most one card counts as single. In that case
        // deleteCard receives a null card id; otherwise it receives the current page's card id.
        // For example, with three cards on page 2 it gets cardList.get(2).id. The result arrives
        // in deleteObserver.
        boolean single = knowledge.cardList == null || knowledge.cardList.size() <= 1;
        // Picks one of two fixed prompt messages depending on whether the whole chapter or one
        // card is being removed.
        String title = single ? "确定删除该章节吗？" : "确定删除该卡片吗？";
        String cardId = single ? null : knowledge.cardList.get(viewPager.getCurrentPage()).id;
        new CustomDialog(this)
                .setMessage(title)
                .setPositiveButton(getString(R.string.course_teacher_student_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        viewModel.deleteCard(cardId);
                    }
                })
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void openNoticeCreator() {
        // The menu is anchored to the toolbar. Each option does nothing when the navigator has no
        // course.
        OnlineMenu menu = new OnlineMenu(this, toolbar);
        menu.setListener(new OnlineMenu.ActionListener() {
            @Override
            public void onNoticeSelected() {
                Intent intent = new Intent(ChapterDetailActivity.this, CreateNoticeEditorActivity.class);
                Course2 course = viewModel.getNavigator().getCourse();
                if (course != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("clazzList", course.getOldClazzList());
                    args.putString("courseid", course.id);
                    args.putString("courseName", course.name);
                    args.putInt("mFrom", 1);

                    // The navigator's attachments are forwarded as an extra only when present.
                    ArrayList<Attachment> attachments = (ArrayList<Attachment>) viewModel
                            .getNavigator().getAttachments();
                    if (attachments != null) {
                        intent.putExtra("attachmentList", attachments);
                    }
                    intent.putExtra("args", args);
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_6);
                    startActivity(intent);
                }
            }

            @Override
            public void onWebSelected() {
                ChapterNavigator navigator = viewModel.getNavigator();
                Course2 course = navigator.getCourse();
                if (course != null) {
                    WebLauncher.getInstance().openCourse(ChapterDetailActivity.this,
                            course, navigator.getKnowledge());
                }
            }
        });
        menu.show();
    }

    /**
     * Runs only when the navigator's teacher-role check is false. The returned LiveData is
     * observed only to write a debug log line.
     */
    private void trackVisit() {
        if (!viewModel.getNavigator().isTeacherRoleCheck()) {
            viewModel.trackVisit(this, new VerifyCallback() {
                @Override
                public void onVerified() {
                    // Track again when the view model calls back
                    trackVisit();
                }
            }).observe(this, new Observer<Resource2<Boolean>>() {
                @Override
                public void onChanged(@Nullable Resource2<Boolean> booleanResource2) {
                    Logger.debug(TAG, "student visit statistics");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press hands control to ExitGuard with exitListener. That listener sets
        // exitAllowed and finishes the activity, so super.onBackPressed runs only once the gate
        // has been opened.
        if (exitAllowed) {
            super.onBackPressed();
        } else {
            ExitGuard.getInstance().setListener(exitListener);
            ChapterNavigator navigator = viewModel.getNavigator();
            ExitGuard.getInstance().show(this, 4, navigator.getRemark(), true, true);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerHomeKeyReceiver in initListener. A type control of 0 is sent, the
        // version checker is stopped and ExitGuard is reset before the activity is torn down.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        ClassCastScreenManager.getInstance().sendTypeControl(0);
        VersionChecker.getInstance().stop();
        ExitGuard.getInstance().reset();
        super.onDestroy();
    }

    /**
     * Shows the message with one acknowledgement button and no click action. Errors and task
     * notices both use this dialog.
     */
    private void showNoticeDialog(String msg) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(msg);
        dialog.setNeutralButton(getResources().getString(R.string.common_know), null);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // initListener attaches this listener only to the edit and delete views.
        switch (v.getId()) {
            case R.id.iv_chapter_edit_status: {
                onEditStatusClick();
                break;
            }
            case R.id.tv_edit: {
                openEditor();
                break;
            }
            case R.id.tv_delete: {
                confirmDelete();
                break;
            }
        }
    }

    @Override
    public void onPageSelected(int index) {
        // Skipped while the view model is loading a card. This keeps page changes made during a
        // rebuild from sending cast controls or recording visits.
        if (!viewModel.isLoadingCard()) {
            ChapterNavigator navigator = viewModel.getNavigator();
            ClassCastScreenManager.getInstance()
                    .sendPlayControl(navigator.getClazzId(),
                            navigator.getKnowledgeId(),
                            index + 1, 1, 1);
            bindCastOptions(index);
            trackVisit();
        }
    }

    @Override
    public void onChapterLoad(boolean preValue) {
        // Flagged navigators ignore load requests from both the pager and knowledgeObserver.
        if (viewModel.getNavigator().isFlagged()) {
            return;
        }
        loadState = 1;
        loadAllowed = preValue;
        // true asks for direction 1 and false for -1. The flag is also stored in loadAllowed so
        // that skipped chapters continue in the same direction.
        viewModel.loadChapter(preValue ? 1 : -1, this);
    }

    private void onEditStatusClick() {
        // The edit status button has no action
    }

    public Observer<StudentInClazzResult> studentObserver = new Observer<StudentInClazzResult>() {
        @Override
        public void onChanged(@Nullable StudentInClazzResult result) {
            if (result != null) {
                // Statuses 0, 2 and 3 switch the navigator to watch mode and reload status with
                // false. Any other status fills the remark from the result's class id only when it
                // is empty, rebuilds the user key from it, and reloads with true. For example,
                // status 1 with an empty remark stores result.getClazzid().
                if (result.getWhetherStudentInClazz() == 0 ||
                        result.getWhetherStudentInClazz() == 3 ||
                        result.getWhetherStudentInClazz() == 2) {
                    viewModel.getNavigator().setComeFrom(MODE_WATCH);
                    viewModel.loadStudentStatus(false, ChapterDetailActivity.this);
                } else {
                    ChapterNavigator navigator = viewModel.getNavigator();
                    if (TextUtils.isEmpty(navigator.getRemark())) {
                        navigator.setRemark(result.getClazzid());
                        navigator.setUserKey(buildUserKey());
                    }
                    viewModel.loadStudentStatus(true, ChapterDetailActivity.this);
                }
            }
        }
    };

    public Observer<Course2> courseObserver = new Observer<Course2>() {
        @Override
        public void onChanged(@Nullable Course2 course2) {
            // A non-null course starts the membership check, replaces the user key with the
            // navigator's source, and loads the chapter with direction 0. A null course only shows
            // a fixed connection-failure toast.
            if (course2 != null) {
                verifyMembership();
                String source = viewModel.getNavigator().getSource();
                viewModel.getNavigator().setUserKey(source);
                viewModel.loadChapter(STATE_LOADING, ChapterDetailActivity.this);
            } else {
                ToastUtils2.show(ChapterDetailActivity.this, "连接服务器失败，请稍后重试!");
            }
        }
    };

    public Observer<Boolean> flagObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean flagged) {
            // Only TRUE refreshes the toolbar actions and edit bar; false and null are ignored.
            if (flagged == Boolean.TRUE) {
                updateRightActions();
                updateEditBar();
            }
        }
    };

    public Observer<Knowledge2> knowledgeObserver = new Observer<Knowledge2>() {
        @Override
        public void onChanged(@Nullable Knowledge2 knowledge) {
            // The loading view is hidden before any branch, so it disappears even when no
            // knowledge arrived.
            loadingView.setVisibility(View.GONE);
            if (knowledge == null) {
                viewModel.setLoadState(2);
                return;
            } else {
                // Chapters with layer below 1 are not displayed. Instead, the next chapter is
                // requested in the direction recorded by the last onChapterLoad.
                if (knowledge.layer < 1) {
                    onChapterLoad(loadAllowed);
                    return;
                }
            }
            viewModel.setLoadState(1);
            List<String> titles = new ArrayList<>();
            List<Fragment> cardFragments = new ArrayList<>();
            List<KnowledgeCard> cardList = knowledge.cardList;
            // An empty or missing card list yields one BlankCardFragment and no titles, so the
            // tabs end up hidden.
            if (cardList == null || cardList.isEmpty()) {
                cardFragments.add(new BlankCardFragment());
            } else {
                for (int i = 0; i < knowledge.cardList.size(); i++) {
                    KnowledgeCard card = knowledge.cardList.get(i);
                    // Each card records its pager position. Blank titles get a fixed placeholder
                    // tab title and copy the chapter name into knowledgeTitile.
                    card.position = i;
                    cardFragments.add(CardWrapperFragment.newInstance(knowledge.id, card.id));
                    titles.add(CommonUtils2.isBlank(card.title) ? "无标题" : card.title);
                    if (CommonUtils2.isBlank(card.title)) {
                        card.knowledgeTitile = knowledge.name;
                    }
                }
            }
            // Tabs appear only with more than one title and scroll when there are more than three.
            // For example, 5 cards give scrollable tabs, 2 give fixed tabs, and 1 hides them.
            tabLayout.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
            tabLayout.setTabMode(titles.size() > 3 ?
                    TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
            // A new adapter is created on every delivery so that earlier card fragments are not
            // reused. The pager returns to the first card.
            pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
            tabLayout.setupWithViewPager(viewPager);
            pagerAdapter.setTitles(titles);
            pagerAdapter.setFragments(cardFragments);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
            knowledge.label = viewModel.getNavigator().getSelectedLabel();
            Course2 course = viewModel.getNavigator().getCourse();
            String title = knowledge.name;
            // An empty or "Number" bullet format prefixes the label: label "1.2" with name "Intro"
            // gives "1.2 Intro". Any other format, including "Dot", shows the name alone.
            if (CommonUtils2.isEmpty(course.bulletformat) ||
                    Objects.equals("Number", course.bulletformat)) {
                title = knowledge.label + " " + knowledge.name;
            } else if (Objects.equals("Dot", course.bulletformat)) {
                title = knowledge.name;
            }
            chapterNameView.setText(title);
            editTimeView.setVisibility(View.GONE);
        }
    };

    public Observer<Boolean> submitObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean success) {
            if (success != null && success) {
                Logger.debug(TAG, "submit study success");
            }
        }
    };

    public Observer<Boolean> cardDoneObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean done) {
            ChapterNavigator navigator = viewModel.getNavigator();
            // Nothing happens until chapters are loaded. The selected chapter then decides the
            // next step: a layer of at most 1, or a TRUE done flag, advances the selection by one
            // and reloads. Otherwise the task notice dialog is shown.
            if (!navigator.hasChapters()) {
                return;
            }
            Knowledge2 knowledge2 = navigator.getKnowledgeAt(navigator.getSelectedIndex());
            if (knowledge2.layer <= 1 || done == Boolean.TRUE) {
                navigator.selectKnowledge(navigator.getSelectedIndex() + 1);
                viewModel.reloadContent();
            } else {
                String msg = getString(R.string.knowledge_is_task);
                showNoticeDialog(msg);
            }
        }
    };

    public Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean refresh) {
            // The loading view is hidden for any value. Only TRUE clears the tabs, the pager pages
            // and the adapter's fragments, and then resynchronises screen casting.
            loadingView.setVisibility(View.GONE);
            if (refresh == Boolean.TRUE) {
                tabLayout.setVisibility(View.GONE);
                viewPager.resetPages();
                if (pagerAdapter != null) {
                    pagerAdapter.clearAll();
                }
                syncCastState();
            }
        }
    };

    /**
     * Sends page 1 with loadState as the final argument, which is -1 before any onChapterLoad and
     * 1 afterwards. It then rebinds the cast options for page 0, asks the view model to sync
     * casting and records a visit.
     */
    private void syncCastState() {
        ChapterNavigator navigator = viewModel.getNavigator();
        ClassCastScreenManager.getInstance()
                .sendPlayControl(navigator.getClazzId(),
                        navigator.getKnowledgeId(),
                        1, 1, loadState);
        bindCastOptions(0);
        viewModel.syncCast(this);
        trackVisit();
    }

    public Observer<Integer> statusObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer status) {
            // Status 0 shows the loading view, while 1 and 2 hide it; any other value leaves it
            // unchanged.
            if (status == STATE_LOADING) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (status == STATE_LOADED) {
                loadingView.setVisibility(View.GONE);
            } else if (status == 2) {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    public Observer<SimpleData> deleteObserver = new Observer<SimpleData>() {
        @Override
        public void onChanged(@Nullable SimpleData result) {
            if (result != null) {
                // A result of 1 counts as success. The card count is checked with the same rule as
                // confirmDelete: if at most one card remained, the chapter is gone, so the
                // activity returns RESULT_OK and finishes. Otherwise the content reloads. Any
                // other result shows the server's message in a toast.
                if (result.getResult() == 1) {
                    Knowledge2 knowledge = viewModel
                            .getNavigator().getKnowledge();
                    if (knowledge.cardList == null || knowledge.cardList.size() <= 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        viewModel.reloadContent();
                    }
                } else {
                    ToastUtils2.show(ChapterDetailActivity.this, result.getMsg());
                }
            }
        }
    };

    public Observer<String> errorObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String errMsg) {
            // Null or empty messages are ignored.
            if (!TextUtils.isEmpty(errMsg)) {
                showNoticeDialog(errMsg);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume because the home-key receiver and onDestroy stop it.
        VersionChecker.getInstance().start(versionCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, and the value "homekey" marks a
     * home-button press. In that case the version checker is stopped until the next onResume.
     */
    public BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String SYSTEM_DIALOG_REASON_KEY = "reason";
            String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    VersionChecker.getInstance().stop();
                }
            }
        }
    };

    public VersionChecker.VersionCallback versionCallback = new VersionChecker.VersionCallback() {
        @Override
        public void onVersionOutdated() {
            // Skipped while the activity is finishing, so no dialog is attached to a closing
            // window.
            if (!isFinishing()) {
                showOnlyOneClientDialog();
            }
        }
    };

    private void showOnlyOneClientDialog() {
        // The close broadcast is sent before the dialog appears. The dialog cannot be cancelled,
        // and its button goes through onBackPressed, so the ExitGuard gate still applies.
        sendBroadcast(new Intent("com.elnoren.misavio.aphone.bcr.close.video"));
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(ChapterDetailActivity.this)
                    .setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.page_only_one_client)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    onBackPressed();
                                }
                            }
                    ).create();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    @Override
    public void retry() {
        viewModel.reloadContent();
    }

    /**
     * Wrapper pages return their inner card fragment, and any other page, such as the blank page,
     * returns itself. It returns null when there is no adapter, no fragments, or the current index
     * is outside the list.
     */
    private Fragment getCurrentFragment() {
        if (pagerAdapter != null) {
            List<Fragment> fragments = pagerAdapter.getFragments();
            if (fragments == null || fragments.isEmpty()) {
                return null;
            }
            int index = viewPager.getCurrentPage();
            if (index < fragments.size()) {
                Fragment fragment = fragments.get(index);
                if (fragment instanceof CardWrapperFragment) {
                    return ((CardWrapperFragment) fragment).getCardFragment();
                }
                return fragment;
            }
        }
        return null;
    }

    /**
     * Public entry point that delegates to the view model's reload.
     */
    public void reloadChapter() {
        viewModel.reloadContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 26744 reloads the content on RESULT_OK.
        if (requestCode == 26744) {
            if (resultCode == RESULT_OK) {
                viewModel.reloadContent();
            }
        } else if (requestCode == REQUEST_EDIT_CHAPTER) {
            if (resultCode == RESULT_OK) {
                reloadChapter();
            }
        } else if (requestCode == 20565) {
            if (resultCode == RESULT_OK && data != null && data != null) {
                // When "level" is present and positive, it is decremented, handed back to the
                // caller and the activity finishes; for example, level 2 returns level 1. Level 0
                // is ignored. Without "level", a non-null "value" string is forwarded as a
                // CLIENT_WEB_EXTRAINFO event, but only when the current page is a
                // KnowledgeCardFragment.
                int layer = data.getIntExtra("level", -1);
                if (layer != -1) {
                    if (layer > 0) {
                        data.putExtra("level", layer - 1);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    String result = data.getStringExtra("value");
                    if (result != null &&
                            getCurrentFragment() instanceof KnowledgeCardFragment) {
                        KnowledgeCardFragment cardFragment = (KnowledgeCardFragment) getCurrentFragment();
                        cardFragment.sendWebEvent("CLIENT_WEB_EXTRAINFO", result);
                    }
                }
            }
        }
    }

    /**
     * Paired with the unregisterReceiver call in onDestroy.
     */
    public void registerHomeKeyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    public ExitGuard.ExitListener exitListener = new ExitGuard.ExitListener() {
        // Each of the three choices opens the gate and finishes. Cancel keeps exitAllowed false,
        // so the next back press shows the guard again.
        @Override
        public void onPrimary() {
            exitAllowed = true;
            finish();
        }

        @Override
        public void onSecondary() {
            exitAllowed = true;
            finish();
        }

        @Override
        public void onTertiary() {
            exitAllowed = true;
            finish();
        }

        @Override
        public void onCancel() {
            exitAllowed = false;
        }
    };

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == ChapterDetailActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == ChapterDetailActivity.this.toolbar.getRightAction()) {
                createDiscussion();
            } else if (view == ChapterDetailActivity.this.toolbar.getRightAction2()) {
                openNoticeCreator();
            }
        }
    };
}
