/*
 * Shows a count as a bold white badge on an orange rounded background and places it over the
 * top-right corner of a target view. setTargetView puts the badge into the target's FrameLayout
 * parent, or wraps the target in a new FrameLayout at its original index when the parent is
 * another ViewGroup. Every text change goes through the setText override, which decides
 * visibility. For badges sized by their text, it also switches between a 12dp dot for empty or
 * zero text and a content-sized pill. The count methods read and write that text as an integer.
 */
package com.elnoren.mobile.attachment.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import app.log.Logger;

public class AttBadgeView extends TextView {

    /**
     * When true, empty or "0" text hides the badge instead of showing a dot.
     */
    public boolean hideOnNull = false;

    /**
     * Set only when initStyle supplied its own layout params; only then does setText resize the
     * badge.
     */
    private boolean sizedByText;

    public AttBadgeView(Context context) {
        this(context, null);
    }

    public AttBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AttBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initStyle();
    }

    private void initStyle() {
        // Within the constructor no layout params have been assigned yet, so this branch runs and
        // installs top-right FrameLayout params.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            setLayoutParams(isEmptyBadge() ? new FrameLayout.LayoutParams(dpToPx(12), dpToPx(12), Gravity.RIGHT | Gravity.TOP)
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
            sizedByText = true;
        }
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setBadgeBackground(12, Color.parseColor("#ff7e00"));
        setGravity(Gravity.CENTER);
    }

    /**
     * True for empty or "0" text while hideOnNull is off, which is the case drawn as a fixed 12dp
     * dot rather than wrapping text.
     */
    private boolean isEmptyBadge() {
        return !isHideOnNull() && (TextUtils.isEmpty(getText()) || getText().toString().equalsIgnoreCase("0"));
    }

    public void setBadgeBackground(int roundPixel, int backgroundColor) {

        int radiusPx = dpToPx(roundPixel);
        // The radius is given in dp and converted. The array holds an x and a y radius for each of
        // the four corners, and null inset and inner shapes make it a filled shape.
        RoundRectShape roundRect = new RoundRectShape(new float[]{radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx}, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);
        bgDrawable.getPaint().setColor(backgroundColor);
        setBackgroundDrawable(bgDrawable);
    }

    /**
     * Returns null when the text is not a base-10 integer, for example an empty badge, so callers
     * can tell no count from zero.
     */
    public Integer getBadgeCount() {
        if (getText() == null) {
            return null;
        } else {
            String countString = getText().toString();
            try {
                return Integer.parseInt(countString);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * These accessors and setters cast to FrameLayout.LayoutParams, which holds after initStyle or
     * once the badge sits in a FrameLayout.
     */
    public int getBadgeGravity() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
    }

    public int[] getBadgeMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);

    }

    public void setBadgeMargin(int margin) {
        setMargins(margin, margin, margin, margin);
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }

    /**
     * Arguments are in dp and stored as pixels, so getBadgeMargin reports pixel values.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = dpToPx(left);
        lp.topMargin = dpToPx(top);
        lp.rightMargin = dpToPx(right);
        lp.bottomMargin = dpToPx(bottom);
        setLayoutParams(lp);
    }

    /**
     * Re-setting the current text reruns the visibility and size rules under the new flag.
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        setText(getText());
    }

    /**
     * Detaches the badge from any previous parent first, so a null target simply removes it.
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }

        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);

        } else if (target.getParent() instanceof ViewGroup) {
            // use a new FrameLayout container, adding badgeView above
            // targetView
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            // The wrapper takes the target's slot and layout params, and the target fills the
            // wrapper; the badge is added last so it draws above the target.
            int groupIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);
            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target
                    .getLayoutParams();
            badgeContainer.setLayoutParams(parentLayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex,
                    parentLayoutParams);
            badgeContainer.addView(target);
            badgeContainer.addView(this);
        } else if (target.getParent() == null) {
            Logger.error(AttBadgeView.class.getSimpleName(),
                    "ParentView is needed");
        }
    }

    /**
     * Rounds to the nearest pixel; 12dp at density 2.625 gives 31.5 + 0.5 = 32 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Visible unless the text is empty or "0" and hideOnNull is on. The text is stored before the
     * size check so that isEmptyBadge reads the new value.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text) && !text.toString().equalsIgnoreCase("0")) {
            setVisibility(View.VISIBLE);
        } else if (isHideOnNull()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
        if (sizedByText && getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            int size = isEmptyBadge() ? dpToPx(12) : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = size;
            lp.height = size;
            setLayoutParams(lp);
        }
    }

    /**
     * Text that is not a number counts as absent, so incrementing starts from the increment
     * itself; "5" with −2 becomes "3".
     */
    public void incrementBadgeCount(int increment) {
        Integer count = getBadgeCount();
        if (count == null) {
            setBadgeCount(increment);
        } else {
            setBadgeCount(increment+count);
        }
    }

    public void decrementBadgeCount(int decrement) {
        incrementBadgeCount(-decrement);
    }

    public void attachToTab(TabWidget tabWidget, int tabIndex) {
        setTargetView(tabWidget.getChildTabViewAt(tabIndex));
    }
}
