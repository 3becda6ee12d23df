/*
 * Lists the groups inside one class of a course and lets the user add, rename, dismiss or open a
 * group. onCreate builds the class and course from launch extras, sets up the views, then
 * loadGroups fetches the class detail, whose parsed ClassManageInfo fills the shared groups list
 * that the adapter draws. Adding, renaming and opening details run in other screens started for a
 * result, and onActivityResult then either patches groups in place or reloads from the server.
 * Dismissing asks for confirmation, calls the server, and reloads the whole list on success.
 */
package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.chat.course.viewer.ClassManageGroupAdapter;
import app.chat.course.viewer.StudentListFragment;
import app.misavio.ServerUrls;
import app.iclass.sync.ClassManageParser;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.net.http2.DisplayUtils;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.verify.VerifyBodyParser;
import course.api.CourseApi;
import json.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassGroupListActivity extends BaseActivity {

    /**
     * Puts the three ids under the same keys that onCreate reads back, so the key strings here and
     * there must stay identical.
     */
    public static void start(Context context, String classId, String courseId, String className) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        Intent intent = new Intent(context, ClassGroupListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;

    public View loadingView;
    public View reloadView;
    public TextView emptyMessageView;
    public SwipeRecyclerView groupList;

    /**
     * Built only from ids in initClassAndCourse, not fetched; classInfo stays null until the first
     * successful load, and fillGroups and updateEmptyView dereference it, so they only run after
     * that point.
     */
    public Clazz clazz;
    public Course course;
    public ClassManageInfo classInfo;
    /**
     * The same list instance is handed to the adapter in initViews, so every change here clears
     * and refills it in place instead of replacing it, followed by notifyDataSetChanged.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();
    public ClassManageGroupAdapter adapter;

    /**
     * Each code tags which launched screen a result belongs to, and onActivityResult branches on
     * it.
     */
    public static final int REQUEST_ADD_GROUP = 26233;
    public static final int REQUEST_RENAME_GROUP = 26241;
    public static final int REQUEST_GROUP_DETAIL = 26240;


    /**
     * The menu index follows the order items are added in swipeMenuCreator: 0 is rename, 1 is
     * dismiss. The fast-click check drops rapid repeat taps, and the menu is closed before the
     * next screen or dialog opens.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassManageGroup group = adapter.getItem(position);
            int index = menuBridge.getPosition();
            if (index == 0) {
                menuBridge.closeMenu();
                startEditGroup(group);
            } else if (index == 1) {
                menuBridge.closeMenu();
                confirmDismissGroup(group);
            }
        }
    };


    /**
     * Any tapped row opens its detail screen, including the synthetic entry for students without a
     * group.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ClassManageGroup group = adapter.getItem(position);
            openGroupDetail(group);
        }
    };

    /**
     * Only rows whose adapter view type is 0 get a right-hand menu; other rows get no items, so
     * swiping them reveals nothing.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int viewType = adapter.getItemViewType(position);
            if (viewType == 0) {
                rightMenu.addMenuItem(createLabel(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createLabel(getString(R.string.grouplist_Dismiss),
                        getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * Width is the label measured at 16sp plus 24dp of padding; for example a label measuring 64px
     * on a screen where 24dp is 72px gives 136px. The shared paint gets its text size set on every
     * call before measuring.
     */
    private SwipeMenuItem createLabel(String label, int background) {
        paint.setTextSize(DisplayUtils.spToPx(this, 16.0F));
        int width = ((int) paint.measureText(label)) + DisplayUtils.dpToPx(this, 24.0F);
        return new SwipeMenuItem(this)
                .setBackgroundColor(background)
                .setText(label)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public Paint paint = new Paint();

    /**
     * The empty message only has this listener attached when the user may manage groups, so
     * tapping it then opens the same create screen as the add button.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                openCreateGroup();
            } else if (id == R.id.tvEmptyMessage) {
                openCreateGroup();
            }
        }
    };

    /**
     * Mode 2 asks the edit screen to create a group, while startEditGroup passes mode 1 for
     * renaming; the new group comes back under REQUEST_ADD_GROUP.
     */
    private void openCreateGroup() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putInt("mode", 2);
        ClassManageGroupEditActivity.launch(
                ClassGroupListActivity.this, bundle, REQUEST_ADD_GROUP);
    }


    private void initViews() {
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        // The add button stays hidden until a loaded result grants group power.
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.class_group_manage));

        loadingView = findViewById(R.id.loadingView);
        reloadView = findViewById(R.id.reloadView);
        emptyMessageView = findViewById(R.id.tvEmptyMessage);

        groupList = findViewById(R.id.rv_group);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClassManageGroupAdapter(this, groups);
        // The menu creator and listeners are attached before setAdapter, so rows are bound with
        // swipe menus already in place.
        groupList.setSwipeMenuCreator(swipeMenuCreator);
        groupList.setOnItemMenuClickListener(menuClickListener);
        groupList.setOnItemClickListener(itemClickListener);
        groupList.setAdapter(adapter);
    }

    private void loadGroups() {
        new RequestBuilder()
                .parser(new VerifyBodyParser<Result>(this, this::loadGroups) {
                    @Override
                    public Result parseText(String responseText) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseText);
                        ClassManageParser.getInstance().parseClassManageInfo(result);
                        return result;
                    }
                })
                .client(ApiClients.Client.DEFAULT, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchClassDetail(course.id, clazz.id, "t")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        // While the request is loading the spinner is shown. On error only the
                        // spinner is hidden, and the reload view keeps whatever state it had.
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleGroupListResult(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void handleGroupListResult(Result data) {
        // Status 1 counts as success; any other value shows the reload view, which repeats the
        // request when tapped, and shows the server message as a toast.
        if (data.getStatus() == 1) {
            reloadView.setVisibility(View.GONE);
            classInfo = (ClassManageInfo) data.getData();
            groups.clear();
            // A group power of 1 is the only value that shows the add button.
            if (classInfo != null && classInfo.getGroupPower() == 1) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
            List<ClassManageGroup> list = classInfo.getGroup();
            if (!(list == null || list.isEmpty())) {
                fillGroups(list);
            }
            // Runs after the list is refilled so the empty check sees the final contents; the
            // adapter gets the new info before it is told to redraw.
            updateEmptyView();
            adapter.setManageInfo(classInfo);
            adapter.notifyDataSetChanged();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGroups();
                }
            });
            ToastUtils2.showToast(this, data.getMessage());
        }

    }

    private void updateEmptyView() {
        if (groups.isEmpty()) {
            emptyMessageView.setVisibility(View.VISIBLE);
            String source = getString(R.string.class_no_group_tips);
            String toFind = getString(R.string.class_no_group_tips1);
            // Only with group power is the hint text partly colored: the substring toFind is
            // located inside source and colored, so if it starts at index 10 and is 4 characters
            // long the span covers 10 to 14.
            if (classInfo.getGroupPower() == 1) {
                int start = source.indexOf(toFind);
                SpannableStringBuilder builder = new SpannableStringBuilder(source);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                builder.setSpan(span, start, start + toFind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyMessageView.setText(builder);
                emptyMessageView.setOnClickListener(clickListener);
            } else {
                emptyMessageView.setText(source);
            }
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the server groups and sums their student counts to find how many students belong to
     * no group.
     */
    private void fillGroups(List<ClassManageGroup> list) {
        int classUserCount = 0;
        for (ClassManageGroup group : list) {
            groups.add(group);
            classUserCount = classUserCount + group.getGroupStudentCount();
        }
        // Students outside every group are listed as one extra entry
        if (classInfo.getStudentCount() > classUserCount) {
            int noGroupUserCount = classInfo.getStudentCount() - classUserCount;
            ClassManageGroup group = new ClassManageGroup();
            group.setGroupId(0L);
            group.setGroupName(getString(R.string.class_manager_no_group));
            group.setGroupStudentCount(noGroupUserCount);
            group.setType(2);
            groups.add(group);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode is not consulted; a null result intent is ignored for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_GROUP) {
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    insertGroup(group);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_RENAME_GROUP) {
            if (data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    updateGroupName(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_GROUP_DETAIL) {
            if (data != null) {
                // The list is only reloaded when the detail screen reports a change.
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    loadGroups();
                }
            }
        }
    }

    /**
     * Matches by group id and renames only the first match in place; if no id matches, the list is
     * left unchanged.
     */
    private void updateGroupName(ClassManageGroup group) {
        for (ClassManageGroup g : groups) {
            if (g.getGroupId() == group.getGroupId()) {
                g.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * The new group is placed first, then every current entry is copied behind it, including any
     * existing no-group entry. The sum covers only those copied entries, not the new group: listed
     * groups of 10 and a no-group entry of 5 in a class of 15 sum to 15, so no second entry is
     * added and the old one is kept.
     */
    private void insertGroup(ClassManageGroup group) {
        if (group == null) {
            return;
        }
        List<ClassManageGroup> list = new ArrayList<>();
        list.add(group);
        int classUserCount = 0;
        for (ClassManageGroup g : groups) {
            list.add(g);
            classUserCount = classUserCount + g.getGroupStudentCount();
        }
        if (classInfo.getStudentCount() > classUserCount) {
            int noGroupUserCount = classInfo.getStudentCount() - classUserCount;
            ClassManageGroup g = new ClassManageGroup();
            g.setGroupId(0L);
            g.setGroupName(getString(R.string.class_manager_no_group));
            g.setGroupStudentCount(noGroupUserCount);
            g.setType(2);
            list.add(g);
        }
        // Clearing and refilling keeps the adapter's list instance intact.
        groups.clear();
        groups.addAll(list);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_group_list);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String classId = bundle.getString("classId");
            String courseId = bundle.getString("courseId");
            String className = bundle.getString("className");
            initClassAndCourse(classId, courseId, className);
        }
        // The views must exist before loadGroups, because its result handler writes to them.
        initViews();
        loadGroups();
    }

    /**
     * Only ids and the class name are filled; nothing else on these objects is set here.
     */
    private void initClassAndCourse(String classId, String courseId, String className) {
        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = className;
        course = new Course();
        course.id = courseId;
    }

    /**
     * The dismiss request is only sent from the confirm button; the cancel button is given no
     * listener.
     */
    private void confirmDismissGroup(ClassManageGroup group) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.class_manage_dismiss_group);
        dialog.setConfirmButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissGroup(group);
            }
        }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    private void dismissGroup(ClassManageGroup group) {
        new RequestBuilder()
                .parser(new VerifyBodyParser<CourseBaseResponse>(this, () -> dismissGroup(group)) {
                    @Override
                    public CourseBaseResponse parseText(String responseText) throws IOException {
                        return JsonParser.getInstance().fromJson(responseText, CourseBaseResponse.class);
                    }
                })
                .client(ApiClients.Client.DEFAULT, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .disbandClassInnerGroup(course.id, clazz.id, group.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDismissResult(resource.data, group);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On success the list is fetched again rather than edited locally, so group counts and the
     * no-group entry are recomputed from the server.
     */
    private void handleDismissResult(CourseBaseResponse data, ClassManageGroup group) {
        if (data.isStatus()) {
            loadGroups();
        } else {
            ToastUtils2.showToast(this, data.getMsg());
        }
    }

    /**
     * The detail screen receives the class, course, loaded class info and tapped group, with
     * option 1; its result comes back under REQUEST_GROUP_DETAIL carrying isChanged.
     */
    private void openGroupDetail(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);
        bundle.putInt("option", 1);
        Intent intent = new Intent(this, StudentListFragment.class);
        intent.putExtras(bundle);
        FragmentLauncher.startFragmentForResult(
                ClassGroupListActivity.this, StudentListFragment.class, bundle, REQUEST_GROUP_DETAIL);
    }

    /**
     * Mode 1 opens the edit screen for renaming; the renamed group it returns is applied by
     * updateGroupName.
     */
    private void startEditGroup(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", 1);
        ClassManageGroupEditActivity.launch(ClassGroupListActivity.this, bundle, REQUEST_RENAME_GROUP);
    }
}
