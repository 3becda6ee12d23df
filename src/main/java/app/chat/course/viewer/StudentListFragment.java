/*
 * Shows one class group's students as a paged, swipeable list and lets the teacher delete
 * students, set or cancel assistants, move students between groups and change their scores through
 * server calls. A second instance of the same fragment serves as the search page when the "from"
 * argument is 1; that instance loads nothing until setSearchKeyword is called. Pages come back
 * through parseStudentList into onStudentPageLoaded, which fills the shared students list, the
 * group count, pageIndex and lastPersonId that later requests read. onCreateView must run
 * readArguments, bindViews, initRecyclerView and bindListeners in that order, because each step
 * uses fields the one before it set. Every successful edit sets dataChanged, and onBackPressed
 * reports that flag to the calling activity.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.ClassStudentListData;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.elnoren.mobile.misavio.model.ClassManageStudent;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.ui.ClassManageChooseGroupActivity;
import com.elnoren.mobile.misavio.ui.ClassManageSearchActivity;
import com.elnoren.mobile.misavio.ui.TeacherClassManageAdapter;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.course.data.WebLauncher;
import app.lifecycle.FragmentLauncher;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.video.upload.ConversationManager;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.base.BaseFragment;
import app.resource.table.CourseResourceCache;
import app.flower.petal.UserFlowerManager;
import app.base2.Codes;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.course.select.WheelDialog;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.widget.PopupMenu;
import json.JsonParser;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When readArguments rejects the arguments, onCreateView finishes the host activity and builds no
 * view, so every method below may assume clazz, course and group are set.
 */
public class StudentListFragment extends BaseFragment {
    /**
     * Request codes for the pages this fragment starts for a result; onActivityResult branches on
     * them. REQUEST_ADD_MEMBER reuses the base value, so the four codes run 0xff00 to 0xff03.
     */
    public static final int REQUEST_CODE_BASE = 0xff00;
    public static final int REQUEST_ADD_MEMBER = 0xff00;
    public static final int REQUEST_CHOOSE_GROUP = 0xff01;
    public static final int REQUEST_SEARCH = 0xff02;
    public static final int REQUEST_BATCH_EDIT = 0xff03;

    /**
     * Bundle keys. A KEY_FROM value of 1 turns an instance into the search page; the
     * KEY_SEARCH_MORE value is passed unchanged into both list and search URLs.
     */
    public static final String KEY_FROM = "from";
    public static final String KEY_SEARCH_MORE = "searchMore";

    /**
     * Rows requested per page by both the group list request and the search request.
     */
    public static final int PAGE_SIZE = 20;

    private Clazz clazz;

    private Course course;

    private View titleBar;
    private View leftButton;
    private TextView groupTitle;
    private Button rightButton;

    private SwipeRecyclerView studentList;

    private TextView emptyView;

    private View loadingView;
    private LoadMoreFooter loadMoreFooter;

    /**
     * The list given to the adapter when it is created. Every later change edits this list in
     * place and is then followed by notifyDataSetChanged.
     */
    private List<ClassManageStudent> students = new ArrayList<>();

    /**
     * Its student count is overwritten with the server total on each page and lowered by one on
     * each local removal. A group id of 0 switches the right button to batch edit, swaps the swipe
     * menu for move-only rows and changes the empty text.
     */
    private ClassManageGroup group;
    private ClassManageInfo classInfo;

    /**
     * Slide mode passed to the adapter and read by the swipe menu handler: 0 offers delete, 1
     * offers group moves and 2 offers assistant toggling plus delete.
     */
    private int option = 0;
    private int searchMore;
    private int from;

    /**
     * Set by every successful delete, move, score change and returned edit page; onBackPressed
     * sends it back as the "isChanged" extra.
     */
    private boolean dataChanged = false;

    private UserFlowerManager flowerLoader;

    private TeacherClassManageAdapter adapter;

    /**
     * Page number from the last server response. It stays 0 until a page loads, and
     * setSearchKeyword resets it to 0 so the next search starts again at page 1.
     */
    private int pageIndex;

    private String searchKeyword;

    /**
     * Cursor taken from the last page response and sent with the next non-forced page request.
     */
    private String lastPersonId;

    private Handler handler = new Handler();

    /**
     * Handles both title buttons. With group id 0 the right button opens batch edit directly,
     * because buildMenuOptions would give that group only the batch edit entry anyway; other
     * groups get the popup menu.
     */
    class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                if (group.getGroupId() == 0) {
                    startBatchEditPage();
                } else {
                    showRightMenu();
                }
            }
        }
    }

    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Drops repeated taps, so a double tap cannot open two dialogs or send two requests
            // for the same row.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // Only student rows act; any other object the adapter returns at this position is
            // ignored.
            Object adapterObject = adapter.getItem(adapterPosition);
            if (adapterObject instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) adapterObject;
                // Index of the tapped swipe item within its row. It matches the order in which
                // swipeMenuCreator added the items, for example 0 = set assistant and 1 = delete
                // on a setting row.
                int right = menuBridge.getPosition();
                // Students of type 1 get no action from any swipe item.
                if (student.getType() == 1) {
                    return;
                }
                // Option 0 rows carry a single delete item, so the index is not checked.
                if (option == 0) {
                    showDeleteStudentDialog(student);
                    menuBridge.closeMenu();
                } else if (option == 2) {// 设置或取消助教
                    // Only roles 3 and 4 act here. Role 3 is what toggleAssistant cancels, and
                    // both assistant requests flip a student between 3 and 4 on success.
                    if (student.getRole() == 3 || student.getRole() == 4) {
                        if (right == 0) {
                            toggleAssistant(student);
                            menuBridge.closeMenu();
                        } else if (right == 1) {// 踢除成员
                            showDeleteStudentDialog(student);
                            menuBridge.closeMenu();
                        }
                    }
                } else if (option == 1) {// 更换分组
                    // Rows in group 0 carry only the move item, so any index opens group
                    // selection; other groups also have "move out" at index 1.
                    if (group.getGroupId() == 0) {
                        openChooseGroup(student);
                        menuBridge.closeMenu();
                    } else {
                        if (right == 0) {
                            openChooseGroup(student);
                            menuBridge.closeMenu();
                        } else if (right == 1) {
                            showMoveOutDialog(student);
                            menuBridge.closeMenu();
                        }
                    }
                }
            }
        }
    };

    /**
     * RecyclerView 侧滑删除菜单创建器。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The menu is chosen from the adapter's item view type, so rows that are not one of
            // the four slide types get no swipe menu.
            int type = adapter.getItemViewType(viewType);
            // No swipe items are added unless class info is present and addStudentBycouseSet is 1,
            // so students cannot be edited from the list otherwise.
            if (classInfo == null || classInfo.getAddStudentBycouseSet() != 1) {
                return;
            }
            if (type == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal()) {
                // Single delete item, read back as option 0 in itemMenuClickListener.
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.delete_student_from_class), getResources().getColor(com.fanzhou.R.color.common_delete)));

            } else if (type == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal()) {
                // Item order here fixes the indexes used by the option 2 branch: 0 sets the
                // assistant, 1 deletes.
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_setting_assistant), getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.delete_student_from_class), getResources().getColor(com.fanzhou.R.color.common_delete)));
            } else if (type == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
                // Same two positions as the setting row, so index 0 toggles in both directions and
                // index 1 always deletes.
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_cancel_assistant), getResources().getColor(R.color.common_stick)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.delete_student_from_class), getResources().getColor(com.fanzhou.R.color.common_delete)));
            } else if (type == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
                // Group 0 gets move only; other groups add "move out" second, matching index 1 in
                // the option 1 branch.
                if (group.getGroupId() == 0) {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.common_stick)));
                } else {
                    swipeRightMenu.addMenuItem(createMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.common_stick)));
                    swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_move_out), getResources().getColor(com.fanzhou.R.color.common_delete)));
                }
            }
        }
    };

    /**
     * Paint class to measure text.
     */
    private Paint measurePaint = new Paint();

    /**
     * 创建侧滑菜单项，宽度按文字测量后再加上边距。
     */
    private SwipeMenuItem createMenuItem(String title, int background) {
        // Width is the title measured at 16sp plus 24dp of padding. For example, a title measuring
        // 96px on a screen where 24dp is 72px gives a 168px item; the height fills the row.
        int width;
        // The shared measurePaint gets its text size set on every call so the measurement always
        // matches the 16sp text drawn in the item.
        measurePaint.setTextSize(DisplayUtils.sp2px(getContext(), 16));
        width = (int) measurePaint.measureText(title);
        width += DisplayUtils.dp2px(getContext(), 24);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(background)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fired by the list's auto load-more and by the footer. The search page asks for the next
     * search page, and the group page calls loadStudents(false) so the page number and cursor
     * advance.
     */
    SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            if (isSearchPage()) {
                requestStudentSearch();
            } else {
                loadStudents(false);
            }

        }
    };

    /**
     * Adapter callbacks. The group-related ones are left empty because this screen shows a single
     * group's students.
     */
    class StudentActionListener implements TeacherClassManageAdapter.ManageListener {

        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onUserClick(ClassManageStudent student) {
            // Opens the profile screen keyed by the student's uid.
            openUserInfo(student.getUid());
        }

        @Override
        public void onGroupClick(ClassManageGroup group) {
        }

        @Override
        public void onAddGroupClick() {
        }

        @Override
        public void onGroupEditClick(ClassManageGroup group) {
        }

        @Override
        public void onScoreClick(ClassManageStudent student) {
            // The adapter may report a null student; score and detail clicks are then ignored.
            if (student == null) {
                return;
            }
            onScoreClicked(student);
        }

        @Override
        public void onGroupDeleteClick(ClassManageGroup group) {
        }

        @Override
        public UserFlower getUserFlower(ClassManageStudent student) {
            return findFlower(student);
        }

        @Override
        public void onStudentDetailClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            openStudentDetail(student);
        }
    }

    /**
     * Callers must put "class", "course" and "group" into the bundle (and "classInfo" unless it is
     * a search page), or the host activity is finished in onCreateView.
     */
    public static StudentListFragment newInstance(Bundle data) {
        StudentListFragment studentList = new StudentListFragment();
        studentList.setArguments(data);
        return studentList;
    }

    /**
     * Returns false when class or course is missing. A search page needs a group unless searchMore
     * is non-zero; for example, from=1, searchMore=1 with no group builds a placeholder group with
     * id 0 and type 2, while from=1, searchMore=0 with no group fails. A list page needs both
     * classInfo and group.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        clazz = args.getParcelable("class");
        course = args.getParcelable("course");
        group = args.getParcelable("group");
        classInfo = args.getParcelable("classInfo");
        option = args.getInt("option", 0);
        searchMore = args.getInt(KEY_SEARCH_MORE);
        from = args.getInt(KEY_FROM);
        if (clazz == null || course == null) {
            return false;
        }
        if (isSearchPage()) {
            if (searchMore == 0 && group == null) {
                return false;
            }
            if (group == null) {
                group = new ClassManageGroup();
                group.setGroupName(getString(R.string.class_manager_no_group));
                group.setGroupId(0);
                group.setType(2);
            }
        } else {
            if (classInfo == null || group == null) {
                return false;
            }
        }
        return true;
    }

    private void bindViews(View root) {
        titleBar = root.findViewById(R.id.titleBar);
        if (isSearchPage()) {
            titleBar.setVisibility(View.GONE);
        }

        leftButton = root.findViewById(R.id.btnLeft);
        groupTitle = (TextView) root.findViewById(R.id.tvTitle);
        rightButton = (Button) root.findViewById(R.id.btnRight);
        // Three states for the right button: group 0 shows batch edit text, other groups show an
        // add icon when adding students is allowed, and it is hidden otherwise.
        if (group.getGroupId() == 0) {
            rightButton.setText(com.fanzhou.R.string.common_batch_edit);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
        } else if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        studentList = (SwipeRecyclerView) root.findViewById(R.id.rvStudnetlist);

        loadingView = root.findViewById(R.id.pbWait);
        // The loading and empty views start hidden; the request observers and refreshEmptyView
        // show them later.
        loadingView.setVisibility(View.GONE);

        emptyView = (TextView) root.findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        // The adapter must exist before the header, footer, swipe creator and listeners are
        // attached, since the swipe creator and bindListeners call it.
        adapter = new TeacherClassManageAdapter(getActivity(), null, students);
        studentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setSlideMode(option);
        // The search page gets no search header of its own and no title, and it waits for
        // setSearchKeyword instead of loading at once.
        if (!isSearchPage()) {
            addSearchHeader();
        }
        initLoadMore();
        studentList.setSwipeMenuCreator(swipeMenuCreator);
        studentList.setOnItemMenuClickListener(itemMenuClickListener);
        studentList.setAdapter(adapter);
        if (!isSearchPage()) {
            updateGroupTitle(group.getGroupStudentCount());
            List<String> menuItems = buildMenuOptions();
            // Shows the right button whenever at least one popup action applies, even if bindViews
            // left it in another state.
            if (menuItems != null && !menuItems.isEmpty()) {
                rightButton.setVisibility(View.VISIBLE);
            }
            // Forced load: page 1 with cursor "0", and the loading view is shown.
            loadStudents(true);
        }
    }

    /**
     * The same footer serves as the list footer and the load-more view, and it starts hidden until
     * refreshLoadMore decides the list is long enough to need it.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        studentList.addFooterView(loadMoreFooter);
        studentList.setLoadMoreView(loadMoreFooter);
        studentList.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        studentList.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFooter();
    }

    private void addSearchHeader() {
        // Tapping anywhere on the inflated search bar opens the search activity rather than taking
        // input here.
        View searchHeader = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal_parent, null);
        searchHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchPage();
            }
        });
        studentList.addHeaderView(searchHeader);
    }

    /**
     * Must run after initRecyclerView, because it sets the listener on the adapter created there.
     */
    private void bindListeners() {
        leftButton.setOnClickListener(new HeaderClickListener());
        rightButton.setOnClickListener(new HeaderClickListener());
        adapter.setListener(new StudentActionListener());
        studentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any change in scroll state re-checks whether the load-more footer should be
                // visible.
                refreshLoadMore();
            }
        });
    }

    private boolean isSearchPage() {
        return from == 1;
    }

    /**
     * Leaves the footer alone while a load is running. Otherwise it shows the footer when the
     * adapter holds more items than the visible span and the last visible position is past 1; for
     * example, first 0 and last 9 give a span of 9, and 22 items show it.
     */
    private void refreshLoadMore() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) studentList.getLayoutManager());
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = lastVisibleItemPosition - firstVisibleItemPosition;
            if (adapter.getItemCount() > lastIndex && lastVisibleItemPosition > 1) {
                loadMoreFooter.showFooter();
            } else {
                loadMoreFooter.hideFooter();
            }
        }
    }

    /**
     * No title on the search page. A count of 0 shows the bare group name; 12 gives the name
     * followed by "(12人)".
     */
    private void updateGroupTitle(int number) {
        if (isSearchPage()) {
            return;
        }
        if (number == 0) {
            groupTitle.setText(group.getGroupName());
        } else {
            groupTitle.setText(group.getGroupName() + "(" + number + "人)");
        }
    }

    /**
     * Adds the chosen value to the first student with the same uid; for example, integral 5 and
     * "-3" give 2. A value that is not a number throws NumberFormatException, which is caught and
     * printed.
     */
    private void addIntegral(ClassManageStudent student, String integral) {
        if (student == null || StringUtils3.isEmpty(integral)) {
            return;
        }
        try {
            for (ClassManageStudent t : students) {
                if (StringUtils3.isEqual(t.getUid(), student.getUid())) {
                    t.setIntegral(t.getIntegral() + Integer.parseInt(integral));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first row with that uid and lowers the group count by one; when nothing
     * matches, the count is left unchanged.
     */
    private void removeStudentByUid(String userId) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils3.isEqual(students.get(i).getUid(), userId)) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    /**
     * Same removal as removeStudentByUid but matched on personId, which is the key the delete and
     * move-out flows pass in.
     */
    private void removeStudentFromList(ClassManageStudent student) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils3.isEqual(students.get(i).getPersonId(), student.getPersonId())) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    /**
     * Null without class info. With addStudentBycouseSet 1 and group 5 there are two entries (add
     * member, batch edit); with group 0 only batch edit; with any other setting an empty list.
     */
    private List<String> buildMenuOptions() {
        if (classInfo == null) {
            return null;
        }
        List<String> menuItems = new ArrayList<>();
        if (classInfo.getAddStudentBycouseSet() == 1 && group.getGroupId() != 0) {
            menuItems.add(getString(R.string.class_manager_add_member));
        }
        if (classInfo.getAddStudentBycouseSet() == 1) {
            menuItems.add(getString(com.fanzhou.R.string.common_batch_edit));
        }
        return menuItems;
    }

    /**
     * Skips students whose uid is empty, so the result can be shorter than the student list.
     */
    private List<String> collectUids() {
        List<String> uids = new ArrayList<>();
        for (ClassManageStudent student : students) {
            if (!StringUtils3.isEmpty(student.getUid())) {
                uids.add(student.getUid());
            }
        }
        return uids;
    }

    private void onScoreClicked(final ClassManageStudent student) {
        // The list has 21 entries, so scores.size() / 2 is 10, which preselects the entry "0".
        List<String> scores = buildNumberOptions();
        WheelDialog dialog = new WheelDialog(getActivity());
        dialog.setOffset(3);
        dialog.setItems(scores);
        dialog.setSelection(scores.size() / 2);
        dialog.setListener(new WheelDialog.OnSelectListener() {
            @Override
            public void onSelected(int index, String text) {
                // An empty selection sends nothing; otherwise both the index and the text go to
                // changeScore.
                if (StringUtils3.isEmpty(text)) {
                    return;
                }
                changeScore(student, index, text);
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.show();
    }

    private void showDeleteStudentDialog(final ClassManageStudent student) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(R.string.course_delete_student_message);
        dialog.setConfirmButton(getString(R.string.delete_student_from_class),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        // The student captured by this dialog is the one deleted, even if the list
                        // changes while the dialog is open.
                        requestDeleteStudent(student);
                    }
                }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Start is inclusive and end exclusive, giving "-10" through "10"; index i holds the value i -
     * 10, so index 10 is "0".
     */
    private List<String> buildNumberOptions() {
        List<String> nums = new ArrayList<>();
        int start = -10;
        int end = 11;
        for (int i = start; i < end; i++) {
            nums.add("" + i);
        }
        return nums;
    }

    /**
     * Sends the value text with the class id, the account's fid and puid and the student uid. The
     * parser also gets a lambda that repeats this same call.
     */
    private void changeScore(final ClassManageStudent student, int index, final String num) {
        new RequestBuilder()
                .withParser(new VerifyBodyParser<CourseBaseResponse>(this, () -> changeScore(student, index, num)) {

                    @Override
                    public CourseBaseResponse parseText(String json) throws IOException {
                        return JsonParser.get().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, "http://study-api.example/")
                .create(CourseApi.class)
                .changeScore(clazz.id, AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getPuid(), student.getUid(), num)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            // Index below 10 means a negative value and above 10 a positive one;
                            // index 10 ("0") shows no toast.
                            if (index < 10) {
                                ToastUtils2.show(getContext(), "正在减分");
                            } else if (index > 10) {
                                ToastUtils2.show(getContext(), "正在加分");
                            }
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // The local score changes only when the response result is 1; see
                            // onIntegralChanged.
                            onIntegralChanged(resource.data, student, num);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns null when building the object throws, and the caller then leaves the member array
     * empty.
     */
    private JSONObject buildStudentJson(ClassManageStudent student) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", student.getUid());
            jsonObject.put("personId", student.getPersonId());
            jsonObject.put("name", student.getName());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds {"memberInfo":[{uid, personId, name}]} for one student; the array is empty when
     * buildStudentJson returned null.
     */
    private String buildMemberInfoJson(ClassManageStudent student) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject studentObject = buildStudentJson(student);
            if (studentObject != null) {
                jsonArray.put(studentObject);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberInfo", jsonArray);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the flower manager on the first call only. Its change callback redraws the whole
     * list so rows pick up newly found flowers.
     */
    public void prepareFlowerLoader() {
        if (flowerLoader == null) {
            flowerLoader = new UserFlowerManager(getActivity(), getLoaderManager());
            flowerLoader.setListener(new UserFlowerManager.ChangeListener() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> puids = new ArrayList<>();
        if (students != null) {
            puids.addAll(collectUids());
        }
    }

    private UserFlower findFlower(ClassManageStudent student) {
        // Returns null until prepareFlowerLoader has run, so rows simply show no flower.
        if (flowerLoader == null) {
            return null;
        }
        String studentPuid = student.getUid();
        return flowerLoader.findByPuid(studentPuid);
    }

    private void openUserInfo(String userId) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("puid", userId);
        // The course extras are added only when the class converts to chat course info.
        ChatCourseInfo chatCourse = ConversationManager.getInstance(getContext()).toCourseInfo(clazz, false);
        if (chatCourse != null) {
            intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
            intent.putExtra("clazzData", chatCourse);
        }
        startActivity(intent);
    }

    /**
     * Shows nothing when no action applies. The popup is anchored to the right button, and the
     * chosen text is handed to onMenuActionSelected.
     */
    private void showRightMenu() {
        List<String> menuItems = buildMenuOptions();
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }
        final PopupMenu menu = new PopupMenu();
        menu.init(getActivity(), menuItems);
        menu.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        menu.setOnItemClickListener(new PopupMenu.ActionSheetItemListener() {
            @Override
            public void onItemClick(String text) {
                menu.dismiss();
                onMenuActionSelected(text);
            }
        });
    }

    private void onMenuActionSelected(String text) {
        // Actions are matched by their displayed text, so these strings must stay the same
        // resources that buildMenuOptions adds.
        if (StringUtils3.isEqual(text, getString(R.string.class_manager_add_member))) {
            startAddMemberPage();
        } else if (StringUtils3.isEqual(text, getString(com.fanzhou.R.string.common_batch_edit))) {
            startBatchEditPage();
        }
    }

    private void openStudentDetail(ClassManageStudent student) {
        // The student's own url only decides whether the detail opens; the page address is rebuilt
        // from class, course, student uid, "t" and the teacher person id stored for this account
        // and course.
        if (StringUtils3.isEmpty(student.getUrl())) {
            return;
        }
        WebLauncher launcher = WebLauncher.getInstance();
        String puid = CourseResourceCache.getInstance(getContext()).getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        String studentUrl = ApiUrls.studyInfoUrl(clazz.id, course.id, student.getUid(), "t", puid);
        launcher.launch((Context) getActivity(), "", 2, studentUrl);
    }

    /**
     * Copies the current state with searchMore 0 and from 1, so the search instance passes
     * readArguments using this group.
     */
    private void startSearchPage() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        args.putParcelable("group", group);
        args.putInt("option", option);
        args.putInt(KEY_SEARCH_MORE, 0);
        args.putInt(KEY_FROM, 1);
        ClassManageSearchActivity.startSearch(getActivity(), args, REQUEST_SEARCH);
    }

    /**
     * Resetting pageIndex to 0 makes the request ask for page 1, and onStudentPageLoaded then
     * clears the previous results.
     */
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        pageIndex = 0;
        requestStudentSearch();
    }

    private void requestStudentSearch() {
        if (StringUtils3.isEmpty(searchKeyword)) {
            return;
        }
        try {
            // The keyword is URL-decoded as UTF-8 before it is built into the URL; the checked
            // encoding exception is caught below.
            String keywords = URLDecoder.decode(searchKeyword, "utf-8");
            // Page 1 until a page has loaded, then the next one; for example, pageIndex 2 requests
            // page 3.
            int page = pageIndex >= 1 ? pageIndex + 1 : 1;
            String mNextUrl = ApiUrls.classDetailHistoryUrl(course.id, clazz.id, keywords, group.getGroupId(), page, PAGE_SIZE, searchMore);
            new RequestBuilder().withParser(new VerifyBodyParser<Result>(this, () -> requestStudentSearch()) {
                @Override
                public Result parseText(String json) throws IOException {
                    Result result = new Result();
                    result.setRawData(json);
                    parseStudentList(result);
                    return result;
                }
            }).withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .fetchResultNotice(mNextUrl).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        // Only the first page shows the loading view; later pages rely on the
                        // load-more footer.
                        if (pageIndex < 1) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    } else if (resource.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        onStudentPageLoaded(resource.data);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void openStudentInfo(ClassManageStudent student) {
        WebLauncher launcher = WebLauncher.getInstance();
        // Builds the integral detail address from the class id and student uid and opens it in the
        // web launcher.
        String studentUrl = ApiUrls.integralDetailUrl(clazz.id, student.getUid());
        launcher.launch((Context) getActivity(), "", 2, studentUrl);
    }

    private void toggleAssistant(final ClassManageStudent student) {
        try {
            // Role 3 is cancelled through cancelAssistant; any other role is added as a class
            // member with "2" and the member JSON.
            if (student.getRole() == 3) {// 取消助教
                cancelAssistant(student);
            } else {// 添加助教
                new RequestBuilder()
                        .withParser(new VerifyBodyParser<String>(this, () -> toggleAssistant(student)) {

                            @Override
                            public String parseText(String json) throws IOException {
                                return json;
                            }
                        })
                        .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                        .create(CourseApi.class)
                        .addClassMembers(clazz.id, course.id, "2", buildMemberInfoJson(student))
                        .enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        // Success is result 1, which sets role 3 and redraws.
                                        // Otherwise the server msg is shown when it is not blank,
                                        // and network failures are silently ignored.
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        int result = jsonObject.optInt("result");
                                        String msg = jsonObject.optString("msg");
                                        if (result == 1) {// 成功
                                            student.setRole(3);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            if (!StringUtils3.isBlank(msg)) {
                                                ToastUtils2.showToast(getContext(), msg);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelAssistant(final ClassManageStudent student) {
        new RequestBuilder()
                .withParser(new VerifyBodyParser<String>(this, () -> cancelAssistant(student)) {

                    @Override
                    public String parseText(String json) throws IOException {
                        return json;
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .deleteAssistantOrTeacherByUserId(course.id, student.getUid())
                .enqueue(new retrofit2.Callback<String>() {

                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // Success is a true "status" field, which sets role 4. A false
                                // status shows a fixed no-permission toast, and non-2xx responses
                                // change nothing.
                                boolean res = jsonObject.optBoolean("status", false);
                                jsonObject.optString("msg");
                                if (res) {// 成功
                                    student.setRole(4);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils2.showToast(getContext(), "无权限操作");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * On success the count in the title is taken from the group count after removal, which was
     * lowered by one from the server total.
     */
    private void onStudentDeleted(ClassManageStudent student, CourseBaseResponse response) {
        // Deletion success comes from the status flag, unlike group changes, which check result ==
        // 1. A failed deletion shows the server msg.
        if (response.isStatus()) {
            if (student != null) {
                // 从自己组中移除
                dataChanged = true;
                removeStudentFromList(student);
                updateGroupTitle(group.getGroupStudentCount());
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showToast(getActivity(), response.getMsg());
        }
    }

    private void requestDeleteStudent(ClassManageStudent student) {
        // Deletes by personId, and the success path removes the matching row with the same key.
        new RequestBuilder()
                .withParser(new VerifyBodyParser<CourseBaseResponse>(this, () -> requestDeleteStudent(student)) {

                    @Override
                    public CourseBaseResponse parseText(String json) throws IOException {
                        return JsonParser.get().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .deleteStudent(course.id, clazz.id, student.getPersonId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            // The loading view covers the list while the delete is running.
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onStudentDeleted(student, resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Result 1 removes the row, updates the title and refreshes the empty view, because moving out
     * the last student leaves the group empty.
     */
    private void onGroupChanged(CourseBaseResponse response, ClassManageStudent student) {
        if (response.getResult() == 1) {
            if (student != null) {
                // 从自己组中移除
                dataChanged = true;
                removeStudentFromList(student);
                updateGroupTitle(group.getGroupStudentCount());
                adapter.notifyDataSetChanged();
                refreshEmptyView();
            }
        } else {
            ToastUtils2.showToast(getActivity(), response.getMsg());
        }
    }

    /**
     * Result 1 marks the data changed and adds the value locally; any other result shows the
     * response's error message rather than msg.
     */
    private void onIntegralChanged(CourseBaseResponse response, ClassManageStudent student, String num) {
        if (response.getResult() == 1) {
            dataChanged = true;
            addIntegral(student, num);
        } else {
            ToastUtils2.showToast(getActivity(), response.getErrorMsg());
        }
    }

    /**
     * Passes the student's uid; the chosen-group page returns it as "userId", and onActivityResult
     * removes that row.
     */
    private void openChooseGroup(ClassManageStudent student) {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.launch(getActivity(), args, REQUEST_CHOOSE_GROUP);
    }

    private void showMoveOutDialog(final ClassManageStudent student) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText("确定将学生移出该组吗？");
        dialog.setConfirmButton(getString(R.string.move_out),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        // Confirming sends the move-out request; cancelling does nothing.
                        queryStudentCourse(student);
                    }
                }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Moving out sends group id 0, the same id the placeholder "no group" group uses.
     */
    private void queryStudentCourse(final ClassManageStudent student) {
        new RequestBuilder()
                .withParser(new VerifyBodyParser<CourseBaseResponse>(this, () -> queryStudentCourse(student)) {

                    @Override
                    public CourseBaseResponse parseText(String json) throws IOException {
                        return JsonParser.get().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .updateGroup(course.id, clazz.id, student.getUid(), 0)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onGroupChanged(resource.data, student);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A forced load always requests page 1; otherwise it asks for the page after the last loaded
     * one, for example page 4 after page 3.
     */
    private void loadStudents(boolean forced) {
        int pageNo = 1;
        if (pageIndex >= 1 && !forced) {
            pageNo = pageIndex + 1;
        }
        String url;
        // A forced load, or one before any page has loaded, sends the cursor as "0"; otherwise the
        // last person id from the previous response is sent with the page number.
        if (forced || StringUtils3.isEmpty(lastPersonId)) {
            url = ApiUrls.classPersonUrl(course.id, clazz.id, group.getGroupId(), pageNo, PAGE_SIZE, searchMore, "0");
        } else {
            url = ApiUrls.classPersonUrl(course.id, clazz.id, group.getGroupId(), pageNo, PAGE_SIZE, searchMore, lastPersonId);
        }
        new RequestBuilder()
                .withParser(new VerifyBodyParser<Result>(this, () -> loadStudents(forced)) {

                    @Override
                    public Result parseText(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);
                        parseStudentList(result);
                        return result;
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResultNotice(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            // The loading view covers the list only for a forced load or the first
                            // page; later pages show progress in the footer.
                            if (pageIndex >= 1 && !forced) {
                                loadingView.setVisibility(View.GONE);
                            } else {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onStudentPageLoaded(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // On error the load is marked finished with more data still available,
                            // so the footer can try again.
                            studentList.loadMoreFinish(false, true);
                            loadMoreFooter.onLoadFinish(false, true);
                        }
                    }
                });
    }

    /**
     * Fills the Result in place: status from "result", then either the parsed "data" page (an
     * empty page object when it parses to null) or "msg". Blank input or a parse exception leaves
     * the status unset, so onStudentPageLoaded ignores it.
     */
    private void parseStudentList(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String data = jsonObject.optString("data");
                // The parameterized type lets the JSON parser build ClassStudentListData with
                // ClassManageStudent items instead of untyped maps.
                ParameterizedType dataType = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                result.setData((ClassStudentListData<ClassManageStudent>) JsonParser.get().fromJson(data, dataType));
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<>());
                }
            } else {
                result.setMessage(jsonObject.optString("msg"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Both edit pages open the same choose fragment: adding members uses mode DEFAULT_MODE (1),
     * and batch edit uses mode 2.
     */
    private void startAddMemberPage() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putInt("mode", ModeConstants.DEFAULT_MODE);
        FragmentLauncher.startFragmentForResult(this, ClassManageChooseFragment.class, args, REQUEST_ADD_MEMBER);
    }

    private void startBatchEditPage() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putInt("mode", 2);
        FragmentLauncher.startFragmentForResult(this, ClassManageChooseFragment.class, args, REQUEST_BATCH_EDIT);
    }

    private void refreshEmptyView() {
        // The footer is re-checked first, because the list length may just have changed.
        refreshLoadMore();
        if (students.isEmpty()) {
            if (isSearchPage()) {
                emptyView.setText(com.fanzhou.R.string.common_no_search_result);
            } else {
                // Only groups that can receive students get the tappable text. The link runs from
                // the sub-phrase's position to the end of the message, drawn blue without
                // underline, and tapping it opens the add-member page.
                if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1 && group.getGroupId() != 0) {
                    String content = getString(R.string.class_manage_add_member_tips_1);
                    int start = content.indexOf(getString(R.string.class_manage_add_member_tips_1_1));
                    SpannableString span = new SpannableString(content);
                    span.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View view) {
                            startAddMemberPage();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#0099ff"));
                        }
                    }, start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                    emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                    emptyView.setText(span);

                } else if (this.group.getGroupId() == 0) {
                    emptyView.setText(R.string.class_manager_class_group_no_extra_member);
                } else {
                    emptyView.setText(R.string.class_manager_class_group_no_member);
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Result status 1 updates the group count, pageIndex and cursor from the response. Page 1 (or
     * lower) clears the list before appending, so a forced reload or new search replaces rows
     * instead of duplicating them.
     */
    private void onStudentPageLoaded(Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData<ClassManageStudent> data = (ClassStudentListData<ClassManageStudent>) result.getData();
            if (data == null) {
                return;
            }
            group.setGroupStudentCount(data.getAllCount());
            // This local list shadows the field, which is why the field is written as
            // this.students below.
            List<ClassManageStudent> students = data.getList();
            pageIndex = data.getPage();
            lastPersonId = data.getLastClazzPersonId();
            if (pageIndex <= 1) {
                this.students.clear();
            }
            this.students.addAll(students);
            updateGroupTitle(data.getAllCount());
            adapter.notifyDataSetChanged();
            // Compares the returned page with the total page count; page 2 of 5 keeps load-more
            // active, page 5 of 5 stops it.
            if (pageIndex >= data.getPageCount()) {
                studentList.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                studentList.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            refreshEmptyView();
        } else {
            // Non-success responses show the server message only when it is not empty.
            if (!StringUtils3.isEmpty(result.getMessage())) {
                ToastUtils2.showToast(getActivity(), result.getMessage());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int what, Bundle message) {
            // Only messages with this id and a bundle are handled; anything else returns at once.
            if (what != 14720 || message == null) {
                return;
            }
            try {
                String info = message.getString("value");
                if (StringUtils3.isEmpty(info)) {
                    return;
                }
                JSONObject object = new JSONObject(info);
                String responseType = object.optString("typeflag");
                String data = object.optString("info");
                // For this type flag, the student with the matching uid gets the pushed integral
                // as the new total, replacing the old value instead of adding to it. A value that
                // is not a number is caught below.
                if (StringUtils3.isEqual("CXWEB_DATA_CLASS_PERSON", responseType)) {
                    JSONObject json = new JSONObject(data);
                    String puid = json.optString("uid");
                    json.optString("loginName");
                    String sum = json.optString("integral");
                    for (ClassManageStudent student : students) {
                        if (StringUtils3.isEqual(student.getUid(), puid)) {
                            int increase = Integer.parseInt(sum);
                            student.setIntegral(increase);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Bad arguments close the whole host activity instead of showing an empty screen.
        if (!readArguments()) {
            getActivity().finish();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_class_manage_studentlist, null);
        bindViews(view);
        initRecyclerView();
        bindListeners();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for score pushes only when the host activity is a MessageBus; onDestroyView
        // removes the same receiver.
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add member, search and batch edit results reload page 1 from the server; a group change
        // only removes the row locally.
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                loadStudents(true);
                dataChanged = true;
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            // The returned "userId" names the student moved elsewhere; an empty value leaves the
            // list untouched.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String studentId = data.getStringExtra("userId");
                if (StringUtils3.isEmpty(studentId)) {
                    return;
                }
                dataChanged = true;
                removeStudentByUid(studentId);
                updateGroupTitle(group.getGroupStudentCount());
                refreshEmptyView();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                dataChanged = true;
                loadStudents(true);
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                dataChanged = true;
                loadStudents(true);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A result is set only after a change; otherwise the caller sees whatever result the
        // activity already had. The activity is finished in both cases and the back press is
        // reported as handled.
        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("isChanged", dataChanged);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
        getActivity().finish();
        return true;
    }

    /**
     * Holds the add-member mode value; batch edit passes 2 directly.
     */
    public static class ModeConstants {
        public static final int DEFAULT_MODE = 1;
    }
}
