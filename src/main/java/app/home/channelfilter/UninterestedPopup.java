/*
 * Shows a popup beside an anchor view. Its first page offers "not interested" and a report page,
 * and the report page lists three reasons. Each choice goes to the listener as an int code and
 * then dismisses the popup. init(context) must run before showAt or setWidth, because it inflates
 * the views and builds the PopupWindow. showAt resets to the first page, sizes and places the
 * popup against the anchor (flipping it below when there is too little room above), and dims the
 * activity through its root overlay. Dismissal clears that overlay.
 */
package app.home.channelfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

import app.speech.ScreenUtils;

public class UninterestedPopup implements View.OnClickListener {
    public View contentView;
    public View container;
    public View layout1;
    public View layout2;
    public View uninterestedButton;
    public View reportButton;
    public View backButton;
    public View exaggerateButton;
    public View shamButton;
    public View badButton;

    public PopupWindow popupWindow;

    public UninterestedListener listener;

    private void initView(final Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_home_dialog_uninterested, null);
        
        container = contentView.findViewById(R.id.rl_container);

        layout1 = contentView.findViewById(R.id.ll_layout1);
        layout2 = contentView.findViewById(R.id.ll_layout2);

        uninterestedButton = contentView.findViewById(R.id.rl_uninterested);
        reportButton = contentView.findViewById(R.id.rl_report);

        backButton = contentView.findViewById(R.id.tv_back);
        exaggerateButton = contentView.findViewById(R.id.tv_title_exaggerate);
        shamButton = contentView.findViewById(R.id.tv_content_sham);
        badButton = contentView.findViewById(R.id.tv_content_bad);

        uninterestedButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        exaggerateButton.setOnClickListener(this);
        shamButton.setOnClickListener(this);
        badButton.setOnClickListener(this);
    }

    private void initPopup(final Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));//设置空背景，这样setOutSideTouchable设置才起作用，不设置则不起作用
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // showAt replaces this width. The fixed 161dp height stays, and it drives the
        // above-or-below decision.
        int pop_width = ScreenUtils.getScreenWidthPixels(context) - ScreenUtils.dpToPx(context, 30);
        int pop_height = ScreenUtils.dpToPx(context, 161);
        popupWindow.setWidth(pop_width);
        popupWindow.setHeight(pop_height);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether from a button or an outside tap, removes the dim.
                clearDim(context);
            }
        });
    }

    public void setWidth(int width) {
        popupWindow.setWidth(width);
    }

    public void init(Context context) {
        initView(context);
        initPopup(context);
    }

    @Override
    public void onClick(View v) {
        // Report and back only flip between the two pages. Only the four choice buttons notify the
        // listener and dismiss: 1 for not interested, and 101, 102 and 103 for the report reasons.
        if (v == reportButton) {
            switchLayout(true);
        } else if (v == backButton) {
            switchLayout(false);
        } else if (v == uninterestedButton) {
            if (listener != null) {
                listener.onAction(1);
            }
            popupWindow.dismiss();
        } else if (v == exaggerateButton) {
            if (listener != null) {
                listener.onAction(101);
            }
            popupWindow.dismiss();
        } else if (v == shamButton) {
            if (listener != null) {
                listener.onAction(102);
            }
            popupWindow.dismiss();
        } else if (v == badButton) {
            if (listener != null) {
                listener.onAction(103);
            }
            popupWindow.dismiss();
        }
    }

    public void showAt(View anchor) {
        // A popup last closed on the report page must reopen on the first page.
        if (layout1 != null) {
            layout1.setVisibility(View.VISIBLE);
        }
        if (layout2 != null) {
            layout2.setVisibility(View.GONE);
        }

        int[] location = new int[2];
        // The position is in window coordinates. The measured sizes are only meaningful once the
        // anchor has been laid out.
        anchor.getLocationInWindow(location);
        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();

        // adjustContainer must run first, because computePosition reads the width it sets.
        adjustContainer(anchor.getContext(), anchorWidth, location);
        int[] point = computePosition(anchor.getContext(), anchorWidth, anchorHeight, location);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, point[0], point[1]);

        // A level of 0.3 gives the black layer alpha (int)(255 * 0.3) = 76.
        dimBackground(0.3f, anchor.getContext());
    }

    /**
     * 根据锚点位置调整弹窗宽度和背景
     * @param ctx 上下文
     * @param anchorWidth 锚点宽度
     * @param location 位置
     */
    private void adjustContainer(Context ctx, int anchorWidth, int[] location) {
        Resources resources = ctx.getResources();
        int margin_rl = (int) resources.getDimension(R.dimen.home_item_margin_right);
        // Example: an anchor at x 40 with width 600 and margin 30 gives 600 + 40 - 60 = 580.
        // computePosition then puts the left edge at 30 and the right edge at 610, which is 30
        // inside the anchor's right edge at 640.
        int update_width = anchorWidth + location[0] - margin_rl * 2;
        popupWindow.setWidth(update_width);
        int dp10 = ScreenUtils.dpToPx(container.getContext(), 10);
        int bg_res;
        // This is the same test computePosition uses. When the popup goes below the anchor, it
        // gets the "up" background with top padding; otherwise it gets bottom padding.
        if (location[1] < popupWindow.getHeight()) {
            bg_res = R.drawable.bg_home_dialog_interest_up;
            container.setPadding(0, dp10, 0, 0);
        } else {
            bg_res = R.drawable.bg_home_dialog_interest;
            container.setPadding(0, 0, 0, dp10);
        }
        container.setBackgroundResource(bg_res);
    }

    private int[] computePosition(Context ctx, int anchorWidth, int anchorHeight, int[] location) {
        int[] point = new int[2];

        Resources resources = ctx.getResources();
        int margin_rl = (int) resources.getDimension(R.dimen.home_item_margin_right);
        // baseX lines the popup's right edge up with the anchor's right edge, and point[0] then
        // shifts it left by one margin.
        int baseX = anchorWidth - popupWindow.getWidth() + location[0]; // 居右
        int baseY = location[1] - popupWindow.getHeight();

        point[0] = baseX - margin_rl;

        // anchorView上方空间小于popupWindow高度，则在anchorView下方显示
        if (location[1] < popupWindow.getHeight()) {
            // This reduces to location[1] + anchorHeight, the anchor's bottom edge. For example, y
            // 100 with anchor height 50 puts the top at 150.
            point[1] = baseY + anchorHeight + popupWindow.getHeight();
        } else {
            // Above the anchor, the top sits one popup height over the anchor's top, so the
            // bottoms meet.
            point[1] = baseY;
        }

        return point;
    }

    /**
     * The view overlay API needs API level 18. A context that is not an Activity gets no dim.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void dimBackground(float level, Context ctx) {
        if (!(ctx instanceof Activity)) {
            return;
        }
        ViewGroup root = (ViewGroup) ((Activity) ctx).getWindow().getDecorView().getRootView();
        Drawable dim = new ColorDrawable(0xff000000);
        // The bounds use the root size at call time and do not follow later resizes.
        dim.setBounds(0, 0, root.getWidth(), root.getHeight());
        dim.setAlpha((int) (0xFF * level));

        ViewGroupOverlay overlay = root.getOverlay();
        overlay.add(dim);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void clearDim(Context ctx) {
        if (!(ctx instanceof Activity)) {
            return;
        }
        ViewGroup root = (ViewGroup) ((Activity) ctx).getWindow().getDecorView().getRootView();
        ViewGroupOverlay overlay = root.getOverlay();
        // clear() removes every drawable on the root overlay, including layers added by repeated
        // dimBackground calls.
        overlay.clear();
    }

    /**
     * true shows the report page; false shows the first page.
     */
    private void switchLayout(boolean layout) {
        if (layout) {   // 显示举报的布局
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        } else {        // 显示默认的布局
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        }
    }

    public void setListener(UninterestedListener listener) {
        this.listener = listener;
    }

    /**
     * The type is 1 for not interested, or 101, 102 or 103 for the report reasons.
     */
    public interface UninterestedListener {
        void onAction(int type);
    }
}
