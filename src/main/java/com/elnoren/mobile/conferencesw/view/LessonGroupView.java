/*
 * Shows the group-discussion panel: a SwipeRecyclerView of lesson groups fed by
 * LessonGroupAdapter, with a separately inflated header row, a theme line and a bottom bar. The
 * adapter calls back into this view through its listener interface. This view forwards group
 * picks, and clicks on the header texts and the open checkbox, to one GroupActionListener set from
 * outside. An int mode switches between a full-height dark layout (0) and a translucent compact
 * one (any other value), and mode 1 also caps the measured height.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.http2.DisplayUtils;
import app.gl.capture.LessonGroupAdapter;

/**
 * 讨论课分组列表视图
 */
public class LessonGroupView extends LinearLayout implements LessonGroupAdapter.OnGroupActionListener, View.OnClickListener {

    /**
     * Layout mode read by updateModeView and onMeasure: 0 is the full panel, any other value the
     * compact one, and only 1 applies the height cap. Writing the field directly skips
     * updateModeView, so setMode is the way to change it.
     */
    public int mode;
    public View headerLayout;
    public View bottomLayout;
    public TextView themeText;
    public TextView groupNameText;
    public TextView groupText;
    public CheckBox openCheckBox;
    public SwipeRecyclerView recyclerView;
    public LessonGroupAdapter adapter;

    public View headerView;
    public GroupActionListener listener;

    public LessonGroupView(Context context) {
        super(context);
        initView(context);
    }

    public LessonGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LessonGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor, so the child views, adapter and listeners exist before any
     * setter runs. The header view is handed to the recycler as its header, so groupNameText,
     * groupText and headerLayout live in the list's first row rather than in the main layout.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group, null);
        headerView = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group_header, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = view.findViewById(R.id.rv_group);
        themeText = view.findViewById(R.id.tv_theme);
        bottomLayout = view.findViewById(R.id.rl_group_bottom);
        groupNameText = headerView.findViewById(R.id.tv_GroupName);
        groupText = headerView.findViewById(R.id.tv_group);
        groupNameText.setOnClickListener(this);
        groupText.setOnClickListener(this);
        headerLayout = headerView.findViewById(R.id.rl_header);
        openCheckBox = view.findViewById(R.id.check_open);
        openCheckBox.setOnClickListener(this);
        adapter = new LessonGroupAdapter(getContext());
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The header is added before setAdapter, and headerLayout below starts GONE until the
        // adapter calls setEmptyVisibility.
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        headerLayout.setVisibility(View.GONE);
        // An empty or null theme leaves just the bracketed prefix; a theme of Math gives
        // [分组讨论]Math.
        String title = LessonOnlineManager.getInstance(getContext()).theme;
        themeText.setText("[分组讨论]" + (TextUtils.isEmpty(title) ? "" : title));
        // mode is still 0 here, so construction always ends in the full-panel styling.
        updateModeView();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Routes clicks by view identity, and drops each click when no listener is set. The title
     * click passes the current mode so the receiver can tell which layout was tapped.
     */
    @Override
    public void onClick(View v) {
        if (v == groupNameText) {
            if (listener != null) listener.onTitleClick(mode);
        } else if (v == groupText) {
            if (listener != null) listener.onGroupClick();
        } else if (v == openCheckBox) {
            if (listener != null) listener.onToggleOpen();
        }
    }

    /**
     * super measures the children first. In mode 1 the measured size is then replaced by the spec
     * sizes, with the height clamped to 437dp: at density 2 a 1000px height spec becomes 874px,
     * while a 600px spec stays 600px. Other modes keep what super measured.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mode == 1) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (heightSize > DisplayUtils.dpToPx(getContext(), 437f)) {
                heightSize = DisplayUtils.dpToPx(getContext(), 437f);
            }
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Re-applies the styling for the new mode; the mode 1 height cap only takes effect on the next
     * measure pass.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateModeView();
        invalidate();
    }

    public void setOnGroupClickListener(GroupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter callback that passes the adapter's visibility value straight to the header row.
     */
    @Override
    public void setEmptyVisibility(int visibility) {
        headerLayout.setVisibility(visibility);
    }

    /**
     * Adapter callback for a tapped group, relayed as onGroupSelected; it is ignored when no
     * listener is set.
     */
    @Override
    public void onGroupClick(LessonGroup group) {
        if (listener != null) listener.onGroupSelected(group);
    }

    /**
     * Mode 0 re-reads the theme, shows the theme line and bottom bar, and uses an opaque dark
     * background with the group icon. Any other mode hides both, uses a translucent background,
     * swaps the title text and icon, and widens the icon padding from 5dp to 8dp.
     */
    public void updateModeView() {
        if (mode == 0) {
            String title = LessonOnlineManager.getInstance(getContext()).theme;
            themeText.setText("[分组讨论]" + (TextUtils.isEmpty(title) ? "" : title));
            themeText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            setBackgroundColor(0xFF0B0D0F);
            groupNameText.setText("分组");
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_lesson_group, 0, 0, 0);
            groupNameText.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 5f));
            // Layout params are null until the view has a parent, so the reset to MATCH_PARENT
            // only happens when mode 0 is set after attaching. The compact branch never touches
            // the height.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(params);
            }
        } else {
            themeText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            setBackgroundColor(0xCC25282E);
            groupNameText.setText("示例学堂");
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
            groupNameText.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 8f));
        }
    }

    /**
     * Callbacks fired from onClick and onGroupClick; onTitleClick receives the mode value at the
     * time of the click.
     */
    public static interface GroupActionListener {

        void onGroupSelected(LessonGroup group);
        void onToggleOpen();
        void onGroupClick();
        void onTitleClick(int type);

    }

}
