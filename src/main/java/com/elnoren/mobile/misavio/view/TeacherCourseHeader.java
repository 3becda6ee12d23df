/*
 * A vertical header view that inflates its layout and runs initTitle, initItems and initTabs in
 * the constructor, so every view field is set before any public method can be called. Clicks on
 * search, statistics and the create entry, row taps and tab changes all go to one listener. That
 * listener is also told which tab is checked at the moment it is set. setUp copies the item list
 * and notifyItemsChanged rebuilds the rows from it. The mode methods only toggle visibility. The
 * index-based tab methods work on child positions of the RadioGroup and skip any child that is not
 * a RadioButton.
 */
package com.elnoren.mobile.misavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.HeaderItem;

import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师课程页的头部：封面、课程入口(资料、章节、作业...)、班级/活动的三个状态标签，以及搜索、统计、新建入口。
 */
public class TeacherCourseHeader extends LinearLayout {

    /** 头部操作的回调；课程页和课程管理页各用其中一部分 */
    public interface OnItemOperationListener {
        /**
         * The only required callback. The others default to doing nothing, so each page overrides
         * only the ones it uses.
         */
        void onItemClick(HeaderItem item);

        default void onSearchClick() {
        }

        default void onStatisticsClick() {
        }

        default void onCreateClick() {
        }

        /**
         * Called from setOnItemOperationListener, not on layout, so the page learns the initial
         * checked tab as soon as it registers.
         */
        default void onRadioGroupReady(RadioGroup group, int checkedId) {
        }

        default void onOperationStart() {
        }

        default void onOperationEnd() {
        }

        default void onOperationCancel() {
        }

        default void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    }

    /**
     * Assigned by the init methods run in the constructor.
     */
    private ImageView coverView;
    private View manageEntry;
    private LinearLayout itemContainer;
    private TextView labelView;
    private TextView missionView;
    private RadioGroup tabGroup;
    private final List<HeaderItem> items = new ArrayList<>();
    private OnItemOperationListener listener;

    public TeacherCourseHeader(Context context) {
        this(context, null);
    }

    public TeacherCourseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_teacher_course_header, this, true);
        // initTabs must run before setOnItemOperationListener, which reads tabGroup. Running all
        // three in the constructor guarantees that.
        initTitle();
        initItems();
        initTabs();
    }

    public void setOnItemOperationListener(OnItemOperationListener listener) {
        this.listener = listener;
        // getCheckedRadioButtonId gives -1 when no tab is checked, and that value is passed on
        // unchanged. Passing null clears the listener without a callback.
        if (listener != null) {
            listener.onRadioGroupReady(tabGroup, tabGroup.getCheckedRadioButtonId());
        }
    }

    /** 封面、搜索、统计和新建入口 */
    public void initTitle() {
        coverView = findViewById(R.id.iv_course_cover);
        manageEntry = findViewById(R.id.ll_manage_entry);
        labelView = findViewById(R.id.tv_tab_label);
        missionView = findViewById(R.id.tv_mission_create);
        // The search icon is not kept in a field. Its only wiring is this listener.
        findViewById(R.id.iv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });
        findViewById(R.id.tv_statistics).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatisticsClick();
                }
            }
        });
        missionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateClick();
                }
            }
        });
    }

    public void initItems() {
        itemContainer = findViewById(R.id.ll_header_items);
    }

    public void initTabs() {
        tabGroup = findViewById(R.id.rg_tabs);
        // RadioGroup also fires this when a button is checked from code, so setCheck reaches the
        // listener as well.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
            }
        });
    }

    /** 课程入口 */
    public void setUp(List<HeaderItem> headerItems) {
        // Replaces instead of appending. A null list leaves no rows.
        items.clear();
        if (headerItems != null) {
            items.addAll(headerItems);
        }
        notifyItemsChanged();
    }

    public void notifyItemsChanged() {
        // Rebuilds every row from items on each call, so the view always matches the list exactly.
        itemContainer.removeAllViews();
        for (final HeaderItem item : items) {
            // Inflated against the container for its layout params, then added explicitly below.
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_teacher_course_header, itemContainer, false);
            view.setText(item.getTitle());
            // The icon sits above the text. The zeros mean no drawable on the other sides.
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            // Each row captures its own final item, so a tap reports that row's HeaderItem.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            itemContainer.addView(view);
        }
    }

    /** 课程管理页只显示课程入口 */
    public void showTeacherItems() {
        // The cover and the manage entry are left as they are. Only the tabs, the label and the
        // create entry are hidden.
        itemContainer.setVisibility(VISIBLE);
        tabGroup.setVisibility(GONE);
        labelView.setVisibility(GONE);
        missionView.setVisibility(GONE);
    }

    public void setCover(String url, boolean showCover) {
        // The image is loaded even when showCover is false, so a later showCover needs no new
        // load.
        ImageLoader2.load(getContext(), url, coverView);
        coverView.setVisibility(showCover ? VISIBLE : GONE);
    }

    public void showCover() {
        coverView.setVisibility(VISIBLE);
    }

    public void hideCover() {
        coverView.setVisibility(GONE);
    }

    public void showManageEntry() {
        manageEntry.setVisibility(VISIBLE);
    }

    public void hideManageEntry() {
        manageEntry.setVisibility(GONE);
    }

    public void setTabLabel(String label) {
        labelView.setText(label);
    }

    /** 活动模式：显示状态标签 */
    public void showMissionMode() {
        // The label and the item rows keep their current visibility. Both modes show the create
        // entry and differ only in the tab group.
        tabGroup.setVisibility(VISIBLE);
        missionView.setVisibility(VISIBLE);
    }

    /** 班级模式：不显示状态标签 */
    public void showClassMode() {
        tabGroup.setVisibility(GONE);
        missionView.setVisibility(VISIBLE);
    }

    public void setMissionCompoundDrawablesWithIntrinsicBounds(int drawableId) {
        // The drawable goes at the left of the text. Passing 0 removes it.
        missionView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    /** 选中第 index 个状态标签 */
    public void setCheck(int index) {
        // getChildAt returns null for an out-of-range index, and null fails the instanceof test.
        // With three tabs, index 5 changes nothing.
        View child = tabGroup.getChildAt(index);
        // The index counts every child of the group, so any non-button child shifts the position
        // of the tabs after it.
        if (child instanceof RadioButton) {
            ((RadioButton) child).setChecked(true);
        }
    }

    public void setTabText(int index, String text) {
        View child = tabGroup.getChildAt(index);
        if (child instanceof RadioButton) {
            ((RadioButton) child).setText(text);
        }
    }

    public void setTabTextColor(int index, int color) {
        View child = tabGroup.getChildAt(index);
        if (child instanceof RadioButton) {
            ((RadioButton) child).setTextColor(color);
        }
    }

    /** 选中的标签加粗，其余还原 */
    public void refreshTabIndicator(int index, int offset) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            View child = tabGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).getPaint().setFakeBoldText(i == index);
                // Changing the Paint directly does not request a redraw, so the view is
                // invalidated here.
                child.invalidate();
            }
        }
    }
}
