/*
 * Builds the bar in code as a FrameLayout of stacked children: the background image at the bottom,
 * the title in a ViewFlipper centred between 96dp margins, the left and right action rows pinned
 * to the edges, and a 1px line at the bottom. Every action comes from newAction, which sends its
 * clicks to the one current OnActionClickListener, so callers tell actions apart by comparing the
 * view with the getters. Only the left back arrow is visible at start; the other actions stay
 * hidden until a caller sets them.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.library.R;

import java.util.List;

import app.menu.PopupMenu;

/**
 * The screens' title bar: a title in the middle, two actions on each side (icon or text), a
 * background image and a bottom line. A tap on an action goes to the
 * {@link OnActionClickListener} with the action's view.
 */
public class CToolbar extends FrameLayout {

    private final ImageView backgroundView;
    private final LinearLayout leftActionLayout;
    private final ActionView leftAction;
    private final ActionView leftAction2;
    private final ActionView rightAction;
    private final ActionView rightAction2;
    private final ViewFlipper titleLayoutParent;
    private final AppCompatTextView titleView;
    private final View bottomLine;
    private OnActionClickListener onActionClickListener;

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp is both the minimum height and the fixed height of the title and each action row,
        // so they line up.
        int height = dp(48);
        setMinimumHeight(height);
        // The white colour shows wherever backgroundView has no image or a transparent one.
        setBackgroundColor(Color.WHITE);

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so it draws under every later child.
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleLayoutParent = new ViewFlipper(context);
        titleView = new AppCompatTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleLayoutParent.addView(titleView);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER);
        // The 96dp side margins reserve room for the actions on each side; the title is
        // single-line, so longer text is cut instead of wrapped.
        titleParams.leftMargin = dp(96);
        titleParams.rightMargin = dp(96);
        addView(titleLayoutParent, titleParams);

        leftActionLayout = new LinearLayout(context);
        leftAction = newAction(context);
        // The back arrow comes from getIconArrowLeft, so a subclass overriding that method changes
        // the initial icon.
        leftAction.setActionIcon(getIconArrowLeft());
        leftAction2 = newAction(context);
        leftAction2.setVisibility(GONE);
        leftActionLayout.addView(leftAction, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        leftActionLayout.addView(leftAction2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        addView(leftActionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));

        LinearLayout rightLayout = new LinearLayout(context);
        // rightAction2 is added before rightAction, so rightAction sits at the outer right edge
        // and rightAction2 inside it.
        rightAction2 = newAction(context);
        rightAction2.setVisibility(GONE);
        rightAction = newAction(context);
        rightAction.setVisibility(GONE);
        rightLayout.addView(rightAction2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        rightLayout.addView(rightAction, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Height 1 is in pixels, not dp, so the line is one pixel thick on every screen.
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    private ActionView newAction(Context context) {
        final ActionView action = new ActionView(context);
        action.setPadding(dp(12), 0, dp(12), 0);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        action.setTextColor(Color.parseColor("#0099FF"));
        // The listener is read at click time, so it can be set before or after actions are shown,
        // and a null listener drops taps.
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(CToolbar.this, v);
                }
            }
        });
        return action;
    }

    private int dp(int value) {
        // applyDimension returns a float that the cast truncates: 12dp at density 2.625 is 31.5,
        // giving 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(int resId) {
        // getText keeps any styling in the string resource.
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.onActionClickListener = listener;
    }

    /** Shows the items in a menu under the anchor; a tap on one goes to the listener. */
    public PopupMenu showPopupMenu(View anchor, List<String> items, PopupMenu.OnItemSelectListener listener) {
        return new PopupMenu().setItems(items).setListener(listener).show(anchor);
    }

    public PopupMenu showPopup(View anchor, List<String> items, PopupMenu.OnItemSelectListener listener) {
        return showPopupMenu(anchor, items, listener);
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getLeftAction2() {
        return leftAction2;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public ViewFlipper getTitleLayoutParent() {
        return titleLayoutParent;
    }

    public LinearLayout getLeftActionLayout() {
        return leftActionLayout;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    /**
     * These return drawable ids for setActionIcon; only getIconArrowLeft is used here.
     */
    public int getIconArrowLeft() {
        return R.drawable.cl_toolbar_back;
    }

    public int getIconDarkArrowLeft() {
        return R.drawable.cl_toolbar_back_dark;
    }

    public int getIconMore() {
        return R.drawable.cl_toolbar_more;
    }

    public int getIconPlus() {
        return R.drawable.cl_toolbar_plus;
    }

    /** Told of taps on the toolbar's actions, with the action's view. */
    public interface OnActionClickListener {
        /**
         * view is the ActionView that was tapped; compare it with getLeftAction and the other
         * getters to choose the action.
         */
        void onActionClick(CToolbar toolbar, View view);
    }

    /** The same listener under the name most screens use. */
    public interface ToolbarActionListener extends OnActionClickListener {
    }
}
