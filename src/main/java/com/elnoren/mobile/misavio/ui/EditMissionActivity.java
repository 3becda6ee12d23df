/*
 * Hosts one editing fragment at a time in fl_container and wires the toolbar around it. editMode
 * picks the fragment: 0 and 3 use MissionGroupFragment, anything else MissionActivityFragment;
 * tapping the title opens a popup to switch between group and activity modes, which rebuilds the
 * fragment and the buttons. The right button, select-all button and back key forward to whichever
 * fragment is current, so each mode needs its matching fragment field set. onCreate must create
 * the fragment before initViews, because refreshButtons reads it.
 */
package com.elnoren.mobile.misavio.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.attachment.select.SpinnerPopup;
import app.iclass.sync.TempDataCache;
import app.core.mobile.task.ui.MissionActivityFragment;
import app.chat.course.viewer.MissionGroupFragment;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class EditMissionActivity extends BaseActivity {
    /**
     * Popup labels ("Edit groups", "Edit activities"); onModeSelected compares the chosen label
     * with GROUP_TITLE, so it must stay identical to the string showModeMenu adds.
     */
    public static final String GROUP_TITLE = "编辑分组";
    public static final String ACTIVITY_TITLE = "编辑活动";
    public static final int MODE_GROUP = 0;
    public static final int MODE_ACTIVITY = 1;

    public TextView titleView;
    public Button leftButton;
    public Button leftButton2;
    public Button rightButton;

    public int editMode;
    /**
     * Passed to the fragment as its "position" argument; comes from the intent and is reset to 0
     * on every mode switch.
     */
    public int position;

    public MissionGroupFragment groupFragment;
    public MissionActivityFragment activityFragment;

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

        // Mode 3 leaves the title without a dropdown arrow; every other mode starts with it
        // pointing down.
        if (editMode != 3) {
            setTitleArrow(false);
        }

        updateTitle();
        refreshButtons();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnLeft2) {
                if (editMode == MODE_ACTIVITY) {
                    performFragmentAction();
                }
            } else if (id == R.id.btnRight) {
                // Group mode saves the new order; activity mode and every other mode open group
                // creation, each in its own fragment.
                if (editMode == MODE_GROUP) {
                    groupFragment.saveOrder();
                } else if (editMode == MODE_ACTIVITY) {
                    activityFragment.openCreateGroup();
                } else {
                    groupFragment.openCreateGroup();
                }
            } else if (id == R.id.tvTitle) {
                // The arrow points up while the popup is open; the popup's onDismiss turns it back
                // down.
                setTitleArrow(true);
                showModeMenu();
            }
        }
    };

    private void performFragmentAction() {
        activityFragment.toggleSelectAll();

        refreshButtons();
    }

    private void updateTitle() {
        if (editMode == MODE_GROUP) {
            titleView.setText("编辑分组");
        } else if (editMode == MODE_ACTIVITY) {
            titleView.setText("编辑活动");
        } else {
            titleView.setText(getString(R.string.sub_moveToFolder));
        }
    }

    /**
     * The menu always offers the same two modes; MODE_GROUP marks the group entry and every other
     * mode, 3 included, marks the activity entry.
     */
    private void showModeMenu() {
        menuItems.clear();
        menuItems.add("编辑分组");
        menuItems.add("编辑活动");

        SpinnerPopup popup = new SpinnerPopup(this);
        popup.show(this, menuItems);

        if (editMode == MODE_GROUP) {
            popup.setSelected("编辑分组");
        } else {
            popup.setSelected("编辑活动");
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
     * Any label other than GROUP_TITLE selects MODE_ACTIVITY, so mode 3 can be left through the
     * popup but not returned to.
     */
    private void onModeSelected(String item) {
        if (StringUtils3.isEqual(GROUP_TITLE, item)) {
            editMode = MODE_GROUP;
        } else {
            editMode = MODE_ACTIVITY;
        }
        updateTitle();
        setTitleArrow(false);
        // A mode switch starts the new fragment at position 0 rather than the position the intent
        // supplied.
        position = 0;
        showFragment(editMode);
        refreshButtons();
    }

    /**
     * Adds mode and position to the intent's extras and hands that bundle to a brand-new fragment
     * that replaces the container. The fragment choice follows the editMode field, not the mode
     * argument, so callers set the field first. commitAllowingStateLoss lets the swap run even
     * after state has been saved.
     */
    public void showFragment(int mode) {
        Bundle bundle = getIntent().getExtras();
        bundle.putInt("editMode", mode);
        bundle.putInt("position", position);

        FragmentManager fm = getSupportFragmentManager();

        if (editMode == MODE_GROUP || editMode == 3) {
            groupFragment = new MissionGroupFragment();
            groupFragment.setArguments(bundle);
            fm.beginTransaction()
                    .replace(R.id.fl_container, groupFragment)
                    .commitAllowingStateLoss();
        } else {
            activityFragment = new MissionActivityFragment();
            activityFragment.setArguments(bundle);
            fm.beginTransaction()
                    .replace(R.id.fl_container, activityFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Group mode hides select-all and shows "Done" only once groupFragment reports a changed
     * order. Activity mode, once activityFragment exists, shows "New group" plus a select-all
     * button whose label flips to cancel when everything is selected. Any other mode shows "New
     * group" alone.
     */
    public void refreshButtons() {
        if (editMode == MODE_GROUP) {
            leftButton2.setVisibility(View.GONE);
            if (groupFragment.orderChanged) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("完成");
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else if (editMode == MODE_ACTIVITY) {
            if (activityFragment != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("新建分组");

                leftButton2.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                if (activityFragment.isAllSelected()) {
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

    @Override
    public void onBackPressed() {
        // With changes pending in activity mode, back cancels the selection instead of closing the
        // screen.
        if (editMode == MODE_ACTIVITY) {
            if (activityFragment.changed) {
                activityFragment.cancelSelection();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mission);

        Bundle bundle = getIntent().getExtras();
        // Missing keys read as 0, which opens the screen in group mode at position 0.
        editMode = bundle.getInt("editMode");
        position = bundle.getInt("position");

        showFragment(editMode);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Empties the shared TempDataCache singleton when the screen goes away.
        TempDataCache.getInstance().clear();

        super.onDestroy();
    }
}
