/*
 * Screen for the teen-mode daily time limit. onCreate gets YoungsterViewModel, inflates the
 * layout, gathers the widgets into YoungsterViews and shows the stored limit in minutes. Tapping
 * the set-time row opens a TimePickerDialog; its items and preselected index come from the view
 * model. Confirming stores the picked index through setTime and writes the matching minutes back
 * to the label. The toolbar's left action closes the screen.
 */
package com.elnoren.mobile.main.branch.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.viewmodel.YoungsterViewModel;

import app.lifecycle.BaseActivity;
import app.core.study.main.branch.TimePickerDialog;

import java.util.List;

/**
 * 青少年模式设置界面，可选择每日使用时长（以分钟为单位，按槽位选择）。
 */
public class YoungsterActivity extends BaseActivity implements View.OnClickListener {

    /** ViewModel：负责读/写青少年模式相关的配置。 */
    public YoungsterViewModel viewModel;

    /** 页面中所有关键 View 的引用，统一管理便于复用。 */
    public YoungsterViews    views;

    /** 刷新“单次使用时长”文案。 */
    private void refreshTimeText() {
        // getStoredValue returns the minute count itself, not a slot index, so a stored 60 is
        // shown as 60 followed by the minute suffix.
        int currentMinutes = this.viewModel.getStoredValue(this);
        this.views.timeText.setText(currentMinutes + "分钟");
    }

    /** 初始化所有 View 的引用，并设置基础点击事件。 */
    private void initViews() {
        // YoungsterViews looks up every widget in its constructor, so this must run after
        // setContentView; the toolbar is then looked up again on the next line.
        this.views = new YoungsterViews(this);
        this.views.toolbar = findViewById(R.id.toolbar);
        this.views.toolbar.setTitle(R.string.setting_youngster_model);
        this.views.toolbar.setOnActionClickListener(this.toolbarActionListener);
        // The activity itself is the click listener, and onClick dispatches by comparing the view
        // against setTimeLayout.
        this.views.setTimeLayout.setOnClickListener(this);
    }

    /**
     * Null until the first showTimePicker call, then built once and reused.
     */
    public TimePickerDialog timePicker;

    /** 展示“每日使用时长”的选择控件，通过分钟槽位选择 + 刷新 UI。 */
    private void showTimePicker() {
        List<String> durations = this.viewModel.getMinuteOptions();
        // getMinutes returns a position in the options list rather than minutes, which is what
        // setSelectedIndex expects.
        int defaultIndex = this.viewModel.getMinutes(getApplicationContext());
        if (this.timePicker == null) {
            this.timePicker = new TimePickerDialog.Builder(this)
                    .setTitle(getString(R.string.setting_time))
                    .setItems(durations)
                    .setSelectedIndex(defaultIndex) // 默认选中槽位
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reading the field works because the built dialog is stored in
                            // timePicker before any confirm click can arrive.
                            int selectedIndex = timePicker.getSelectedIndex();
                            // The index is persisted first, then the same index is converted to
                            // minutes so the label matches what was stored.
                            viewModel.setTime(getApplicationContext(), selectedIndex);
                            int minutes = viewModel.indexToMinutes(selectedIndex);
                            views.timeText.setText(minutes + getString(R.string.minute));
                        }
                    }).build();
        } else {
            // 按存储的时长更新选中项
            this.timePicker.setSelectedIndex(defaultIndex);
        }
        // Both branches end here: a reused dialog keeps the items from its first build, and only
        // the selection is refreshed.
        this.timePicker.show();
    }

    /** 工具栏按钮点击：只有“返回”按钮需要关注。 */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Compares by identity with the toolbar's left action; any other toolbar action is
            // ignored.
            if (view == views.toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    /** 统一的点击入口：目前只处理“设置时长”整行。 */
    @Override
    public void onClick(View v) {
        if (v == views.setTimeLayout) {
            showTimePicker();
        }
    }

    /** Activity 初始化，装配布局 / ViewModel 并刷新文案。 */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders keeps the same YoungsterViewModel across configuration changes, and
        // its default factory supplies the Application that the constructor needs.
        this.viewModel = ViewModelProviders.of(this).get(YoungsterViewModel.class);
        // setContentView must come before initViews because YoungsterViews calls findViewById on
        // this layout.
        setContentView(R.layout.activity_youngster);
        initViews();
        refreshTimeText();
    }


    /**
     * 青少年模式页面内所有控件的引用集合，方便统一访问。
     */
    public static class YoungsterViews {
        public CToolbar toolbar;
        public ImageView icon;
        public TextView statusText;
        public TextView timeText;
        public Button quitButton;
        public Group notOpenGroup;
        public View setTimeLayout;

        /**
         * findViewById returns null for any id missing from the current layout, so construct this
         * only after setContentView.
         */
        public YoungsterViews(Activity activity) {
            toolbar = activity.findViewById(R.id.toolbar);
            icon = activity.findViewById(R.id.ivYoungster);
            statusText = activity.findViewById(R.id.tvOpenStatus);
            timeText = activity.findViewById(R.id.tvTime);
            quitButton = activity.findViewById(R.id.btnQuitGroup);
            notOpenGroup = activity.findViewById(R.id.vGroupYoungsterNotOpen);
            setTimeLayout = activity.findViewById(R.id.vgSetTime);
        }
    }

}
