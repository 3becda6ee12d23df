/*
 * Builds its whole layout in code as a 48dp white FrameLayout with three overlapping layers: a
 * left row, a centred title container and a right row, plus a bottom line. The title container has
 * 96dp margins on both sides, so a long title is cut with an ellipsis before it reaches the side
 * areas. The rows and the title are not measured against each other. Only the back action starts
 * visible. The close icon, the second left action and the three right actions all start GONE, and
 * callers show them as pages ask.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The toolbar of the web viewer: back/close and a second action on the left, the page title (or a
 * custom title view such as the segment tabs) in the middle, up to three actions on the right and a
 * bottom line. Pages change it through the toolbar protocols.
 */
public class WebToolbar extends FrameLayout {

    private final WebActionView leftWebAction;
    private final WebActionView leftWebAction2;
    private final ImageView leftWebClose;
    private final TextView titleView;
    private final FrameLayout titleContainer;
    private final WebActionView rightWebAction;
    private final WebActionView rightWebAction2;
    private final WebActionView rightWebAction3;
    private final View bottomLine;
    /**
     * Resource id of the back arrow, set on the left action at construction and returned by
     * getIconArrowLeft.
     */
    private final int iconArrowLeft = R.drawable.cl_toolbar_back;

    public WebToolbar(@NonNull Context context) {
        this(context, null);
    }

    public WebToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int height = dp(48);
        setMinimumHeight(height);
        setBackgroundColor(Color.WHITE);

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        leftWebAction = new WebActionView(context);
        // A non-zero icon also marks the back action as set, so isActionSet reports true while it
        // is visible.
        leftWebAction.setActionIcon(iconArrowLeft);
        left.addView(leftWebAction, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        leftWebClose = new ImageView(context);
        leftWebClose.setImageResource(R.drawable.cl_ic_toolbar_close_left_24dp);
        leftWebClose.setVisibility(GONE);
        left.addView(leftWebClose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        leftWebAction2 = new WebActionView(context);
        leftWebAction2.setVisibility(GONE);
        left.addView(leftWebAction2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        addView(left, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleContainer = new FrameLayout(context);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleContainer.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
        // On a 360dp-wide screen the title area is 360 - 2 × 96 = 168dp wide, and longer titles
        // end in an ellipsis.
        titleParams.leftMargin = dp(96);
        titleParams.rightMargin = dp(96);
        addView(titleContainer, titleParams);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        rightWebAction3 = new WebActionView(context);
        rightWebAction2 = new WebActionView(context);
        rightWebAction = new WebActionView(context);
        // The actions are added in the order 3, 2, 1, so rightWebAction sits at the far right and
        // rightWebAction3 is the innermost.
        for (WebActionView action : new WebActionView[]{rightWebAction3, rightWebAction2, rightWebAction}) {
            action.setVisibility(GONE);
            right.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        }
        addView(right, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The height is one raw pixel, not dp, so the line stays a hairline at every density.
        addView(bottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    /**
     * Converts dp to pixels for the current display and truncates the result; for example, 48dp at
     * density 2.0 gives 96 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public WebActionView getLeftWebAction() {
        return leftWebAction;
    }

    public WebActionView getLeftWebAction2() {
        return leftWebAction2;
    }

    public ImageView getLeftWebClose() {
        return leftWebClose;
    }

    /** The drawable of the back arrow. */
    public int getIconArrowLeft() {
        return iconArrowLeft;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public WebActionView getRightWebAction() {
        return rightWebAction;
    }

    public WebActionView getRightWebAction2() {
        return rightWebAction2;
    }

    public WebActionView getRightWebAction3() {
        return rightWebAction3;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** Puts view into the toolbar (over the title area) with the given params. */
    public void addCustomView(View view, ViewGroup.LayoutParams params) {
        // The view is added directly to the toolbar after the other children, so it draws above
        // them and the caller's params decide where it sits.
        addView(view, params);
    }

    /** Shows the tabs in place of the title text. */
    public void setCustomTitleView(WebTitleTabView tabView, ViewGroup.LayoutParams params) {
        // This removes the title TextView from the container and nothing here puts it back, so
        // later setTitle calls change a detached view.
        titleContainer.removeAllViews();
        titleContainer.addView(tabView, params);
    }
}
