/*
 * Shows a class's students, and in class mode its groups, and lets the user select students to add
 * to a group, move to another group or delete, or disband a group. The integer under MODE_KEY
 * picks one of three modes: add-member (1), group manage (2) or class manage (3). onCreateView
 * reads and checks the arguments, binds views, builds the list, and starts loading unless the page
 * was opened from search, in which case searchStudents is called from outside. The adapter,
 * load-more callbacks and network observers all share the students, groups and selectedStudents
 * lists, the paging cursor (pageNum, lastClazzPersonId) and hasChanged. Each request goes through
 * RequestBuilder with a VerifyBodyParser given a lambda that re-runs the same method, and its
 * Resource2 result is observed as loading, success or error.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.ClassStudentListData;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.elnoren.mobile.misavio.model.ClassManageStudent;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.ui.AddClassGroupMemberSearchActivity;
import com.elnoren.mobile.misavio.ui.ClassManageChooseGroupActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.base.BaseFragment;
import app.iclass.sync.ClassManageParser;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级编辑学生界面
 */
public class ClassManageChooseFragment extends BaseFragment {
    /**
     * Bundle key whose integer value readArguments stores in mode.
     */
    public static final String MODE_KEY = "mode";

    /**
     * Both are required arguments: readArguments fails when either is missing, and their ids go
     * into every request this page sends.
     */
    public Clazz clazz;
    public Course course;

    /**
     * Rows asked for per page, in both the paging and the search URLs.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * MODE_ADD_MEMBER is compared with mode, while MODE_ADD_MEMBER_SEARCH is compared with from in
     * isFromSearch; both hold 1.
     */
    public static final int MODE_ADD_MEMBER = 0x1;
    public static final int MODE_ADD_MEMBER_SEARCH = 0x1;
    public static final int MODE_GROUP_MANAGE = 0x2;
    public static final int MODE_CLASS_MANAGE = 0x3;
    /**
     * Request codes that onActivityResult uses to tell the choose-group result from the search
     * result.
     */
    public static final int REQUEST_CHOOSE_GROUP = 65280;
    public static final int REQUEST_SEARCH_MEMBER = 65281;
    /**
     * Page number last reported by the server, 0 before any page arrives; the next page request
     * asks for pageNum + 1, or 1 after a reset.
     */
    public int pageNum;
    public int mode;
    public int from;

    /**
     * Target group for add and move requests, and in group mode the group whose members are
     * listed; a group id of 0 changes the labels and the empty text.
     */
    public ClassManageGroup group;
    /**
     * Last non-blank keyword passed to searchStudents, reused when load-more fetches the next
     * search page.
     */
    public String searchKeyword;

    /**
     * These lists are given to the adapter in setupList and are only changed in place, each time
     * followed by notifyDataSetChanged, so the adapter always sees their current contents.
     */
    public List<ClassManageStudent> students = new ArrayList<>();
    public List<ClassManageGroup> groups = new ArrayList<>();
    /**
     * Students the user has checked; membership is tested with contains, so it relies on
     * ClassManageStudent equality.
     */
    public List<ClassManageStudent> selectedStudents = new ArrayList<>();

    /**
     * Cursor from the last page response, sent with the next non-reset page request; when blank,
     * "0" is sent instead.
     */
    public String lastClazzPersonId;

    public ClassManageAdapter adapter;
    public ClassManageInfo classInfo;
    /**
     * Set after any successful change on the server; exitPage turns it into RESULT_OK for the
     * calling activity.
     */
    public boolean hasChanged;
    public LoadMoreFooter loadMoreFooter;
    public StiffSearchBar searchBar;

    public CToolbar toolbar;
    public SwipeRecyclerView listView;
    public TextView emptyView;
    public View loadingView;
    public View reloadView;
    public View bottomView;
    public TextView deleteView;
    public TextView groupView;

    /**
     * Guards searchStudents only: set when a search request starts, cleared on success or error,
     * and a new search is dropped while it is set.
     */
    public boolean loading = false;
    /**
     * One-shot flag set by load-more just before calling searchStudents, which reads and clears it
     * right away.
     */
    private boolean searchMore = false;

    /**
     * Load-more continues the current search when the page was opened from search, otherwise it
     * asks for the next page of the plain student list.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            if (isFromSearch()) {
                searchMore = true;
                searchStudents(searchKeyword);
            } else {
                loadStudentPage(false);
            }
        }
    };

    /**
     * Connects adapter rows to this fragment: the adapter reads classInfo through it, group
     * deletion asks for confirmation, and selection is stored in selectedStudents.
     */
    public ClassManageAdapter.ClassManageListener adapterListener = new ClassManageAdapter.ClassManageListener() {
        @Override
        public ClassManageInfo getManageInfo() {
            return classInfo;
        }

        @Override
        public void onGroupClick(ClassManageGroup item) {
        }

        @Override
        public void onGroupDelete(ClassManageGroup item) {
            if (item == null) {
                return;
            }
            confirmUngroup(item);
        }

        @Override
        public void onStudentClick(ClassManageStudent item) {
        }

        @Override
        public void onStudentDelete(ClassManageStudent item) {
            // Toggles the student in the selection, then updates the toolbar count and the bottom
            // buttons and redraws every row so the check marks match.
            boolean checked = isStudentChecked(item);
            if (checked) {
                selectedStudents.remove(item);
            } else {
                selectedStudents.add(item);
            }
            updateRightActionText();
            updateSelectionButtons();
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onStudentChecked(ClassManageStudent item, boolean checked) {

        }

        @Override
        public boolean isStudentChecked(ClassManageStudent item) {
            return selectedStudents.contains(item);
        }
    };

    /**
     * The left toolbar action leaves the page; the right one sends the selected students to the
     * target group.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == ClassManageChooseFragment.this.toolbar.getLeftAction()) {
                exitPage();
            } else if (v == ClassManageChooseFragment.this.toolbar.getRightAction()) {
                moveStudentsToGroup();
            }
        }
    };

    /**
     * Reports RESULT_OK when anything changed on the server during this visit and RESULT_CANCELED
     * otherwise, then closes the host activity.
     */
    private void exitPage() {
        if (hasChanged) {
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    /**
     * Add-member and group modes page the student list directly; class mode loads the class info
     * first, and handleClassInfo then starts paging when the class has students.
     */
    private void initData() {
        if (isAddMemberMode() || isGroupMode()) {
            loadStudentPage(true);
        } else if (isClassMode()) {
            loadStudents();
        }
    }

    /**
     * Acts only in group and class modes, where the bottom bar is shown: with nothing selected
     * both buttons turn grey and stop taking clicks, otherwise delete is red and group is blue.
     */
    private void updateSelectionButtons() {
        if(isGroupMode() || isClassMode()){
            if (selectedStudents.isEmpty()) {
                deleteView.setTextColor(Color.parseColor("#999999"));
                groupView.setTextColor(Color.parseColor("#999999"));

                deleteView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                groupView.setBackgroundColor(Color.parseColor("#f7f7f7"));

                deleteView.setClickable(false);
                groupView.setClickable(false);
            }else{
                deleteView.setTextColor( getResources().getColor(R.color.white));
                groupView.setTextColor( getResources().getColor(R.color.white));

                deleteView.setBackgroundColor(Color.parseColor("#fb362d"));
                groupView.setBackgroundColor(Color.parseColor("#74a3e0"));

                deleteView.setClickable(true);
                groupView.setClickable(true);
            }
        }

    }

    /**
     * In add-member mode only. When hosted by the search activity, the selection is handed to that
     * activity instead of the toolbar; otherwise the right action shows the finish label, greyed
     * and not clickable when empty, or with a count such as "(3)" for three selected students.
     */
    private void updateRightActionText() {
        if (isAddMemberMode()) {
            if (getActivity() instanceof AddClassGroupMemberSearchActivity) {
                returnSelectedToSearch();
            } else {
                if (selectedStudents.isEmpty()) {
                    toolbar.getRightAction().setTextColor(Color.parseColor("#b3b3b3"));
                    toolbar.getRightAction().setText(getString(com.fanzhou.R.string.finish));
                    toolbar.getRightAction().setClickable(false);
                } else {
                    toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
                    toolbar.getRightAction().setText(getString(com.fanzhou.R.string.finish) + "(" + selectedStudents.size() + ")");
                    toolbar.getRightAction().setClickable(true);
                }
            }
        }
    }

    /**
     * Also rechecks the load-more footer. The empty message is shown only when both students and
     * groups are empty; add-member mode and group mode with group id 0 use the "no extra member"
     * text, all other cases the "no member" text.
     */
    private void updateEmptyView() {
        checkLoadMore();
        if (students.isEmpty() && groups.isEmpty()) {
            if (isAddMemberMode()) {
                emptyView.setText(R.string.class_manager_class_group_no_extra_member);
            } else if(isGroupMode()){
                if(group != null && group.getGroupId()==0){
                    emptyView.setText(R.string.class_manager_class_group_no_extra_member);
                }else{
                    emptyView.setText(R.string.class_manager_class_group_no_member);
                }

            }else {
                emptyView.setText(R.string.class_manager_class_group_no_member);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openChooseGroup() {
        // Nothing to move without a selection; the chooser gets class, course, current group and
        // the selected uids joined by commas.
        if (selectedStudents.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putString("userId", joinUids());
        ClassManageChooseGroupActivity.launch(getActivity(), args, REQUEST_CHOOSE_GROUP);
    }

    private void deleteSelectedStudents() {

        // Sends deleteStudents for the selected person ids; the verify
        // parser retries by calling this method again.
        new RequestBuilder()
                .withParser(new VerifyBodyParser<CourseBaseResponse>(getContext(), this, () -> deleteSelectedStudents()) {
                    @Override
                    public CourseBaseResponse parseText(String text) throws IOException {
                        return JsonParser.getInstance().fromJson(text, CourseBaseResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.MOOC1_API_URL)
                .create(CourseApi.class)
                .deleteStudents(course.id,clazz.id,joinPersonIds())
                .observe(this,new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        // Loading shows the full spinner; an error only hides it, with no message;
                        // success goes to handleRemoveResponse.
                        if(resource.isLoading()){
                            loadingView.setVisibility(View.VISIBLE);
                        }else if(resource.isSuccess()){
                            loadingView.setVisibility(View.GONE);
                            handleRemoveResponse(resource.data);
                        }else if(resource.isError()){
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void openSearch() {
        // Writes "from" = 1 into a copy of this fragment's arguments bundle before it is passed
        // on, so the search page opens in search mode.
        Bundle bundle = getArguments() == null ? null : new Bundle(getArguments());
        if (bundle != null) {
            bundle.putInt("from", 1);
        }
        AddClassGroupMemberSearchActivity.start(getActivity(), bundle, REQUEST_SEARCH_MEMBER);
    }

    private String joinPersonIds() {
        // Builds the person-id list for the delete request, e.g. ids 11, 12 and 13 give
        // "11,12,13"; an empty selection gives "".
        if (selectedStudents.isEmpty()) {
            return "";
        }

        StringBuilder uidBuilder;
        uidBuilder = new StringBuilder(selectedStudents.get(0).getPersonId());
        if (selectedStudents.size() > 1) {
            for (int i = 1; i < selectedStudents.size(); i++) {
                uidBuilder.append(",");
                uidBuilder.append(selectedStudents.get(i).getPersonId());
            }
        }
        return uidBuilder.toString();
    }

    // a,b,c
    private String joinUids() {
        // Uses getUid rather than getPersonId; the result goes to the group chooser and to the
        // updateGroup request.
        if (selectedStudents.isEmpty()) {
            return "";
        }
        StringBuilder uidBuilder;

        uidBuilder = new StringBuilder(selectedStudents.get(0).getUid());
        if (selectedStudents.size() > 1) {
            for (int i = 1; i < selectedStudents.size(); i++) {
                uidBuilder.append(",");
                uidBuilder.append(selectedStudents.get(i).getUid());
            }
        }
        return uidBuilder.toString();
    }

    private void setupList() {
        // With group id 0 the group button is labelled as creating a sub group; otherwise it is
        // labelled as moving.
        if(group != null && group.getGroupId()==0){
            groupView.setText( getResources().getString(R.string.class_manage_sub_group));
        }else{
            groupView.setText( getResources().getString(com.fanzhou.R.string.common_move));
        }
        // Add-member mode shows the finish action and hides the bottom bar; group and class modes
        // hide the right action and show the delete/group bar, with class mode titled by the class
        // name from classInfo.
        if (isAddMemberMode()) {
            toolbar.getTitleView().setText("添加组员");
            toolbar.getRightAction().setText(getString(com.fanzhou.R.string.finish));
            updateRightActionText();
            toolbar.getRightAction().setVisibility(View.VISIBLE);

            bottomView.setVisibility(View.GONE);
        } else if (isGroupMode()) {
            toolbar.getTitleView().setText( getResources().getString(R.string.course_class_group_manager_batch));
            toolbar.getRightAction().setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            updateSelectionButtons();
        } else if (isClassMode()) {
            toolbar.getTitleView().setText( classInfo.getClazzName());
            toolbar.getRightAction().setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            updateSelectionButtons();
        }
        // The adapter is built on the shared groups and students lists, which later loads fill in
        // place.
        adapter = new ClassManageAdapter(getActivity(), groups, students);
        adapter.setListener(adapterListener);


        setupSearchBar();
        setupLoadMore();

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
    }

    /**
     * The footer is both a list footer and the load-more view, with auto load-more on; it starts
     * hidden, and checkLoadMore decides when to show it.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        listView.addFooterView(loadMoreFooter);

        listView.setLoadMoreView(loadMoreFooter);
        listView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        listView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFooter();
    }

    /**
     * The search bar is added as a list header only in add-member mode when not already on the
     * search page; its click opens the search activity.
     */
    private void setupSearchBar() {
        searchBar = new StiffSearchBar(getContext());
        searchBar.setHint("姓名/学号");

        if (!isFromSearch() && isAddMemberMode()) {
            listView.addHeaderView(searchBar);
        }
        searchBar.setOnClickListener(new ViewClickListener());
    }

    /**
     * Every change of scroll state rechecks whether the load-more footer should be visible.
     */
    private void setupListeners() {
        deleteView.setOnClickListener(new ViewClickListener());
        groupView.setOnClickListener(new ViewClickListener());
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * Returns false when the bundle or a required value is missing, and onCreateView then finishes
     * the activity. Modes 1 and 2 need a group, mode 3 needs classInfo, and every mode needs clazz
     * and course; for any other mode value only those two are checked.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        clazz = args.getParcelable("class");
        course = args.getParcelable("course");
        classInfo = args.getParcelable("classInfo");
        from = args.getInt("from");
        mode = args.getInt(MODE_KEY);
        if (isAddMemberMode() || isGroupMode()) {
            group = args.getParcelable("group");
            if(group == null){
                return false;
            }
        } else if (isClassMode()) {
            if(classInfo == null){
                return false;
            }
        }
        if(clazz == null || course == null){
            return false;
        }
        return true;
    }

    private boolean isAddMemberMode() {
        return mode == MODE_ADD_MEMBER;
    }

    private boolean isClassMode() {
        return mode == MODE_CLASS_MANAGE;
    }

    private boolean isGroupMode() {
        return mode == MODE_GROUP_MANAGE;
    }

    private boolean isFromSearch() {
        // from is 1 when openSearch launched this page, since it writes that value into the copied
        // arguments.
        return from == MODE_ADD_MEMBER_SEARCH;
    }

    /**
     * Fetches class info (group list and student count) through ClassManageParser; an error shows
     * the reload view, and success goes to handleClassInfo.
     */
    private void loadStudents() {

        new RequestBuilder()
                .withParser(new VerifyBodyParser<Result>(this, () -> loadStudents()) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        Result result = new Result();
                        result.setRawData(text);
                        ClassManageParser.getInstance().parseClassManageInfo(result);
                        return result;
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.MOOC1_API_URL)
                .create(CourseApi.class)
                .getClassManageInfo(course.id, clazz.id,"t")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleClassInfo(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }

                    }
                });

    }

    /**
     * Skipped while the footer is loading. Shows the footer when there are more items than the
     * visible span and the last visible position is past 1: 20 items with positions 0 to 9 visible
     * show it; 2 items with last position 1 hide it.
     */
    private void checkLoadMore() {
        if(!loadMoreFooter.isLoading()){
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int lastPostion=layoutManager.findLastVisibleItemPosition();
            int firstPosition=layoutManager.findFirstVisibleItemPosition();
            if(adapter.getItemCount()>(lastPostion-firstPosition)&&lastPostion>1){
                loadMoreFooter.showFooter();
            } else{
                loadMoreFooter.hideFooter();
            }
        }
    }

    /**
     * Class-mode refresh: clears the selection and reloads the class info, which in turn reloads
     * groups and the first page of students.
     */
    private void clearAndReload() {
        selectedStudents.clear();
        updateSelectionButtons();
        loadStudents();
    }

    /**
     * Clears the selection and fetches page 1 again without reloading the class info.
     */
    private void resetToFirstPage() {
        selectedStudents.clear();
        updateSelectionButtons();
        loadStudentPage(true);
    }

    /**
     * Does nothing without a selection; the delete request is sent only after the user confirms.
     */
    private void confirmDeleteStudents() {
        if (selectedStudents.isEmpty()) {
            return;
        }

        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(R.string.course_delete_student_message);
        dialog.setConfirmButton(getString(R.string.delete_student_from_class),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedStudents();
                    }
                }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * The cast relies on the host being the search activity, which updateRightActionText checks
     * before calling this.
     */
    private void returnSelectedToSearch() {
        AddClassGroupMemberSearchActivity activity = (AddClassGroupMemberSearchActivity) getActivity();
        activity.updateConfirmButton(selectedStudents);
    }

    /**
     * Sends the selected uids and the target group's id; success and failure go to
     * handleAddResponse.
     */
    public void moveStudentsToGroup() {
        final String uids = joinUids();

        new RequestBuilder()
                .withParser(new VerifyBodyParser<CourseBaseResponse>(this, () -> moveStudentsToGroup()) {
                    @Override
                    public CourseBaseResponse parseText(String text) throws IOException {
                        return JsonParser.getInstance().fromJson(text, CourseBaseResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.MOOC1_API_URL)
                .create(CourseApi.class)
                .updateGroup(course.id, clazz.id, uids, group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleAddResponse(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * A confirmed group choice marks the page changed and, in group or class mode, clears the
     * selection and reloads page 1. A confirmed search in add-member mode finishes this activity
     * with RESULT_OK as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                hasChanged = true;
                if (isGroupMode() || isClassMode()) {
                    resetToFirstPage();
                }
            }
            return;
        }

        if (requestCode == REQUEST_SEARCH_MEMBER) {
            if (resultCode == Activity.RESULT_OK && isAddMemberMode()) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Back goes through exitPage so the result code reflects hasChanged; returning true marks the
     * press as handled.
     */
    @Override
    public boolean onBackPressed() {
        exitPage();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Invalid arguments close the host activity, and no view is created.
        if (!readArguments()) {
            getActivity().finish();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_class_manage_choose_edit_students, null);
        bindViews(view);
        setupList();
        setupListeners();

        // When opened from search nothing loads until the host calls searchStudents with a
        // keyword.
        if (!isFromSearch()) {
            initData();
        }
        return view;
    }

    public void searchStudents(final String keyword) {
        // searchMore is read and cleared before the blank check, so a blank keyword never leaves
        // the flag set for the next call.
        final boolean more = searchMore;
        searchMore = false;
        if (StringUtils3.isBlank(keyword)) {
            return;
        }
        // The keyword is kept even when the request is dropped as overlapping, so a later
        // load-more uses the newest keyword.
        searchKeyword = keyword;
        if (loading) {
            return;
        }

        // Clearing the selection before the response arrives means a new search always starts
        // with nothing checked, even if the request later fails.
        if (!more) {
            selectedStudents.clear();
            pageNum = 1;
        }
        loading = true;

        // A new search requests the first page of PAGE_SIZE (20) rows; a load-more requests the
        // page after the last one returned.
        int usePage = !more || pageNum < 1 ? 1 : pageNum + 1;
        // Example: a load-more after page 2 asks for page 3 with 20 rows for the stored keyword.
        final String url = ApiUrls.classDetailHistoryUrl(course.id, clazz.id, keyword, 0, usePage, PAGE_SIZE,0);

        new RequestBuilder()
                .withParser(new VerifyBodyParser<Result>(this, () -> searchStudents(keyword)) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        Result result = new Result();
                        result.setRawData(text);
                        parseStudentPage(result);
                        return result;
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResult(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            // pageNum is at least 1 for a search, so this branch never shows the
                            // spinner for a search; only the footer signals progress.
                            if (pageNum < 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                            reloadView.setVisibility(View.GONE);
                        } else if (resource.isSuccess()) {
                            // loading is reset on success and on error so the next search call is
                            // not dropped.
                            loading = false;
                            loadingView.setVisibility(View.GONE);
                            handleStudentPage(resource.data);
                        } else if (resource.isError()) {
                            loading = false;
                            loadingView.setVisibility(View.GONE);
                            // An error leaves "more data" set on the list and footer, so the
                            // footer can trigger another try.
                            listView.loadMoreFinish(false, true);
                            loadMoreFooter.onLoadFinish(false, true);
                        }

                    }
                });


    }

    /**
     * A successful disband removes the group locally and redraws instead of reloading; a failure
     * shows the server message.
     */
    private void handleGroupResponse(CourseBaseResponse response, ClassManageGroup group) {
        if (response.isStatus()) {
            hasChanged = true;
            if (group != null) {
                removeGroupFromList(group);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showText(getContext(), response.getMsg());
        }
    }

    /**
     * Asks for confirmation before disbanding the group.
     */
    private void confirmUngroup(final ClassManageGroup group) {
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText("确定解散该分组?");
        dialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        removeGroup(group);
                    }
                }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Example: pageNum 3 with reset false asks for page 4; reset or pageNum 0 asks for page 1.
     * Add-member and class modes send group id 0, and only group mode filters by the current
     * group's id.
     */
    private void loadStudentPage(boolean reset) {
        int usePage = pageNum < 1 || reset ? 1 : pageNum + 1;
        final String url;
        // A reset or a blank lastClazzPersonId is sent as "0", which is also the value used for
        // the very first page.
        if (reset || StringUtils3.isBlank(lastClazzPersonId)) {
            url = ApiUrls.classPersonUrl(course.id, clazz.id, isAddMemberMode() || isClassMode() ? 0 : group.getGroupId(), usePage, PAGE_SIZE, 0, "0");
        } else {
            url = ApiUrls.classPersonUrl(course.id, clazz.id, isAddMemberMode() || isClassMode() ? 0 : group.getGroupId(), usePage, PAGE_SIZE, 0, lastClazzPersonId);
        }

        new RequestBuilder()
                .withParser(new VerifyBodyParser<Result>(this, () -> loadStudentPage(reset)) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        Result result = new Result();
                        result.setRawData(text);
                        parseStudentPage(result);
                        return result;
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResult(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            // The full spinner shows only for a first or reset page; later pages
                            // rely on the footer.
                            if (pageNum < 1 || reset) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                            reloadView.setVisibility(View.GONE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleStudentPage(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // On error the list keeps "more data" set, so scrolling to the footer
                            // tries the same page again.
                            listView.loadMoreFinish(false, true);
                            loadMoreFooter.onLoadFinish(false, true);
                        }

                    }
                });

    }

    /**
     * A result of 1 counts as success and marks the page changed; only add-member mode then leaves
     * the page, while group and class modes stay open. Any other result shows the server message.
     */
    private void handleAddResponse(CourseBaseResponse response) {
        if (response.getResult() == 1) {
            hasChanged = true;
            ToastUtils2.showText(getActivity(), getResources().getString(R.string.add_success));

            if (isAddMemberMode()) {
                exitPage();
            } else if (isGroupMode()) {
            } else if (isClassMode()) {
            }
        } else {
            ToastUtils2.showText(getActivity(), response.getMsg());
        }
    }

    /**
     * Matches by group id and removes only the first match.
     */
    private void removeGroupFromList(ClassManageGroup group) {
        for (int i = 0; i < groups.size(); i ++) {
            if (groups.get(i).getGroupId() == group.getGroupId()) {
                groups.remove(i);
                break;
            }
        }
    }

    /**
     * Sends the disband request for the group; success and server refusals go to
     * handleGroupResponse, and a network error only hides the spinner.
     */
    private void removeGroup(final ClassManageGroup group) {
        new RequestBuilder()
                .withParser(new VerifyBodyParser<CourseBaseResponse>(this, () -> removeGroup(group)) {
                    @Override
                    public CourseBaseResponse parseText(String text) throws IOException {
                        return JsonParser.getInstance().fromJson(text, CourseBaseResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.MOOC1_API_URL)
                .create(CourseApi.class)
                .disbandClassInnerGroup(course.id,clazz.id,group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleGroupResponse(resource.data, group);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }

                    }
                });


    }

    /**
     * Stores the caller's bundle as the arguments that readArguments later checks.
     */
    public static ClassManageChooseFragment newInstance(Bundle args) {
        ClassManageChooseFragment fragment = new ClassManageChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.titleBar);
        // The search activity has its own header, so the toolbar is hidden there.
        if (isFromSearch()) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        toolbar.setOnActionClickListener(toolbarListener);
        listView =  view.findViewById(R.id.lvList);
        emptyView = view.findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);

        loadingView =  view.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        bottomView = view.findViewById(R.id.llBottomView);
        deleteView = view.findViewById(R.id.tvDelete);
        deleteView.setVisibility(View.GONE);
        // The group button id comes from the library's R class, matching the id ViewClickListener
        // compares against.
        groupView = (TextView) view.findViewById(com.fanzhou.R.id.tvGroup);

        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Runs inside the parser: "result" becomes the status; on 1 the "data" field is parsed into a
     * page of students, with a null parse replaced by an empty page so handleStudentPage still
     * runs; otherwise "msg" is kept. A parse exception sets status 0 and keeps the exception
     * message.
     */
    private void parseStudentPage(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String data = jsonObject.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                result.setData((ClassStudentListData<ClassManageStudent>) JsonParser.getInstance().fromJson(data, type));
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }

            } else {
                result.setMessage(jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    /**
     * 解析响应，得到班级信息+小组信息
     */
    private void handleClassInfo(Result result) {
        // Status 1 with non-null data replaces classInfo; the group list is rebuilt only when the
        // server sends groups, with a placeholder entry of type 1 placed before them, so an empty
        // group list keeps the previous groups.
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            if (classInfo == null) {
                return;
            }
            List<ClassManageGroup> list = classInfo.getGroup();
            if (list != null && !list.isEmpty()) {

                groups.clear();
                ClassManageGroup fakeGroup = new ClassManageGroup();
                fakeGroup.setType(1);
                groups.add(fakeGroup);
                groups.addAll(list);
            }
            // Students are requested only when the class reports at least one; with a count of 0
            // the list is cleared and no page request is made.
            if(classInfo.getStudentCount()>0){
                loadStudentPage(true);
            } else {
                students.clear();
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Success marks the page changed; group mode reloads page 1, class mode reloads the class info
     * as well, and add-member mode reloads nothing.
     */
    private void handleRemoveResponse(CourseBaseResponse response) {
        if (response.isStatus()) {
            hasChanged = true;
            if (isGroupMode()) {
                resetToFirstPage();
            } else if (isClassMode()) {
                clearAndReload();
            }
        } else {
            ToastUtils2.showText(getContext(), response.getMsg());
        }
    }

    /**
     * On status 1, page 1 or lower replaces the student list, and in class mode a type-1
     * placeholder is put first when the page has rows; later pages append. Paging ends once
     * pageNum reaches pageCount: page 2 of 2 turns load-more off, page 1 of 2 keeps it on.
     */
    private void handleStudentPage(Result result) {

        if (result.getStatus() == 1) {
            ClassStudentListData<ClassManageStudent> page = (ClassStudentListData<ClassManageStudent>) result.getData();
            if (page == null) {
                return;
            }

            pageNum = page.getPage();
            lastClazzPersonId = page.getLastClazzPersonId();
            List<ClassManageStudent> list = page.getList();
            if (pageNum <= 1) {
                students.clear();
                if (isClassMode() && list != null && !list.isEmpty()) {
                    ClassManageStudent moveAllOutStudent = new ClassManageStudent();
                    moveAllOutStudent.setType(1);
                    students.add(moveAllOutStudent);
                }
            }
            if (list != null) {
                students.addAll(list);
            }
            updateEmptyView();
            adapter.notifyDataSetChanged();

            if (pageNum >= page.getPageCount()) {
                listView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                listView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
        } else {
            // On failure the reload view runs clearAndReload in every mode, clearing the selection
            // and restarting from the class info request.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAndReload();
                }
            });
            ToastUtils2.showText(getActivity(),result.getMessage());
        }
    }

    /**
     * The delete and group buttons are matched by view id, the search bar by identity, since the
     * search bar is created in code.
     */
    public class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvDelete) {
                confirmDeleteStudents();
            } else if (id == com.fanzhou.R.id.tvGroup) {
                openChooseGroup();
            } else if (v == searchBar) {
                openSearch();
            }
        }
    }
}
