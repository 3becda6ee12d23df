/*
 * Shows a popup anchored to the bottom of the screen that arranges tools in swipeable pages of up
 * to eight, four columns each, with an optional toolbar holding a dismiss button and a
 * configurable right icon. show builds the panel and splits the tool list into one
 * SwipeRecyclerView per page, each backed by BottomToolAdapter. It hands those pages to
 * SwipeListPagerAdapter and a page indicator, then creates and displays the PopupWindow. Tool
 * clicks and right-icon clicks go to the ToolClickListener, and closing the window reaches the
 * DismissListener through onDismiss. popupWindow is assigned only once show runs with a non-empty
 * list, which is why isShowing and dismiss check it for null.
 */
package app.capture.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.RightConfig;
import com.viewpagerindicator.CirclePageIndicator;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.popup.PopupManager;
import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class BottomToolPopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private ToolClickListener listener;
    private RightConfig rightConfig;
    private DismissListener dismissListener;
    private boolean showToolBar;

    /**
     * Tools per grid page: four columns times two rows of the GridLayoutManager below.
     */
    private static final int PAGE_SIZE = 8;

    public BottomToolPopup(boolean showToolBar, RightConfig rightConfig, boolean fullScreen) {
        this.showToolBar = showToolBar;
        this.fullScreen = fullScreen;
        this.rightConfig = rightConfig;
    }

    public void show(Context context, View parent, final List<BottomTool> tools) {
        // A null or empty list shows nothing and leaves popupWindow unassigned.
        if (tools == null || tools.isEmpty()) {
            return;
        }

        View panel = LayoutInflater.from(context).inflate(R.layout.pw_options_panel, null);
        // A tap on the panel background closes the popup. popupWindow is assigned further down,
        // before the window is shown, so it is set by the time this can fire.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        View toolBar = panel.findViewById(R.id.toolBar);
        if (showToolBar) {
            ImageButton btnDismiss = panel.findViewById(R.id.btn_dismiss);
            btnDismiss.setOnClickListener(this);
            toolBar.setVisibility(View.VISIBLE);

            ImageView iconRight = panel.findViewById(R.id.btn_right);
            // The right icon appears only when a config exists and its show flag equals 1.
            // Otherwise the icon is removed from the layout.
            if (rightConfig != null &&
                    rightConfig.getShow() == 1) {
                ImageLoader2.load(context, rightConfig.getIcon(), iconRight, 0);
                iconRight.setOnClickListener(this);
            } else {
                iconRight.setVisibility(View.GONE);
            }
            toolBar.setVisibility(View.VISIBLE);
        } else {
            toolBar.setVisibility(View.GONE);
        }
        // The dismiss button gets its listener whether or not the toolbar is shown. In the toolbar
        // case it is set twice to the same listener.
        ImageButton btnDismiss = panel.findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(this);

        ViewPager vpOperation = panel.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = panel.findViewById(R.id.indicator);
        List<SwipeRecyclerView> recyclerViews = new ArrayList<>();

        // one grid page per PAGE_SIZE tools
        int page = 1;
        // The list is sliced into pages. For 19 tools, page 1 takes 0..8, page 2 takes 8..16, and
        // page 3 takes 16..19 because 19 < 24; page becomes 4 and 19 > 24 fails, giving three
        // pages. For exactly 16 tools the loop stops after two pages, since 16 > 16 is false.
        do {
            final List<BottomTool> sublist;
            if (tools.size() >= page * PAGE_SIZE) {
                // subList returns views backed by tools, so the caller's list must not be
                // structurally changed while the popup is open.
                sublist = tools.subList((page - 1) * PAGE_SIZE, page * PAGE_SIZE);
            } else {
                sublist = tools.subList((page - 1) * PAGE_SIZE, tools.size());
            }
            SwipeRecyclerView rvOperation = new SwipeRecyclerView(context);
            rvOperation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rvOperation.setLayoutManager(new GridLayoutManager(context, 4));
            BottomToolAdapter browseAdAdapter = new BottomToolAdapter(context, sublist);
            rvOperation.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position is relative to this page, so the lookup uses the page's own
                    // sublist, not the full list.
                    BottomTool tool = sublist.get(position);
                    if (listener != null) {
                        listener.onToolClick(tool);
                    }
                }
            });
            rvOperation.setAdapter(browseAdAdapter);
            recyclerViews.add(rvOperation);
            page++;
        } while (tools.size() > (page - 1) * PAGE_SIZE);

        SwipeListPagerAdapter pagerAdapter = new SwipeListPagerAdapter(recyclerViews);
        vpOperation.setAdapter(pagerAdapter);
        indicator.setViewPager(vpOperation);

        // With a single page the indicator has nothing to show and is hidden.
        if (recyclerViews.size() == 1) {
            indicator.setVisibility(View.GONE);
        }

        // Full-screen mode covers the screen with a translucent dim backdrop. Otherwise the window
        // wraps its content over a transparent background, with a bottom slide animation style.
        // Both windows are focusable, because the last constructor argument is true.
        if (fullScreen) {
            popupWindow = new PopupWindow(panel,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            popupWindow.setAnimationStyle(R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(panel,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
        }
        // With outside touches enabled, tapping outside the window closes it, and that close path
        // also reaches onDismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popupWindow);
    }

    @Override
    public void onClick(View view) {
        // This handles both the dismiss button and the right icon, told apart by view id. It is
        // only reachable after show has assigned popupWindow.
        int viewId = view.getId();
        if (viewId == R.id.btn_dismiss) {
            popupWindow.dismiss();
        } else if (viewId == R.id.btn_right) {
            if (listener != null) {
                // The right-click callback receives the same RightConfig that was passed to the
                // constructor.
                listener.onRightClick(rightConfig);
            }
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * This is a no-op if show never created a window or the window is already closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setListener(ToolClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface ToolClickListener {
        void onToolClick(BottomTool tool);

        void onRightClick(RightConfig rightConfig);
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This is set only by the constructor and read in show to choose the window size and style.
     */
    private boolean fullScreen;
}
