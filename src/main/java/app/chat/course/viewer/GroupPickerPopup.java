/*
 * Shows a bottom popup for choosing a course's task group, or for typing a name to create a new
 * one. observeGroups loads the groups, from the server or from the local cache when that fails,
 * and preselects the first one. fetchGroupData then asks the server which group is stored and
 * marks it. The choice is held in selectedGroup; a placeholder TaskGroup with id -1 (pendingGroup)
 * stands for a new group and is chosen by touching the name field or checking the footer box. OK
 * either creates the group and saves it, or saves the chosen group, then reports it and dismisses.
 * setCourse must come first, because every request reads course.id.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.TaskGroup;
import com.elnoren.mobile.misavio.TaskGroupResponse;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.popup.PopupManager;
import app.api.ApiUrls2;
import api.response.CourseRepository4;
import app.iclass.sync.ClassTaskCache;
import app.lifecycle.AppManager;
import app.lifecycle.FragmentLauncher;
import app.network.Resource2;
import app.core.util.KeyboardUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

public class GroupPickerPopup {
    private PopupWindow popupWindow;
    private TextView arrowView;
    private EditText nameInput;
    private SwipeRecyclerView recyclerView;
    private Button okButton;
    private TaskGroupAdapter adapter;
    private Activity activity;
    private View classListView;
    private View waitView;
    /**
     * True while the new-group name field is in use; the scroll listener uses it to give focus
     * back to the field.
     */
    private boolean inputFocused = false;
    private LoaderManager loaderManager;
    private Course course;
    /**
     * Holds the last loaded list plus any groups created here; it is the same list handed to the
     * adapter through setGroups.
     */
    private List<TaskGroup> groups = new ArrayList<>();

    /**
     * State codes sent in the save-and-find URL: STATE_SELECTED reads the stored group,
     * STATE_NORMAL saves the current one.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;

    /**
     * Stays null until a list with at least one group loads or the placeholder is chosen; while it
     * is null, the click listener ignores OK and taps on the empty area.
     */
    private TaskGroup selectedGroup;
    /**
     * Created lazily, with id -1, by whichever comes first: the name-field touch or the checkbox
     * change.
     */
    private TaskGroup pendingGroup;
    private OnGroupPickerListener listener;
    private CheckBox selectorBox;

    public GroupPickerPopup(Activity activity) {
        Context context = activity;
        // initViews runs before activity is assigned, but the callbacks it registers read activity
        // only when they fire, after the constructor has returned.
        initViews(context);
        this.activity = activity;
    }

    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.pw_activity_setting, null);
        // Taps on the empty area and on OK share GroupPickerClickListener, which tells them apart
        // by view id.
        rootView.findViewById(R.id.emptyView).setOnClickListener(new GroupPickerClickListener());
        waitView = rootView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.rvGroup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        okButton = (Button) rootView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new GroupPickerClickListener());



        //添加头部视图，类课程列表选择
        View headerView = createHeaderView(context);
        recyclerView.addHeaderView(headerView);
        // 添加脚视图，包含新建分组
        View footerView = createFooterView(context);
        recyclerView.addFooterView(footerView);


        adapter = new TaskGroupAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new TaskGroupAdapter.TaskGroupListener() {
            @Override
            public void onGroupClick(int position, TaskGroup taskGroup) {
                selectedGroup = taskGroup;
                adapter.notifyDataSetChanged();
                // Choosing an existing group leaves new-group mode: the cursor and keyboard are
                // hidden and the box is unchecked.
                nameInput.setCursorVisible(false);
                selectorBox.setChecked(false);
                KeyboardUtils.hideKeyboard(activity, nameInput);
                inputFocused = false;
                // This must come after setChecked(false), whose change listener calls
                // refreshOkButton and disables OK when the name field is empty. Enabling OK here
                // overrides that.
                okButton.setEnabled(true);
                okButton.setBackgroundResource(com.fanzhou.R.drawable.btn_blue_bg);
            }

            @Override
            public boolean isGroupChecked(TaskGroup taskGroup) {
                // Groups are compared by id, not by reference, so a reloaded object with the same
                // id still shows as checked.
                return selectedGroup.getId() == taskGroup.getId();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling can take focus away from the footer field; once scrolling stops in
                // new-group mode, the field gets focus back.
                if (inputFocused && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 在新建分组的时候，滑动后获取焦点
                    nameInput.requestFocus();
                }
            }
        });

        // 设置分组选择的popup
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(context.getResources()
                .getColor(com.fanzhou.R.color.trans_50));
        popupWindow.setBackgroundDrawable(dw);
        // Focusable lets the name field take keyboard input; outside-touchable, together with the
        // background drawable, lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        popupWindow.setContentView(rootView);
    }

    /**
     * Touching the name field selects the placeholder group, moves the cursor to the end of the
     * text and opens the keyboard. It returns false so the EditText still handles the touch
     * itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (pendingGroup == null) {
                    pendingGroup = new TaskGroup();
                    pendingGroup.setId(-1);
                }
                // 根据输入内容刷新确定按钮状态
                refreshOkButton(nameInput.getText());

                selectedGroup = pendingGroup;
                adapter.notifyDataSetChanged();
                selectorBox.setChecked(true);
                nameInput.setCursorVisible(true);
                nameInput.setSelection(nameInput.length());
                nameInput.requestFocus();

                KeyboardUtils.showKeyboard(activity, nameInput);

                inputFocused = true;
            }
            return false;
        }
    };

    /**
     * Shows the spinner while the request runs. On an HTTP success with a body, the result goes to
     * onGroupCreated; a null body only hides the spinner. An HTTP error or a network failure shows
     * a failure toast using the application context.
     */
    private void createGroup(final String taskName) {
        waitView.setVisibility(View.VISIBLE);
        CourseRepository4.getInstance().loadSignRecords(taskName, course.id)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> rsp) {
                        waitView.setVisibility(View.GONE);
                        if (rsp.isSuccessful()) {
                            if (rsp.body() != null) {
                                onGroupCreated(rsp.body());
                            }
                        } else {
                            ToastUtils2.showText(AppManager.getInstance().getApp(), "创建分组失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        waitView.setVisibility(View.GONE);
                        ToastUtils2.showText(AppManager.getInstance().getApp(), "创建分组失败");
                    }
                });
    }



    /**
     * Status 1 means the group was created, and data is cast to TaskGroup. The group is added to
     * the cache and the adapter and selected before requestGroupOp runs, because that call saves
     * selectedGroup's id. Any other status shows the server message.
     */
    private void onGroupCreated(Result result) {
        // 保存新建的分组并选中
        if (result.getStatus() == 1) {
            TaskGroup group = (TaskGroup) result.getData();
            ClassTaskCache.getInstance(activity).addGroup(group);
            adapter.addGroup(group);
            selectedGroup = group;
            adapter.notifyDataSetChanged();

            groups.add(group);
            requestGroupOp(STATE_NORMAL);
            if (listener != null) {
                listener.onGroupSelected(selectedGroup);
                // The popup is dismissed only when a listener is set; otherwise it stays open with
                // the new group selected.
                dismiss();
            }
            // selectedGroup now has a real id, so the box's change listener does not check it
            // again.
            selectorBox.setChecked(false);
        } else {
            ToastUtils2.showText(activity, result.getMessage());
        }
    }

    public void setHeaderVisibility(int visibility) {
        // classListView is created in the constructor through createHeaderView, so this works at
        // any time after construction.
        classListView.setVisibility(visibility);
    }

    /**
     * On status 1, data is the stored group id as a string, and each group's id is turned into a
     * string to compare. For example, id 42 becomes "42" and matches "42". With no match, the
     * earlier selection (the first group) stays, and the list is redrawn either way.
     */
    private void applyGroupSelection(Result result) {
        if (result.getStatus() != 1) {
            return;
        }
        String plantId = (String) result.getData();
        List<TaskGroup> groups = adapter.getGroups();
        for (int j = 0; j < groups.size(); j++) {
            TaskGroup group = groups.get(j);
            String iId = "" + group.getId();
            if (StringUtils3.isEqual(iId, plantId)) {
                selectedGroup = groups.get(j);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves selectedGroup's id for the course and the current account's puid under the given
     * state. The response is only used to hide the spinner. selectedGroup must not be null here.
     */
    private void requestGroupOp(int state) {
        waitView.setVisibility(View.VISIBLE);
        final CourseRepository4 apiHelper4 = CourseRepository4.getInstance();
        apiHelper4.loadMobileData(ApiUrls2.saveAndFindPlantIdUrl(state, course.id, AccountManager.getInstance().getAccount().getPuid(), selectedGroup.getId()))
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        waitView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        waitView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Sends 0 as the group id because it asks for the stored one. A failure leaves the first-group
     * default in place.
     */
    private void fetchGroupData(final int state) {
        final CourseRepository4 apiHelper4 = CourseRepository4.getInstance();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls2.saveAndFindPlantIdUrl(state, course.id, puid, 0);
        apiHelper4.loadActivityData(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (result != null) {
                                applyGroupSelection(result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                    }
                });
    }

    public void setListener(OnGroupPickerListener listener) {
        this.listener = listener;
    }

    public void setCourse(Course course) {
        this.course = course;
    }


    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }


    /**
     * Inflated against recyclerView without attaching, so the XML layout params are kept while the
     * library adds the view as a footer.
     */
    private View createFooterView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View footerView = inflater.inflate(R.layout.class_activity_setting_footer, recyclerView, false);
        nameInput = (EditText) footerView.findViewById(R.id.etInputGroup);
        selectorBox = (CheckBox) footerView.findViewById(R.id.cb_selector);
        selectorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (pendingGroup == null) {
                    pendingGroup = new TaskGroup();
                    pendingGroup.setId(-1);
                }
                // Checking the box selects the placeholder.
                if (isChecked) {
                    selectedGroup = pendingGroup;
                }
                // If the user unchecks the box while the placeholder is still selected, it is
                // checked again, which calls this listener once more with true. The box can only
                // be cleared by picking another group or by creating one.
                if (selectedGroup != null && selectedGroup.getId() == -1) {
                    selectorBox.setChecked(true);
                    adapter.notifyDataSetChanged();
                }
                // OK follows the name text whenever the box changes, whichever group is selected.
                refreshOkButton(nameInput.getText());
            }
        });
        nameInput.setClickable(true);
        nameInput.setOnTouchListener(touchListener);
        // 输入变化时刷新确定按钮
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshOkButton(s);
            }
        });
        return footerView;
    }

    /**
     * observeForever keeps receiving updates whatever the activity's lifecycle. There are three
     * cases: a success with result 1 and data uses the server list; any other success uses the
     * cached list; an error uses the cached list. Other states, such as loading, are ignored. Each
     * handled case replaces groups, selects the first one if any, refreshes the adapter and then
     * fetches the stored selection.
     */
    public void observeGroups(Context context) {
        final CourseRepository4 apiHelper4 = CourseRepository4.getInstance();
        apiHelper4.loadTaskGroups(course.id).observeForever(new Observer<Resource2<TaskGroupResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<TaskGroupResponse> resource) {
                if (resource.isSuccess()) {
                    if (resource.data != null && resource.data.getResult() == 1) {
                        if (resource.data.getData() != null && resource.data.getData() != null) {
                            List<TaskGroup> list = resource.data.getData();
                            groups.clear();
                            groups.addAll(list);
                            if (groups != null && !groups.isEmpty()) {
                                // With an empty list, selectedGroup keeps its earlier value,
                                // possibly null.
                                selectedGroup = groups.get(0);
                            }
                            adapter.setGroups(groups);
                            adapter.notifyDataSetChanged();
                            fetchGroupData(STATE_SELECTED);
                        }
                    } else {
                        List<TaskGroup> list = ClassTaskCache.getInstance(activity).getGroups();
                        groups.clear();
                        groups.addAll(list);
                        if (groups != null && !groups.isEmpty()) {
                            selectedGroup = groups.get(0);
                        }
                        adapter.setGroups(groups);
                        adapter.notifyDataSetChanged();
                        fetchGroupData(STATE_SELECTED);
                    }
                } else if (resource.isError()) {
                    List<TaskGroup> list = ClassTaskCache.getInstance(activity).getGroups();
                    groups.clear();
                    groups.addAll(list);
                    if (groups != null && !groups.isEmpty()) {
                        selectedGroup = groups.get(0);
                    }
                    adapter.setGroups(groups);
                    adapter.notifyDataSetChanged();
                    fetchGroupData(STATE_SELECTED);
                }
            }
        });
    }

    private View createHeaderView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View headerView = inflater.inflate(R.layout.class_activity_setting_header, recyclerView, false);
        arrowView = (TextView) headerView.findViewById(R.id.tvArrow);
        classListView = headerView.findViewById(R.id.rl2ClassList);
        // The header row itself does nothing; the host handles the tap through onHeaderClicked.
        classListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClicked();
                }
            }
        });
        return headerView;
    }

    /**
     * A positive count is shown as a number; zero or a negative count shows the no_class_choose
     * string.
     */
    public void setSelectedCount(int count) {
        if (count > 0) {
            arrowView.setText(count + "");
        } else {
            arrowView.setText(R.string.no_class_choose);
        }
    }


    /**
     * Opens GroupSettingFragment through FragmentLauncher with the bundle, and the result comes
     * back under reqCode.
     */
    public static void startGroupActivity(Activity activity, Bundle bundle, int reqCode) {
        Intent intent = new Intent(activity, GroupSettingFragment.class);
        intent.putExtras(bundle);
        FragmentLauncher.startFragmentForResult(activity, GroupSettingFragment.class, bundle, reqCode);
    }

    /**
     * Calling show while the popup is already showing does nothing; each show registers the window
     * with PopupManager.
     */
    public void show(View view) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().add(popupWindow);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public class GroupPickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectedGroup == null) return;
            if (v.getId() == R.id.btnOk) {
                // For the new-group placeholder, the trimmed name is required. For example, "  "
                // trims to empty, shows a toast and sends no request. Otherwise the group is
                // created, and onGroupCreated saves and reports it.
                if (selectedGroup.getId() == -1) { // -1 表示special case即新建分组状态
                    String groupName = nameInput.getText().toString().trim();
                    if (StringUtils3.isEmpty(groupName)) {
                        ToastUtils2.showToast(activity, R.string.group_name_not_null);
                        return;
                    }
                    createGroup(groupName);
                } else {
                    // An existing group is saved and reported at once; without a listener the
                    // popup stays open.
                    requestGroupOp(STATE_NORMAL);
                    if (listener != null) {
                        listener.onGroupSelected(selectedGroup);
                        dismiss();
                    }
                }
            } else if (v.getId() == R.id.emptyView) {
                dismiss();
            }
        }
    }

    /**
     * Non-empty text enables OK with the blue background; empty text disables it and sets the
     * light background.
     */
    private void refreshOkButton(Editable s) {
        if (s.length() > 0) {
            okButton.setEnabled(true);
            okButton.setBackgroundResource(com.fanzhou.R.drawable.btn_blue_bg);
        } else {
            okButton.setEnabled(false);
            okButton.setBackgroundResource(R.drawable.btn_blue_b2e0ff_xml);
        }
    }

    public interface OnGroupPickerListener {
        void onHeaderClicked();

        void onGroupSelected(TaskGroup group);

        /**
         * Fires from the popup's dismiss listener, so it runs on every dismissal, including the
         * one that follows a selection.
         */
        void onDismissed();
    }
}
