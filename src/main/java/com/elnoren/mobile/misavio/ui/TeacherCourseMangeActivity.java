/*
 * Runs a teacher's course management screen: a SwipeRecyclerView with a course header, a teacher
 * header, a settings footer and rows for teachers and assistants, each wired to open other screens
 * or change course settings on the server. onCreate reads the course, class, source flag and
 * authority from the intent, builds the views, then starts several independent loads whose
 * LiveData observers write back into the shared fields and the header, footer and adapter. Almost
 * every server call goes through RequestBuilder with a VerifyBodyParser whose onVerified re-runs
 * the same method with the same arguments, and a local parse method that turns the raw text into a
 * Result. The course, authority, cloneJson and publishStatus fields are shared by all handlers, so
 * views must exist before any load finishes. On leaving, the current course is handed back to the
 * caller through setResult.
 */
package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.CourseManageFooter;
import com.elnoren.misavio.aphone.ui.course.CourseManageHeader;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.CourseManageItem;
import com.elnoren.mobile.misavio.CourseTeacher;
import com.elnoren.mobile.misavio.model.CourseSync;
import com.elnoren.mobile.misavio.model.HeaderItem;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.mobile.misavio.view.TeacherCourseHeader;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.course.data.CourseRepository;
import app.course.data.WebLauncher;
import app.attachment.select.CourseFooterActionListener;
import app.api.ApiUrls2;
import app.course.repository.CourseRepository2;
import api.response.CourseRepository3;
import course.api.CourseApi;
import course.api.CourseUrls;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import e.g.u.f2.location.WebViewerLauncher;
import app.mobile.forward.CourseForwarder;
import app.group.select.GroupNavigator;
import notice.folder.edit.NoticeListFragment;
import app.peltemex.PelteMexPopup;
import app.course.list.MyCourseManager;
import app.resource.table.CourseResourceCache;
import app.user.detail.UserInfoLauncher;
import app.zendalin.hook.WebHookManager;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师管理课程
 */
@Deprecated
public class TeacherCourseMangeActivity extends BaseActivity {

    /**
     * Assigned in initViews; toolbarListener reacts only to its left action.
     */
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    /**
     * Central state read by nearly every handler without a null check, so the "course" extra is
     * required. It is replaced as a whole by a successful loadCourseData and by the create-course
     * and edit-introduce results.
     */
    public Course course;
    /**
     * Optional class from the intent or from the create-course result. openStatistics prefers its
     * id, and refreshCourseInfo copies its name into the course's class list when fromSource is 1.
     */
    public Clazz clazz;
    /**
     * Read from the "from" extra, defaulting to 0. The value 1 shows class and team management in
     * the footer and stops bindTeacherList from replacing the rows.
     */
    public int fromSource;

    public CourseManageHeader courseHeader;
    public TeacherCourseHeader teacherHeader;
    public CourseManageFooter footer;

    /**
     * Created in initViews over the same items list, so edits to items show after
     * notifyDataSetChanged.
     */
    public CourseManageAdapter adapter;
    /**
     * Row models for the adapter, rebuilt only by bindTeacherList; itemClickListener indexes this
     * list directly by the clicked position.
     */
    public List<CourseManageItem> items = new ArrayList<>();
    /**
     * May stay null. The permission checks block only when it is non-null with courseset 0 (or not
     * 1 for the swipe menu), so a null authority allows every action.
     */
    public CourseAuthority authority;
    /**
     * Filled by onManageResponseFor and passed to both clone flows; it is null until
     * loadCourseManage has succeeded.
     */
    public CourseCloneJson cloneJson;

    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;

    /**
     * Request codes given to startActivityForResult; onActivityResult acts only on the create,
     * introduce and add-member codes.
     */
    public static final int REQUEST_CREATE_COURSE = 0x8890;
    public static final int REQUEST_EDIT_INTRODUCE = 0x8891;
    public static final int REQUEST_ADD_MEMBER = 0x8892;
    public static final int REQUEST_CLAZZ_LIST = 0x8893;
    /**
     * Last known publish state, -1 until loadCourseMemberCount or a publish call succeeds.
     * updatePublishState sends nothing when asked for the value already stored here.
     */
    public int publishStatus = -1;

    /**
     * Only onItemClick does work here; the operation and tab callbacks are accepted and ignored.
     */
    public TeacherCourseHeader.OnItemOperationListener headerListener = new TeacherCourseHeader.OnItemOperationListener() {
        @Override
        public void onItemClick(HeaderItem headerItem) {
            // The header item is routed by its title text, not by an id.
            onHeaderItemClickFor(headerItem);
        }

        @Override
        public void onOperationStart() {
        }

        @Override
        public void onOperationEnd() {
        }

        @Override
        public void onOperationCancel() {
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
        }
    };

    /**
     * Callbacks from CourseManageFooter; each switch change starts a server call at once, and the
     * footer is not reset here if that call fails.
     */
    public CourseFooterActionListener footerListener = new CourseFooterActionListener() {
        @Override
        public void onTaskSyncCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The task-sync switch sends 1 or 0 through the same URL builder that loadClazzSetting
            // uses with -1.
            toggleCoursePublic(isChecked);
        }

        @Override
        public void onDeleteClick() {
            // Only role 1 may delete; for any other role the click does nothing and shows no
            // message.
            if (course.role == 1) {
                showDeleteCourseDialog();
            }
        }

        @Override
        public void onLogoSwitchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked logo switch is sent as status 0 by setNoticeState, an unchecked one as 1.
            setNoticeState(isChecked);
        }

        @Override
        public void onSyncCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sends the invite-code status for the current account as 1 or 0; the reply updates
            // the footer sync info.
            loadCourseSyncStatus(isChecked);
        }

        @Override
        public void onTaskPublishClick() {
            showPublishTaskMenu();
        }

        @Override
        public void onTeamManageClick() {
            CourseTeacherListActivity.start(TeacherCourseMangeActivity.this, course);
        }

        @Override
        public void onClazzManageClick() {
            // The class list screen is started for a result, but onActivityResult has no branch
            // for REQUEST_CLAZZ_LIST.
            CourseClazzListActivity.startForResult(TeacherCourseMangeActivity.this, course.id, course.role, REQUEST_CLAZZ_LIST);
        }

        @Override
        public void onImportCourseClick() {
            String courseId = course.id;
            // The import page is opened through the web hook handler rather than a direct
            // activity.
            String importCoursePageUrl = CourseUrls.importCoursePageUrl(courseId);
            WebHookManager.getInstance().getHookHandler().openLink(TeacherCourseMangeActivity.this,
                    new WebLink().setUrl(importCoursePageUrl));
        }

        @Override
        public void onRestartClick() { // 重新开课: create mode
            // Opens CreateCourseActivity in mode 30724 with the current course, without waiting
            // for a result.
            openCreateCourseMode();
        }

        @Override
        public void onExportCourseClick() {
            // The export page is opened through the same hook handler as import.
            String authorizeUrl = CourseUrls.authorizeUrl(course.id);
            WebHookManager.getInstance().getHookHandler().openLink(TeacherCourseMangeActivity.this,
                    new WebLink().setUrl(authorizeUrl));
        }

        @Override
        public void onCourseWeightClick() {
            // Requires at least one class; with a null or empty class list the click is ignored
            // without a message.
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                openCourseWeight();
            }
        }

        @Override
        public void onCloneClick() {
            showCloneMenu();
        }
    };

    /**
     * Callbacks from the course header card; each forwards to an open or load method below.
     */
    public CourseManageHeader.OnHeaderActionListener courseHeaderListener = new CourseManageHeader.OnHeaderActionListener() {
        @Override
        public void onNoticeClick() {
            checkNoticeList();
        }

        @Override
        public void onCourseClick() {
            //判断是否有权限创建课程
            if (authority != null) {
                // Blocks only when authority was loaded and courseset is 0; a null authority falls
                // through to openCreateCourse.
                if (authority.getCourseset() == 0) { //无权限创建课程
                    ToastUtils2.show(TeacherCourseMangeActivity.this, getString(R.string.no_permission));
                    return;
                }
            }
            openCreateCourse();
        }

        @Override
        public void onIntroduceClick() {
            // Opens the editor for a result so refreshCourseInfo can show the edited introduction.
            openEditIntroduce();
        }

        @Override
        public void onResourceClick() {
            // Opens the teacher data screen with id and name only, unlike openTeacherData, which
            // also sends the mapping course id and sends mirror courses to a web page.
            openTeacherDataByName();
        }

        @Override
        public void onTestClick() {
            // Opens the same published-list page as openCourseExam.
            openExamResults();
        }

        @Override
        public void onStatisticsClick() {
            openStatistics();
        }
    };

    /**
     * Handles taps on the swipe menu buttons of teacher rows.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Drops taps that CommonUtils.isFastClick reports as too quick, so a double tap cannot
            // open two screens or two dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // menuCreator adds "setting" first and "delete" second to the right menu, so 0 opens
            // authority settings and any other value asks to delete.
            int direction = menuBridge.getPosition(); // 左侧还是右侧菜单。
            // The position comes from the adapter, and the row is read through the adapter instead
            // of from items.
            CourseManageItem item = adapter.getItem(position);
            if (direction == 0) {
                openTeacherAuthoritySetting(item);
                // The menu is closed after the action has started so the row slides back.
                menuBridge.closeMenu();// 关闭被点击的菜单。
            } else {
                showDeleteTeacherDialogFor(item);
                menuBridge.closeMenu();
            }
        }
    };

    /**
     * Callbacks raised from inside adapter rows.
     */
    public CourseManageAdapter.OnItemActionListener adapterListener = new CourseManageAdapter.OnItemActionListener() {
        @Override
        public void onAddMemberClick(CourseManageItem item) {
            // The row type decides whether the add-member screen adds teachers or assistants.
            openAddMemberFor(item);
        }

        @Override
        public void onHiddenChanged(boolean isChecked) {
            // The hidden switch goes to setCourseHidden, whose reply changes the course's bullet
            // format.
            setCourseHidden(isChecked);
        }
    };

    /**
     * Builds swipe menus per row; only course-teacher rows get buttons, so description and other
     * rows cannot be swiped open.
     */
    public SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftSwipeMenu, SwipeMenu rightSwipeMenu, int position) {
            int itemType = adapter.getItemViewType(position);
            // Compares the view type with the enum ordinal, so the adapter must report ordinals of
            // CourseManageAdapter.ItemType.
            if (itemType == CourseManageAdapter.ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) {
                //有设置权限才可以显示
                if (authority != null) {
                    // With authority loaded, anything but courseset 1 leaves the menu empty; with
                    // null authority the buttons are added.
                    if (authority.getCourseset() != 1) {
                        return;
                    }
                }
                // Both buttons go on the right side, setting before delete, and that order is what
                // menuItemClickListener relies on.
                rightSwipeMenu.addMenuItem(buildMenuItem(getString(R.string.common_setting),
                        getResources().getColor(R.color.common_stick)));
                rightSwipeMenu.addMenuItem(buildMenuItem(getString(R.string.delete_resource),
                        getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * One Paint reused by buildMenuItem to measure button text; its size is set again on every
     * call.
     */
    public Paint textPaint = new Paint();

    /**
     * Routes row taps by CourseManageItem type code; types not listed here, such as the
     * description rows, do nothing.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            // The position is used as an index into items, so it must line up with the adapter's
            // row order.
            CourseManageItem item = items.get(position);
            // Type 17920 passes through the same courseset gate as the header's course click
            // before opening the create screen.
            if (item.getType() == 17920) {
                if (authority != null) {
                    if (authority.getCourseset() == 0) { //无权限创建课程
                        ToastUtils2.show(TeacherCourseMangeActivity.this, getString(R.string.no_permission));
                        return;
                    }
                }
                openCreateCourse();
                return;
            }
            //修改简介
            if (item.getType() == 17921) {
                openEditIntroduce();
                return;
            }
            // Type 17925 is used by bindTeacherList for both teacher and assistant rows, so both
            // open the user profile.
            if (item.getType() == 17925) {
                openTeacherProfile(item);
                return;
            }
            // Type 17924 asks to delete the course, and only for role 1.
            if (item.getType() == 17924) {
                //创建者才能删课
                if (course.role == 1) {
                    showDeleteCourseDialog();
                }
                return;
            }
            // Type 17927 shows the same clone popup as the footer's clone button.
            if (item.getType() == 17927) {
                showCloneMenu();
            }
        }
    };

    /**
     * Matches the chosen option against localized strings, so the popup's array entries must equal
     * these string resources exactly. Any other text does nothing.
     */
    public PelteMexPopup.OnOptionSelectedListener cloneMenuListener = new PelteMexPopup.OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(String option) {
            if (StringUtils3.equals(option, getString(R.string.course_clone_self))) {
                openCloneSelf();
            } else if (StringUtils3.equals(option, getString(R.string.course_clone_other))) {
                openCloneOther();
            } else if (StringUtils3.equals(option, getString(R.string.course_task_publish_to_student))) {
                // Publish to students sends state 1 and the QR-code option sends state 2; both go
                // through the duplicate check in updatePublishState.
                updatePublishState(1);
            } else if (StringUtils3.equals(option, getString(R.string.course_task_publish_qr_code))) {
                updatePublishState(2);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Handles the same four options as cloneMenuListener, so whichever popup is shown, a matching
     * text has the same effect.
     */
    public PelteMexPopup.OnOptionSelectedListener publishMenuListener = new PelteMexPopup.OnOptionSelectedListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onOptionSelected(String option) {
            if (StringUtils3.equals(option, getString(R.string.course_clone_self))) {
                openCloneSelf();
            } else if (StringUtils3.equals(option, getString(R.string.course_clone_other))) {
                openCloneOther();
            } else if (StringUtils3.equals(option, getString(R.string.course_task_publish_to_student))) {
                updatePublishState(1);
            } else if (StringUtils3.equals(option, getString(R.string.course_task_publish_qr_code))) {
                updatePublishState(2);
            }
        }
    };

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View base) {
            // Only the left action is handled; it takes the same path as the back key so the
            // course is returned to the caller.
            if (base == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };


    /**
     * Pushes the current course into the course header and redraws its name, logo and
     * introduction. When opened from source 1 with a class, the class name is copied into the
     * matching entry of course.clazzList. In that branch clazzList must be non-null or the loop
     * throws.
     */
    private void refreshCourseInfo() {
        courseHeader.setCourse(course);
        courseHeader.updateName();
        courseHeader.updateLogo();
        courseHeader.updateIntroduce();
        if (fromSource == 1 && clazz != null) {
            // Matches by id and stops at the first hit; for example a clazz with id "7" renames
            // only the first list entry whose id is "7", and nothing changes if none matches.
            for (Clazz c : course.clazzList) {
                if (StringUtils3.equals(c.id, clazz.id)) {
                    c.name = clazz.name;
                    break;
                }
            }
        }
    }

    /**
     * Spreads the current authority, possibly null, to the headers, adapter and footer. It runs
     * after a fetch or at once when the intent carried an authority, so initViews must already
     * have run.
     */
    private void applyCourseAuthority() {
        List<HeaderItem> items = new ArrayList<>();

        if (authority == null) {
            int role = course.role;
            // Both branches show the teacher items; the authority changes only what the adapter,
            // footer and course header are told.
            teacherHeader.showTeacherItems();
        } else {
            teacherHeader.showTeacherItems();
            // Guards against a missing adapter; in the onCreate path initViews has already created
            // it.
            if (adapter != null) {
                adapter.setCourseAuthority(authority);
            }
        }

        // The list passed here is the new local list above, which nothing fills, so the teacher
        // header is set up with no items.
        teacherHeader.setUp(items);
        footer.setCourseAuthority(authority);
        courseHeader.setCourseAuthority(authority);
    }


    /**
     * Sends a new publish state, 1 or 2, for the course. The duplicate check means a second tap on
     * the current option sends nothing; for example with publishStatus 1, choosing
     * publish-to-students returns at once. On success onPublishResultFor stores the state and
     * updates the footer label.
     */
    private void updatePublishState(final int status) {
        if (status == publishStatus) {
            return;
        }
        String url = ApiUrls.updateCourseOfferedUrl(course.id, status);
        // If the response needs verification, the parser's callback calls this method again with
        // the same status once verification ends.
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                updatePublishState(status);
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                // parseText builds the Result by hand from the raw text; parseActivityTranModeFor
                // then sets its status and message.
                Result result = new Result();
                result.setRawData(responseText);
                parseActivityTranModeFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // The loading overlay stays up from the pending state until success or error.
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onPublishResultFor(result.data, status);
                } else if (result.isError()) {
                    // On error only the overlay is hidden; the footer keeps showing the old state
                    // and no message appears.
                    loadingView.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Builds a popup from the course_clone_menu string array and shows it over the window's decor
     * view.
     */
    private void showCloneMenu() {
        PelteMexPopup popup = new PelteMexPopup();
        List<String> menu = new ArrayList<>();
        String[] options = getResources().getStringArray(R.array.course_clone_menu);
        menu.addAll(Arrays.asList(options));
        popup.showOptions(TeacherCourseMangeActivity.this, menu);
        // The option listener is registered through setCancelListener, and its onOptionSelected
        // handles the taps.
        popup.setCancelListener(cloneMenuListener);
        popup.show(getWindow().getDecorView());
    }

    /**
     * Fallback used by openDiscussListFor when the course has no class list: it queries the group
     * URL and opens the topic list only after a success response. The class id is passed through
     * unchanged to the topic list intent.
     */
    private void loadDiscussStatus(final int clazzId) {
        String url = ApiUrls.createGroupUrl(course.id);
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadDiscussStatus(clazzId);
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                // DataParser.parseResultStatus fills the Result's status from the raw text, which
                // the observer then checks for 1.
                DataParser.parseResultStatus(TeacherCourseMangeActivity.this, result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResult(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                } else if (result.isSuccess()) {
                    // The list is opened only when the server reports status 1. Other
                    // statuses and errors end silently.
                    if (result.data != null && result.data.getStatus() == 1) {
                        Intent intent = GroupNavigator.createCourseTopicListIntentNoDiscuss(TeacherCourseMangeActivity.this,
                                null, course.bbsid, null, course, 1, clazzId, course.clazzList);
                        startActivity(intent);
                    }
                } else if (result.isError()) {

                }
            }
        });
    }

    /**
     * Asks before deleting; only the confirm button reaches deleteCourseFromServer, and both
     * buttons close the dialog first.
     */
    private void showDeleteCourseDialog() {
        CustomerDialog customerDialog = new CustomerDialog(TeacherCourseMangeActivity.this);
        customerDialog.setMessageText(getResources().getString(R.string.delete_course));
        customerDialog.setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCourseFromServer();
            }
        });
        customerDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.show();
    }

    /**
     * Deletes the current course with an empty string and zero for the other URL arguments. On
     * success onDeleteCourseResultFor refreshes the course list and closes this screen.
     */
    private void deleteCourseFromServer() {
        String url = ApiUrls2.leftSlipUrl(course.id, "", 0L, 0, "");
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                deleteCourseFromServer();
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                // parseStatusFor skips parsing when the raw text is empty, and the Result then has
                // no status set from the body.
                parseStatusFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    // The overlay is hidden before the handler, because a successful delete calls
                    // finish.
                    onDeleteCourseResultFor(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same popup set-up as showCloneMenu but with the publish-task options; the footer hides the
     * task publish entry in initFooter.
     */
    private void showPublishTaskMenu() {
        PelteMexPopup popup = new PelteMexPopup();
        List<String> menu = new ArrayList<>();
        String[] options = getResources().getStringArray(R.array.course_publish_task_menu);
        menu.addAll(Arrays.asList(options));
        popup.showOptions(TeacherCourseMangeActivity.this, menu);
        popup.setCancelListener(publishMenuListener);
        popup.show(getWindow().getDecorView());
    }

    /**
     * Clears the empty flag on the first type-17921 row, then hands the current course to the
     * adapter and redraws all rows.
     */
    private void refreshTeacherItems() {
        for (CourseManageItem item : items) {
            if (item.getType() == 17921) {
                item.setEmpty(false);
                break;
            }
        }
        adapter.setCourse(course);
        adapter.notifyDataSetChanged();
    }


    /**
     * Asks the notice service for the first page of up to 10 notices of this course for the
     * current account's puid. The course key gets a different prefix for mirror courses; for
     * example course id "42" becomes "fyjxcourseId42" when isMirror is 1 and "courseId42"
     * otherwise. handleNoticeResponse then opens either the notice creator or the notice list.
     */
    private void loadNoticeCount() {

        String baseUrl = "https://notice.example/";
        ApiClients.createInterceptedRequest(baseUrl)
                .create(CourseApi.class)
                .getMyNotices(String.valueOf(1),
                        10,
                        "",
                        course.isMirror == 1 ? "fyjxcourseId" + course.id : "courseId" + course.id,
                        1, 10,
                        AccountManager.getInstance().getCurrentAccount().getPuid())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> r) {
                        if (r.isLoading()) {
                            loadingView.setVisibility(View.GONE);
                        } else if (r.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // The raw body string is passed on; handleNoticeResponse ignores a
                            // blank one.
                            handleNoticeResponse(r.data);
                        } else if (r.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // The only error path in this file that shows the error's own message
                            // to the user.
                            ToastUtils2.show(TeacherCourseMangeActivity.this, r.error.getMessage());
                        }
                    }
                });
    }

    /**
     * Opens CreateCourseActivity in mode 30722 for a result; onActivityResult then takes the
     * returned course and class.
     */
    private void openCreateCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        intent.putExtra("mode", 30722);
        // The cast picks the Parcelable overload of putExtra for the course.
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_CREATE_COURSE);
    }

    /**
     * Called for every value the authority LiveData emits, including null; applyCourseAuthority
     * then pushes it to all views.
     */
    private void onAuthorityChanged(CourseAuthority authority) {
        this.authority = authority;
        applyCourseAuthority();
    }

    /**
     * Sends the authority as well so the editor can apply the same permissions; the result
     * replaces course.
     */
    private void openEditIntroduce() {
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", authority);
        startActivityForResult(intent, REQUEST_EDIT_INTRODUCE);
    }

    /**
     * Reloads the full course for the current account. On a result of 1 the server copy replaces
     * course but keeps the local isMirror and fid, which the response is not relied on to carry.
     * Only the footer is given the new course; headers and adapter keep the previous object.
     */
    private void loadCourseData() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // The call's return value is not used; only the lookup itself is made.
        CourseResourceCache.getInstance(this).getTeacherPersonId(uid, course.id);

        CourseRepository3.getInstance().loadCourse(this, AccountManager.getInstance().getCurrentAccount().getPuid(),
                course.id, this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadCourseData();
                    }
                }).observe(this, new Observer<Resource2<Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<Course>> r) {
                if (r.isLoading()) {

                } else if (r.isSuccess()) {
                    if (r.data != null && r.data.getResult() == 1) {
                        Course data = r.data.getData();
                        // isMirror is copied before the swap because later URL choices, such as
                        // notices and statistics, branch on it.
                        data.isMirror = course.isMirror;
                        data.fid = course.fid;
                        course = data;
                        footer.setCourse(course);
                    }
                } else if (r.isError()) {

                }
            }
        });
    }

    /**
     * Fetches permissions for the course and forwards each emitted value, possibly null, to
     * onAuthorityChanged.
     */
    private void loadCourseAuthority() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        CourseResourceCache.getInstance(this).getTeacherPersonId(uid, course.id);
        CourseRepository2.getInstance().fetchAuthority(course.id,
                this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadCourseAuthority();
                    }
                }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                onAuthorityChanged(courseAuthority);
            }
        });
    }

    /**
     * Hands the course and cloneJson to the forwarder with 0 as the last argument; cloneJson is
     * null if loadCourseManage has not yet succeeded.
     */
    private void openCloneOther() {
        CourseForwarder.forwardCourse(this, course, cloneJson, 0);
    }

    /**
     * Opens CreateCourseActivity in mode 30723 with the course and the clone data, without waiting
     * for a result.
     */
    private void openCloneSelf() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 30723);
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", cloneJson);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Creates the footer and shows management entries by source: source 1 shows class and team
     * management, any other value hides both. The task publish entry is always hidden and the logo
     * switch is refreshed in both branches.
     */
    private void initFooter() {
        footer = new CourseManageFooter(this);
        footer.setOnClickListener(footerListener);
        footer.setUser(AccountManager.getInstance().getCurrentAccount());
        footer.setCourse(course);
        footer.hideTaskPublish();
        if (fromSource == 1) {
            footer.showClazzManage();
            footer.showTeamManage();
            footer.updateLogoSwitch();
        } else {
            footer.hideClazzManage();
            footer.hideTeamManage();
            footer.updateLogoSwitch();
        }
    }

    /**
     * The introduction area starts hidden; refreshCourseInfo later calls updateIntroduce after a
     * course edit.
     */
    private void initCourseHeader() {
        courseHeader = new CourseManageHeader(this);
        courseHeader.setCourse(course);
        courseHeader.updateLogo();
        courseHeader.updateName();
        courseHeader.hideIntroduceContainer();
    }

    /**
     * The items and tabs are set up before the listener is set and the change is announced.
     */
    private void initTeacherHeader() {
        teacherHeader = new TeacherCourseHeader(this);
        teacherHeader.initTitle();
        teacherHeader.initItems();
        teacherHeader.initTabs();
        teacherHeader.showTeacherItems();
        teacherHeader.setOnItemOperationListener(headerListener);
        teacherHeader.notifyItemsChanged();
    }

    /**
     * Builds every view before any load starts, because the observers write to loadingView,
     * footer, headers and adapter. The headers and footer must exist before they are added to the
     * list, and the adapter is set last.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.title_course_manage));
        loadingView = findViewById(R.id.loading_view);
        // The overlay starts hidden; each load shows it while pending.
        loadingView.setVisibility(View.GONE);
        initCourseHeader();
        initTeacherHeader();
        initFooter();

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_course_manage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        // Headers appear in the order added, so the course card sits above the teacher header.
        recyclerView.addHeaderView(courseHeader);
        recyclerView.addHeaderView(teacherHeader);
        recyclerView.addFooterView(footer);
        courseHeader.setOnClickListener(courseHeaderListener);

        adapter = new CourseManageAdapter(items, this);
        adapter.setOnItemActionListener(adapterListener);
        adapter.setCourse(course);
        // authority may still be null here; applyCourseAuthority sets it again once it is known.
        adapter.setCourseAuthority(authority);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Reads the invite-code status for the current account and, on success, passes the parsed
     * CourseSync to the footer.
     */
    private void loadCourseStatus() {
        String url = ApiUrls.inviteCodeStatusUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid());
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseStatus();
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                parseCourseSyncFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onSyncResultFor(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Reads the course-offered value; parseActivityTranModeFor stores the data's activityTranMode
     * as an Integer, which onPublishStatusResultFor keeps as publishStatus. A missing data object
     * gives 0.
     */
    private void loadCourseMemberCount() {
        String url = ApiUrls.getCourseOfferedUrl(course.id);
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseMemberCount();
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                parseActivityTranModeFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onPublishStatusResultFor(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Reads the synActive setting by sending -1 instead of 1 or 0. parseIntResultFor puts the
     * integer in the Result, and applyPublishCountFor passes it to the footer's sync switch.
     */
    private void loadClazzSetting() {
        String url = ApiUrls.synActiveEnableUrl(course.id, -1);
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadClazzSetting();
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                parseIntResultFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    applyPublishCountFor(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Loads the team, clone and creator data with a converter that parses the whole body into
     * TeacherCourseManageResponse. It runs at start, after members are added and after a teacher
     * is removed, and each time bindTeacherList rebuilds the rows.
     */
    private void loadCourseManage() {
        new RequestBuilder().converter(new ResponseConverter<TeacherCourseManageResponse>() {
            @Override
            public TeacherCourseManageResponse convert(ResponseBody responseBody) throws IOException {
                // Reading responseBody.string() uses up the body, so it is read once here.
                return JsonParser.getInstance().fromJson(responseBody.string(), TeacherCourseManageResponse.class);
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .getTeacher(course.id).observe(this, new Observer<Resource2<TeacherCourseManageResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<TeacherCourseManageResponse> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    // A null body or a result other than 1 leaves the rows and footer as they
                    // were.
                    if (result.data != null && result.data.getResult() == 1) {
                        onManageResponseFor(result.data);
                    }
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Passes the course, authority and role to the knowledge screen.
     */
    private void openCourseKnowledge() {
        Intent intent = new Intent(this, TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("authority", authority);
        intent.putExtra("role", course.role);
        startActivity(intent);
    }

    /**
     * The published-list URL is a format string filled with the course id and opened as web type
     * 1.
     */
    private void openCourseExam() {
        WebLauncher.getInstance().openWeb((Context) this, "已发放", 1, String.format(ApiUrls.publishListUrl(), course.id));
    }

    /**
     * Opens the statistics web page for one class. The class id comes from clazz if set, else the
     * first class of the course, else an empty string; for example with no clazz and classes
     * ["5","9"] it uses "5". Mirror courses use their own URL with two arguments, others add the
     * person id.
     */
    private void openStatistics() {
        String title = getResources().getString(R.string.course_statistics);
        String clazzId = clazz != null ? clazz.id : (
                (course.clazzList == null || course.clazzList.isEmpty()) ? "" : course.clazzList.get(0).id
        );

        String url;
        if (course.isMirror == 1) {
            url = String.format(ApiUrls.mirrorCourseStatisticUrl(), course.id, clazzId);

        } else {
            url = String.format(ApiUrls.mobileIndexUrl(), course.id, clazzId, course.personid);
        }

        // This overload also passes the course to WebLauncher.
        WebLauncher.getInstance().openWeb(this, title, 2, url, course);
    }

    /**
     * Same title, type and URL as openCourseExam.
     */
    private void openExamResults() {
        WebLauncher.getInstance().openWeb((Context) this, "已发放", 1, String.format(ApiUrls.publishListUrl(), course.id));
    }

    /**
     * The weight screen gets a copy made by CourseRepository.copyCourseWithClazzes instead of the
     * course field.
     */
    private void openCourseWeight() {
        Course weightCourse = CourseRepository.copyCourseWithClazzes(course);
        Intent intent = new Intent(this, CourseWeightActivity.class);
        intent.putExtra("course", (Parcelable) weightCourse);
        startActivity(intent);
    }

    /**
     * Same URL as the exam pages but with an empty title and web type 2.
     */
    private void openHomework() {
        WebLauncher.getInstance().openWeb((Context) this, "", 2, String.format(ApiUrls.publishListUrl(), course.id));
    }

    /**
     * Opens the notice list at once when classes exist, skipping the notice count check that
     * checkNoticeList does; without classes it asks the user to create a class first.
     */
    private void openNoticeList() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("kw", "");
            bundle.putString("courseId", course.id);
            bundle.putString("courseName", course.name);
            bundle.putSerializable("clazzList", course.clazzList);
            // isMirror is put as Serializable, so the fragment reads it back with getSerializable.
            bundle.putSerializable("isMirror", course.isMirror);
            FragmentLauncher.startFragment(this, NoticeListFragment.class, bundle);

        } else {
            ToastUtils2.showLong(this, "请先新建班级");
        }
    }


    /**
     * Variant of the notice flow that builds the full URL itself and uses a Retrofit Call. A
     * result of 1 with allCount 0 opens the notice creator, any other count opens the notice list.
     * Failures and non-success HTTP codes end silently.
     */
    private void loadAndOpenNotice() {
        final String url = ApiUrls2.getMyNoticesUrl(this, String.valueOf(1),
                10, "",
                course.isMirror == 1 ? "fyjxcourseId" + course.id : "courseId" + course.id,
                1, 10);

        ApiClients.createRequest("https://notice.example/")
                .create(CourseApi.class)
                .fetchStringCall(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                JSONObject json = new JSONObject(response.body());
                                int result = json.getInt("result");
                                // allCount is read before result is checked, so a body without a
                                // data object ends in the JSONException catch even when result is
                                // not 1.
                                int allCount = json.getJSONObject("data").getInt("allCount");
                                if (result == 1) {
                                    if (allCount == 0) {
                                        WebLauncher.getInstance().openCreateNotice(TeacherCourseMangeActivity.this, course.id,
                                                course.name, course.isMirror, course.clazzList);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("kw", "");
                                        bundle.putString("courseId", course.id);
                                        bundle.putString("courseName", course.name);
                                        bundle.putSerializable("clazzList", course.clazzList);
                                        bundle.putSerializable("isMirror", course.isMirror);
                                        FragmentLauncher.startFragment(TeacherCourseMangeActivity.this,
                                                NoticeListFragment.class, bundle);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {

                    }
                });

    }

    /**
     * Fetches the notice count only when the course has classes; otherwise it asks the user to
     * create a class first.
     */
    private void checkNoticeList() {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            loadNoticeCount();
        } else {
            ToastUtils2.showLong(this, "请先新建班级");
        }
    }

    private void openClassPpt() {
        Intent intent = new Intent(this, ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Parses the notice-count reply. A blank string does nothing; result 1 with allCount 0 opens
     * the creator and a higher count opens the list fragment. Any other result shows the server's
     * errorMsg or a fixed failure text. Malformed JSON is only logged.
     */
    private void handleNoticeResponse(String response) {
        try {
            if (!StringUtils3.isBlank(response)) {
                JSONObject object = new JSONObject(response);
                int result = object.getInt("result");
                if (result == 1) {
                    int allCount = object.getJSONObject("data").getInt("allCount");
                    if (allCount == 0) {
                        // Uses CourseRepository.getClazzList(course) for the classes here rather
                        // than reading course.clazzList directly.
                        WebLauncher.getInstance().openCreateNotice(this, course.id, course.name, course.isMirror, CourseRepository.getClazzList(course));
                    } else {
                        Intent intent = new Intent(this, NoticeListFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("kw", "");
                        bundle.putString("courseId", course.id);
                        bundle.putString("courseName", course.name);
                        bundle.putSerializable("clazzList", CourseRepository.getClazzList(course));
                        bundle.putSerializable("isMirror", course.isMirror);
                        intent.putExtras(bundle);
                        // The fragment is started from the bundle; the Intent built above is not
                        // what launches it.
                        FragmentLauncher.startFragment(this, NoticeListFragment.class, bundle);
                    }
                } else {
                    String errorMsg = object.optString("errorMsg");
                    if (!StringUtils3.isBlank(errorMsg)) {
                        ToastUtils2.show(this, errorMsg);
                    } else {
                        ToastUtils2.show(this, "打开通知列表失败了");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as openCloneSelf but with mode 30724 and no clone data.
     */
    private void openCreateCourseMode() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 30724);
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Turns the "data" array of a JSON text into CourseAuthority objects with the Gson TypeToken.
     * Empty input, a missing array or malformed JSON all give an empty list, never null.
     */
    private List<CourseAuthority> parseAuthorities(String json) {
        List<CourseAuthority> authorities = new ArrayList<>();
        if (StringUtils3.isEmpty(json)) {
            return authorities;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                // The unchecked cast is needed because fromJson with a Type returns an untyped
                // result.
                authorities = (List<CourseAuthority>) JsonParser.getInstance().fromJson(jsonArray.toString(),
                        new TypeToken<List<CourseAuthority>>() {
                        }.getType());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorities;
    }

    /**
     * Mirror courses open a web page for the phone data URL; others open the native data screen
     * with the mapping course id as well.
     */
    private void openTeacherData() {
        if (course.isMirror == 1) {
            WebViewerLauncher.openWebViewer(this, "", app.course.api.ApiUrls.getPhoneDataUrl(course.id, "", "t"));
        } else {
            Intent intent_teacher = new Intent(this, TeacherCourseDataActivity.class);
            intent_teacher.putExtra("courseId", course.id);
            intent_teacher.putExtra("mappingCourse", course.mappingcourseid);
            intent_teacher.putExtra("courseName", course.name);
            startActivity(intent_teacher);
        }
    }

    private void openTeacherDataByName() {
        Intent intent_teacher = new Intent(this, TeacherCourseDataActivity.class);
        intent_teacher.putExtra("courseId", course.id);
        intent_teacher.putExtra("courseName", course.name);
        startActivity(intent_teacher);
    }

    /**
     * Applies results from screens opened for a result. A created course replaces both course and
     * clazz; an edited introduction replaces only course. Both need RESULT_OK and non-null data.
     * Adding members reloads the team list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_COURSE) {
            if (resultCode == RESULT_OK && data != null) {
                Course c = data.getParcelableExtra("course");
                Clazz cz = data.getParcelableExtra("clazz");
                course = c;
                // clazz may become null here; refreshCourseInfo then skips the class rename.
                clazz = cz;
                refreshCourseInfo();

            }
        } else if (requestCode == REQUEST_EDIT_INTRODUCE) {
            if (resultCode == RESULT_OK && data != null) {
                course = data.getParcelableExtra("course");
                refreshCourseInfo();
            }
        } else if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_OK) {
            loadCourseManage();
        }
    }

    /**
     * Hands the current, possibly edited, course back as RESULT_CANCELED so the caller can refresh
     * its copy.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Reads the intent, builds the views, then starts the loads, which run in parallel and finish
     * in any order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course_mange);
        // Required: the view set-up and every load read course right away.
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        fromSource = getIntent().getIntExtra("from", 0);
        // An authority from the intent avoids a network fetch.
        authority = getIntent().getParcelableExtra("authority");

        // Must precede the loads, whose observers touch the views.
        initViews();
        loadCourseData();
        loadCourseMemberCount();
        loadClazzSetting();
        loadCourseManage();
        if (authority == null) {
            // Without a passed authority it is fetched, and applyCourseAuthority runs only when
            // that fetch emits.
            loadCourseAuthority();
        } else {
            applyCourseAuthority();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Swipe-to-close returns the course the same way onBackPressed does.
     */
    @Override
    public void onSwipeToCloseBefore() {
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        setResult(RESULT_CANCELED, intent);
        super.onSwipeToCloseBefore();
    }

    /**
     * Sends the invite-code sync flag as 1 or 0 for the current account. The overlay is shown
     * before the request, not only in the pending state. On success onSyncStatusResult writes the
     * requested value into the returned CourseSync before the footer shows it.
     */
    private void loadCourseSyncStatus(final boolean isSyncToStudent) {
        String url = ApiUrls.setInviteCodeStatusUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), isSyncToStudent ? 1 : 0);
        loadingView.setVisibility(View.VISIBLE);
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseSyncStatus(isSyncToStudent);
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                parseCourseSyncFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onSyncStatusResult(result.data, isSyncToStudent ? 1 : 0);

                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the cover-hidden flag, inverted from the argument: isOff true sends 0 and false sends
     * 1. The reply's boolean "status" is turned into 1 or 0, and on success the sent value is
     * written into the first course setting.
     */
    private void setNoticeState(final boolean isOff) {
        final int status = isOff ? 0 : 1;
        String url = ApiUrls.updateHidCourseCoverUrl(course.id, status);
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                setNoticeState(isOff);
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                parseStatusMessageFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this,
                new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onHiddenResultFor(apiResponse.data, status);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends 1 or 0 to the synActive URL; the result only shows a success or failure toast and does
     * not update local state.
     */
    private void toggleCoursePublic(final boolean isPublic) {
        String url = ApiUrls.synActiveEnableUrl(course.id, isPublic ? 1 : 0);
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                toggleCoursePublic(isPublic);
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                DataParser.parseResultStatus(TeacherCourseMangeActivity.this, result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onSettingResultFor(apiResponse.data, isPublic ? 1 : 0);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Posts the course id and a string "isHiddenVal" that is the negation of the argument: hidden
     * true sends "false". The reply's "succ" flag decides success, and onBulletFormatResult then
     * sets the course's bullet format from the same argument.
     */
    private void setCourseHidden(final boolean hidden) {
        String url = ApiUrls2.getCourseHiddenUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", course.id);
        // Joining with an empty string turns the boolean into the text "true" or "false".
        params.put("isHiddenVal", "" + !hidden);

        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                setCourseHidden(hidden);
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                parseSuccessResultFor(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .postResultByUrl(url, params).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onBulletFormatResult(apiResponse.data, hidden);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Confirms removal of a team member; a teacher with role 1 gets the teacher message and any
     * other role gets the assistant message. Only confirm calls removeTeacher.
     */
    private void showDeleteTeacherDialogFor(final CourseManageItem item) {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessageText(item.getCourseTeacher().getRole() == 1 ?
                getResources().getString(R.string.delete_course_teacehr) : getResources().getString(R.string.delete_course_assistant));
        customerDialog.setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeTeacher(item);
            }
        });
        customerDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.show();
    }

    /**
     * Only on status 1 is data read; parseIntResultFor stores an Integer in that case, so the cast
     * holds, and optInt gives 0 when "data" is missing.
     */
    private void applyPublishCountFor(Result result) {
        if (result.getStatus() == 1) {
            int count = (Integer) result.getData();
            footer.updateSyncSwitch(count);
        }
    }

    /**
     * Maps a body like {"status":true,"msg":"..."} to status 1 and that message; false or a
     * missing key gives 0. Blank text or malformed JSON leaves the Result as built in parseText.
     */
    private void parseStatusMessageFor(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean status = jsonObject.optBoolean("status");
            String msg = jsonObject.optString("msg");
            result.setStatus(status ? 1 : 0);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "result" into the status. On 1 it turns the "data" object into a CourseSync; on any
     * other value it keeps "errorMsg" as the message.
     */
    private void parseCourseSyncFor(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                // data may be absent even when result is 1. In that case the Result keeps no
                // data.
                if (data != null) {
                    CourseSync courseSync = JsonParser.getInstance().fromJson(data.toString(),
                            CourseSync.class);
                    result.setData(courseSync);
                }
            } else {
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A body with "succ" true gives status 1. Otherwise status 0 with "msg" or, if that is empty,
     * a fixed text about failing to set the chapter numbering state. Empty text leaves the Result
     * unchanged.
     */
    private void parseSuccessResultFor(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean succ = jsonObject.optBoolean("succ");
            if (succ) {
                result.setStatus(1);
            } else {
                String error = jsonObject.optString("msg");
                result.setStatus(0);
                result.setMessage(StringUtils3.isEmpty(error) ? "设置章节序号状态失败" : error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror courses open the permission settings web page for the teacher's person id with
     * toolbar type 2 and the client tool on; others open the native authority screen with the
     * course and teacher.
     */
    private void openTeacherAuthoritySetting(CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        if (course.isMirror == 1) {
            String url = ApiUrls.permissionSettingsUrl(course.id, teacher.getPersonId());
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CourseAuthoritySettingActivity.class);
            intent.putExtra("course", (Parcelable) course);
            intent.putExtra("teacher", teacher);
            startActivity(intent);
        }

    }

    /**
     * Puts "result" into the status, and on 1 stores "data" as an Integer; optInt turns a missing
     * or non-numeric value into 0.
     */
    private void parseIntResultFor(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                int intData = jsonObject.optInt("data");
                result.setData(intData);
            } else {
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Skips parsing only for empty text; DataParser.parseResultStatus does the rest.
     */
    private void parseStatusFor(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) return;
        DataParser.parseResultStatus(this, result);
    }

    /**
     * Reads "result", "msg" and data.activityTranMode, which is 0 when data is missing. Result 1
     * gives status 1, the msg and the mode as an Integer; anything else gives status 0 with
     * "errorMsg". A body {"result":1,"data":{"activityTranMode":2}} yields data 2.
     */
    private void parseActivityTranModeFor(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            JSONObject data = jsonObject.optJSONObject("data");
            int activityTranMode = data == null ? 0 : data.optInt("activityTranMode");
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(activityTranMode);
            } else {
                String message = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Button width is the text width at 16sp plus 24dp. For example, text measuring 96px on a
     * screen with 3 pixels per dp gives 96 + 72 = 168px.
     */
    private SwipeMenuItem buildMenuItem(String text, int color) {
        textPaint.setTextSize(DisplayUtils.sp2px(this, 16.0F));
        float textWidth = textPaint.measureText(text);
        int width = (int) textWidth + DisplayUtils.dp2px(this, 24.0F);
        // Text color -1 as an ARGB int is opaque white.
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(text).
                setTextColor(-1).setTextSize(16).setWidth(width).setHeight(-1);
    }

    /**
     * Removes a teacher or assistant by the member's id through the same delete URL for both
     * roles; on success the team list is reloaded from the server, not edited locally.
     */
    private void removeTeacher(final CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        String url = ApiUrls2.getDeleteAssistantUrl(course.id, teacher.getId());
        new RequestBuilder().converter(new VerifyBodyParser<Result>(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                removeTeacher(item);
            }
        }) {
            @Override
            public Result parseText(String responseText) throws IOException {
                Result result = new Result();
                result.setRawData(responseText);
                // Unlike parseStatusMessageFor, this parser takes the failure message from
                // "errorMsg" instead of "msg".
                parseStatusMessageAlt(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onRemoveTeacherResultFor(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openTeacherProfile(CourseManageItem item) {
        UserInfoLauncher.openUserInfo(this, item.getCourseTeacher().getUserId());
    }

    /**
     * Shows the server message when present, else a fixed success or failure text; the value
     * argument is not read.
     */
    private void onSettingResultFor(Result result, int value) {
        if (result.getStatus() == 1) {
            String message = result.getMessage();
            ToastUtils2.show(this, StringUtils3.isBlank(message) ? "设置成功" : message);
        } else {
            String message = result.getMessage();
            ToastUtils2.show(this, StringUtils3.isBlank(message) ? "设置失败" : message);
        }
    }

    /**
     * A true "status" gives status 1 with "msg"; otherwise status 0 with "errorMsg". Empty text
     * leaves the Result unchanged.
     */
    private void parseStatusMessageAlt(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optBoolean("status")) {
                result.setStatus(1);
                result.setMessage(jsonObject.optString("msg"));
            } else {
                result.setMessage(jsonObject.optString("errorMsg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success reloads the team list before showing the message; failure only shows it.
     */
    private void onRemoveTeacherResultFor(Result result) {
        if (result.getStatus() == 1) {
            loadCourseManage();
            ToastUtils2.show(this, result.getMessage());
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * The reply's CourseSync gets the status the user asked for, 1 or 0, before the footer shows
     * it; a missing CourseSync still shows the message.
     */
    private void onSyncStatusResult(Result result, int status) {
        if (result.getStatus() == 1) {
            CourseSync sync = (CourseSync) result.getData();
            if (sync != null) {
                sync.setStatus(status);
                footer.setSyncInfo(sync);
            }
            ToastUtils2.show(this, result.getMessage());
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Opens the add-member screen for the course with no class. A type-17922 row adds members of
     * type 1 and a type-17923 row adds members of type 2; any other type leaves memberType unset.
     * The result reloads the list through REQUEST_ADD_MEMBER.
     */
    private void openAddMemberFor(CourseManageItem item) {
        Bundle args = new Bundle();
        args.putString("courseId", course.id);
        args.putString("classId", "");
        if (item.getType() == 17922) {
            args.putInt("memberType", 1);
        } else if (item.getType() == 17923) {
            args.putInt("memberType", 2);
        }
        args.putBoolean("needVerification", false);

        String title = getResources().getString(R.string.pcenter_notes_group_new_member);
        args.putString("title", title);
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Updates the footer only on status 1 with a CourseSync present; failures are silent.
     */
    private void onSyncResultFor(Result result) {
        if (result.getStatus() == 1) {
            CourseSync sync = (CourseSync) result.getData();
            if (sync != null) {
                footer.setSyncInfo(sync);
            }
        }
    }

    /**
     * Compares the clicked title with each localized entry title; a blank or unknown title does
     * nothing. The discussion entry sends -1 as the class id to openDiscussListFor.
     */
    private void onHeaderItemClickFor(HeaderItem headerItem) {
        String title = headerItem.getTitle();
        if (StringUtils3.isBlank(title)) return;
        if (StringUtils3.equals(getResources().getString(R.string.course_ppt), title)) {
            openClassPpt();
        } else if (StringUtils3.equals(getResources().getString(R.string.course_chapter), title)) {
            openCourseKnowledge();
        } else if (StringUtils3.equals(getResources().getString(R.string.course_teacher_resource), title)) {
            openTeacherData();
        } else if (StringUtils3.equals(getResources().getString(R.string.course_teacher_notice), title)) {
            openNoticeList();
        } else if (StringUtils3.equals(getResources().getString(R.string.course_homework), title)) {
            openHomework();
        } else if (StringUtils3.equals(getResources().getString(R.string.course_exam), title)) {
            openCourseExam();
        } else if (StringUtils3.equals(getResources().getString(R.string.course_discuss), title)) {
            openDiscussListFor(course.bbsid, clazz == null ? null : clazz.id, -1);
        } else if (StringUtils3.equals(getResources().getString(R.string.course_teacher_statistic), title)) {
            openStatistics();
        }
    }

    /**
     * On success it refreshes the shared course list, tells the caller with RESULT_OK and
     * "deleteCourse" true, then finishes. A failure only shows a fixed error text and keeps the
     * screen open.
     */
    private void onDeleteCourseResultFor(Result result) {
        if (result.getStatus() == 1) {
            MyCourseManager.getInstance().fetchMyCourses(this, this);
            ToastUtils2.show(this, getResources().getString(R.string.show_delete_course_in_end));
            Intent intent = new Intent();
            intent.putExtra("deleteCourse", true);
            setResult(RESULT_OK, intent);
            finish();

        } else {
            ToastUtils2.show(this, "删除课程出错了");
        }
    }

    /**
     * Stores the server's value as publishStatus and runs it through onPublishResultFor so the
     * footer label matches; a null data value changes nothing.
     */
    private void onPublishStatusResultFor(Result result) {
        if (result.getData() != null) {
            publishStatus = (Integer) result.getData();
            onPublishResultFor(result, publishStatus);
        }
    }

    /**
     * Rebuilds the rows as a teacher description row (17922), one 17925 row per teacher, an
     * assistant description row (17923) and one 17925 row per assistant. Each description row is
     * marked empty when its list is null or empty. For example two teachers and no assistants give
     * four rows: 17922 not empty, 17925, 17925, 17923 empty. With fromSource 1 the built rows are
     * dropped and the list is only redrawn.
     */
    private void bindTeacherList(TeacherCourseManageResponse response) {
        if (response.getData() != null) {
            List<CourseManageItem> teacherData = new ArrayList<>();
            List<CourseTeacher> courseTeachers = response.getData().getTeamTeacherList();
            CourseManageItem teacherDescItem = new CourseManageItem();
            teacherDescItem.setType(17922);
            if (courseTeachers == null || courseTeachers.isEmpty()) {
                teacherDescItem.setEmpty(true);
            } else {
                teacherDescItem.setEmpty(false);
            }
            teacherData.add(teacherDescItem);
            if (courseTeachers != null) {
                for (CourseTeacher teacher : courseTeachers) {
                    CourseManageItem teacherItem = new CourseManageItem();
                    teacherItem.setType(17925);
                    teacherItem.setCourseTeacher(teacher);
                    teacherData.add(teacherItem);
                }
            }
            List<CourseTeacher> assistants = response.getData().getTeamAssistantList();
            CourseManageItem assistantDescItem = new CourseManageItem();
            assistantDescItem.setType(17923);

            if (assistants == null || assistants.isEmpty()) {
                assistantDescItem.setEmpty(true);
            } else {
                assistantDescItem.setEmpty(false);
            }
            teacherData.add(assistantDescItem);
            if (assistants != null) {
                for (CourseTeacher ass : assistants) {
                    CourseManageItem assistent = new CourseManageItem();
                    assistent.setType(17925);
                    assistent.setCourseTeacher(ass);
                    teacherData.add(assistent);
                }
            }
            if (fromSource != 1) {
                items.clear();
                items.addAll(teacherData);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A course without a bbs id only shows a toast. With classes the topic list opens at once with
     * realClassId; without classes loadDiscussStatus asks the server first. The classId argument
     * is not passed on.
     */
    private void openDiscussListFor(String bbsId, String classId, int realClassId) {
        if (!StringUtils3.isEmpty(bbsId)) {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                Intent intent = GroupNavigator.createCourseTopicListIntentNoDiscuss(this, null, bbsId, null, course,
                        1, realClassId, course.clazzList);
                startActivity(intent);
            } else {
                loadDiscussStatus(realClassId);
            }
        } else {
            ToastUtils2.showLong(this, "课程bbsid不能为空");
        }
    }

    /**
     * Rebuilds the rows, keeps the clone data for the clone flows, then sets footer entries from
     * two flags: clonecourse 1 shows cloning and isCreater 1 shows import and export.
     */
    private void onManageResponseFor(TeacherCourseManageResponse result) {
        if (result.getResult() == 1) {
            bindTeacherList(result);
            cloneJson = result.getCloneJson();
            if (result.getClonecourse() == 1) {
                footer.updateCloneVisibility();
            } else {
                footer.hideCloneView();
            }
            if (result.getIsCreater() == 1) {
                footer.showImportExport();
            } else {
                footer.hideImportExport();
            }
        }
    }

    /**
     * On success the sent cover flag, 0 or 1, is written into the first entry of the course's
     * settings so later reads agree; with no settings entry only the toast appears.
     */
    private void onHiddenResultFor(Result result, int hidden) {
        if (result.getStatus() == 1) {
            ToastUtils2.show(this, result.getMessage());
            if (course.coursesetting != null && course.coursesetting.getData() != null
                    && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    setting.setHiddencoursecover(hidden);
                }
            }
        } else {
            String msg = result.getMessage();
            ToastUtils2.show(this, StringUtils3.isBlank(msg) ? "设置失败" : msg);
        }
    }

    /**
     * Only a successful reply changes publishStatus and the footer label; a failure shows the
     * server message and keeps the old state.
     */
    private void onPublishResultFor(Result result, int status) {
        if (result.getStatus() == 1) {
            publishStatus = status;
            footer.setTvPublish(status);
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Status 0 shows the server message; any other status writes the bullet format, "Number" for
     * true and "Dot" for false, and redraws the rows. For example setCourseHidden(true) with a
     * successful reply leaves bulletformat "Number".
     */
    private void onBulletFormatResult(Result result, boolean numbered) {
        if (result.getStatus() == 0) {
            String errmsg = result.getMessage();
            ToastUtils2.show(this, errmsg);
        } else {
            if (numbered) {
                course.bulletformat = "Number";
            } else {
                course.bulletformat = "Dot";
            }
            adapter.setCourse(course);
            adapter.notifyDataSetChanged();
        }
    }
}
