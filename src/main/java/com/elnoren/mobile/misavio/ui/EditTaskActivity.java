/*
 * Edits a course's task groups and tasks on two pages of a ViewFlipper: TaskGroupFragment in
 * fl_task_group on page 1 and EditTaskFragment in fl_task on page 0. onCreate reads editMode and
 * sets up the toolbar, then loadTaskGroups fetches the course's groups into ClassTaskCache; only
 * once that request succeeds or fails does initFragments create both fragments, show the page for
 * the mode and refresh the buttons. Until then both fragment fields are null, so a mode switch
 * changes only the title and back closes the screen. The title popup switches between 39170 and
 * 39171, and the toolbar buttons forward to the fragments.
 */
package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.TaskGroup;
import com.elnoren.mobile.misavio.TaskGroupResponse;

import app.attachment.select.SpinnerPopup;
import app.iclass.sync.ClassTaskCache;
import app.chat.course.viewer.EditTaskFragment;
import app.chat.course.viewer.TaskGroupFragment;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import api.response.CourseRepository4;
import app.util2.CommonUtils2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class EditTaskActivity extends BaseActivity {
    /**
     * showModeMenu builds the popup from these constants and onModeSelected compares the chosen
     * label with GROUP_TITLE.
     */
    public static final String GROUP_TITLE = "编辑分组";
    public static final String ACTIVITY_TITLE = "编辑活动";

    public TextView titleView;
    public Button leftButton;
    public Button leftButton2;
    public Button rightButton;

    public ViewFlipper flipper;

    // 39170 edits groups, 39171 edits activities; other modes show the move-to-folder title
    public int editMode;
    /**
     * Index of the flipper page last shown: 1 for groups, 0 for tasks. onActivityResult uses it to
     * pick the fragment to reload.
     */
    public int position = 1;

    public TaskGroupFragment groupFragment;
    public EditTaskFragment taskFragment;

    public List<String> menuItems = new ArrayList<>();

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setOnClickListener(clickListener);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        leftButton2 = (Button) findViewById(R.id.btnLeft2);
        leftButton2.setOnClickListener(clickListener);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);

        flipper = (ViewFlipper) findViewById(R.id.vf_task);

        // Mode 39169 fixes the title so the mode popup can't be opened; every other mode gets the
        // down arrow and a clickable title.
        if (editMode == 39169) {
            titleView.setEnabled(false);
            titleView.setClickable(false);
        } else {
            setTitleArrow(false);
            titleView.setEnabled(true);
            titleView.setClickable(true);
        }

        updateTitle();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnLeft2) {
                if (editMode == 39171) {
                    runTaskFragmentAction();
                }
            } else if (id == R.id.btnRight) {
                // Only 39170 saves the group order; in 39171 and every other mode the button opens
                // group creation through refreshGroupFragment, which skips it while groupFragment
                // is still null.
                if (editMode == 39170) {
                    groupFragment.saveGroupOrder();
                } else if (editMode == 39171) {
                    refreshGroupFragment();
                } else {
                    refreshGroupFragment();
                }
            } else if (id == R.id.tvTitle) {
                setTitleArrow(true);
                titleView.setEnabled(true);
                titleView.setClickable(true);
                showModeMenu();
            }
        }
    };

    /**
     * Toggles selection in the task fragment, then refreshes the toolbar so the select-all label
     * matches; relies on taskFragment existing, which holds once initFragments has run.
     */
    private void runTaskFragmentAction() {
        taskFragment.toggleSelectAll();

        refreshButtons();
    }

    private void updateTitle() {
        if (editMode == 39170) {
            titleView.setText(GROUP_TITLE);
        } else if (editMode == 39171) {
            titleView.setText(ACTIVITY_TITLE);
        } else {
            titleView.setText(getString(R.string.sub_moveToFolder));
        }
    }

    private void showModeMenu() {
        menuItems.clear();
        menuItems.add(GROUP_TITLE);
        menuItems.add(ACTIVITY_TITLE);

        SpinnerPopup popup = new SpinnerPopup(this);
        popup.show(this, menuItems);

        // Any mode other than 39170, 39169 included, marks the activity entry.
        if (editMode == 39170) {
            popup.setSelected(GROUP_TITLE);
        } else {
            popup.setSelected(ACTIVITY_TITLE);
        }

        popup.showAtLocation(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popup.setListener(new SpinnerPopup.MenuSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                popup.dismiss2();
                onModeSelected(item);
            }

            @Override
            public void onDismiss() {
                setTitleArrow(false);
            }
        });
    }

    private void setTitleArrow(boolean selected) {
        if (selected) {
            titleView.setCompoundDrawablePadding(5);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        } else {
            titleView.setCompoundDrawablePadding(5);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    }

    /**
     * Every label other than GROUP_TITLE picks 39171. Title and arrow update at once, but the page
     * switch and button refresh wait until both fragments exist. Example: choosing "Edit
     * activities" before loading finishes sets 39171; initFragments later passes 39171 in the
     * arguments and shows page 0.
     */
    private void onModeSelected(String item) {
        if (StringUtils3.isEqual(GROUP_TITLE, item)) {
            editMode = 39170;
        } else {
            editMode = 39171;
        }
        updateTitle();
        setTitleArrow(false);
        if (groupFragment == null || taskFragment == null) {
            return;
        }
        showFragment();
        refreshButtons();
    }

    /**
     * Both fragments share one bundle holding only the editMode current when this runs.
     * commitAllowingStateLoss lets the network callback add them even after state has been saved,
     * and the page for the current mode is then shown and loaded.
     */
    public void initFragments() {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        FragmentManager fm = getSupportFragmentManager();

        groupFragment = new TaskGroupFragment();
        groupFragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.fl_task_group, groupFragment).commitAllowingStateLoss();

        taskFragment = new EditTaskFragment();
        taskFragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.fl_task, taskFragment).commitAllowingStateLoss();

        showFragment();
        refreshButtons();
    }

    /**
     * 39170 and 39169 show page 1 and load groups; any other mode shows page 0 and loads tasks;
     * position records which page is up.
     */
    private void showFragment() {
        if (editMode == 39170 || editMode == 39169) {
            flipper.setDisplayedChild(1);
            position = 1;
            groupFragment.loadData();
        } else {
            flipper.setDisplayedChild(0);
            taskFragment.loadTasks();
            position = 0;
        }
    }

    /**
     * 39170 hides select-all and shows "Done" only once groupFragment reports a changed order;
     * 39171 shows "New group" and a select-all toggle once taskFragment exists; any other mode
     * shows "New group" alone. The 39170 branch reads groupFragment directly, so it runs only
     * after initFragments.
     */
    public void refreshButtons() {
        if (editMode == 39170) {
            leftButton2.setVisibility(View.GONE);
            if (groupFragment.orderChanged) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setText("完成");
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else if (editMode == 39171) {
            if (taskFragment != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("新建分组");

                leftButton2.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                if (taskFragment.isAllSelected()) {
                    leftButton2.setVisibility(View.VISIBLE);
                    leftButton2.setText(getString(R.string.public_cancel_select_all));
                } else {
                    leftButton2.setVisibility(View.VISIBLE);
                    leftButton2.setText(getString(R.string.public_select_all));
                }
            }
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("新建分组");
            rightButton.setTextColor(Color.parseColor("#0099FF"));
        }
    }

    /**
     * Turns the select-all button grey and unclickable, or back to blue and clickable; its
     * visibility is left alone.
     */
    public void setSelectAllButtonEnabled(boolean enabled) {
        if (enabled) {
            leftButton2.setTextColor(Color.parseColor("#0099FF"));
            leftButton2.setClickable(true);
        } else {
            leftButton2.setTextColor(Color.parseColor("#999999"));
            leftButton2.setClickable(false);
        }
    }

    /**
     * The course comes from the ClassTaskCache singleton; with no cached course or an empty id the
     * screen closes, as there is nothing to edit.
     */
    private void loadTaskGroups() {
        String courseId = ClassTaskCache.getInstance(this).getCourse() == null ? "" : ClassTaskCache.getInstance(this).getCourse().id;

        if (CommonUtils2.isEmpty(courseId)) {
            finish();
            return;
        }

        CourseRepository4.getInstance()
                .loadTaskGroups(courseId)
                .observe(this, new Observer<Resource2<TaskGroupResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TaskGroupResponse> res) {
                        // Loading emissions match no branch and change nothing; every success or
                        // error ends in initFragments, so the fragments are built whatever the
                        // outcome.
                        if (res.isSuccess()) {
                            // Only result 1 with non-null data refreshes the cache; a result of 1
                            // with null data builds the fragments from the existing cache.
                            if (res.data != null && res.data.getResult() == 1) {
                                if (res.data.getData() != null && res.data.getData() != null) {
                                    List<TaskGroup> groups = res.data.getData();
                                    List<ClassTaskItem> dataList = new ArrayList<>();
                                    // Each group becomes one ClassTaskItem of the task-group type,
                                    // and every item references the full list: three groups give
                                    // three items sharing one three-element list.
                                    for (TaskGroup group : groups) {
                                        ClassTaskItem item = new ClassTaskItem();
                                        item.setGroups(groups);
                                        item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
                                        item.setTaskGroup(group);
                                        dataList.add(item);
                                    }
                                    // Replaces the KEY_CLASS_TASKS entry of the cache's data map
                                    // with the rebuilt list before the fragments are created.
                                    ClassTaskCache.getInstance(EditTaskActivity.this).getDataMap().put(ClassTaskCache.KEY_CLASS_TASKS, dataList);

                                    initFragments();
                                } else {
                                    initFragments();
                                }
                            } else {
                                initFragments();
                            }
                        } else if (res.isError()) {
                            initFragments();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result, whatever its code, reloads the fragment on the page recorded in
        // position; before initFragments both fields are null and nothing reloads.
        if (position == 0) {
            if (taskFragment != null) {
                taskFragment.loadTasks();
            }
        } else if (position == 1) {
            if (groupFragment != null) {
                groupFragment.loadData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In 39171 with changes pending in taskFragment, back saves the sort order instead of
        // closing the screen.
        if (editMode == 39171) {
            if (taskFragment != null && taskFragment.changed) {
                taskFragment.saveSortOrder();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void refreshGroupFragment() {
        if (groupFragment != null) {
            groupFragment.openCreateGroup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);

        // Without an editMode extra the screen opens in 39170.
        editMode = getIntent().getIntExtra("editMode", 39170);
        initViews();

        // Started last because its callback builds the fragments, and showFragment and
        // refreshButtons need the flipper and buttons found by initViews.
        loadTaskGroups();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Enables the left toolbar button (select all) only when there is something to select. */
    public void setLeftButtonState(boolean enabled) {
        // Unlike setSelectAllButtonEnabled, this toggles enabled and alpha (full or 40%) rather
        // than colour and clickability, and does nothing if called before initViews has found the
        // button.
        if (leftButton2 != null) {
            leftButton2.setEnabled(enabled);
            leftButton2.setAlpha(enabled ? 1f : 0.4f);
        }
    }
}
