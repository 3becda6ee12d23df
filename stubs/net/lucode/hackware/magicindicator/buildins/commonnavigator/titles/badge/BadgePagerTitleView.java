// Stand-in for MagicIndicator 1.5 (net.lucode.hackware.magicindicator), which Maven Central does not serve:
// the members this app calls, written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A tab title with a badge view over it, placed by the x and y rules; with auto-cancel the badge goes away when the tab
 * is selected.
 */
public class BadgePagerTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private boolean autoCancelBadge = true;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(IPagerTitleView view) {
        if (innerPagerTitleView == view) {
            return;
        }
        if (innerPagerTitleView instanceof View) {
            removeView((View) innerPagerTitleView);
        }
        innerPagerTitleView = view;
        if (view instanceof View) {
            addView((View) view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public IPagerTitleView getInnerPagerTitleView() {
        return innerPagerTitleView;
    }

    public void setBadgeView(View view) {
        if (badgeView != null) {
            removeView(badgeView);
        }
        badgeView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public View getBadgeView() {
        return badgeView;
    }

    public void setXBadgeRule(BadgeRule rule) {
        xBadgeRule = rule;
    }

    public BadgeRule getXBadgeRule() {
        return xBadgeRule;
    }

    public void setYBadgeRule(BadgeRule rule) {
        yBadgeRule = rule;
    }

    public BadgeRule getYBadgeRule() {
        return yBadgeRule;
    }

    public void setAutoCancelBadge(boolean autoCancel) {
        autoCancelBadge = autoCancel;
    }

    public boolean isAutoCancelBadge() {
        return autoCancelBadge;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (badgeView == null || !(innerPagerTitleView instanceof View)) {
            return;
        }
        View inner = (View) innerPagerTitleView;
        // With no rule on an axis, this stub moves the badge to 0 on that axis, while
        // MagicIndicator leaves the badge where the layout put it.
        int x = xBadgeRule == null ? 0 : position(xBadgeRule, inner) + xBadgeRule.getOffset();
        int y = yBadgeRule == null ? 0 : position(yBadgeRule, inner) + yBadgeRule.getOffset();
        badgeView.offsetLeftAndRight(x - badgeView.getLeft());
        badgeView.offsetTopAndBottom(y - badgeView.getTop());
    }

    private int position(BadgeRule rule, View inner) {
        IMeasurablePagerTitleView m = innerPagerTitleView instanceof IMeasurablePagerTitleView
                ? (IMeasurablePagerTitleView) innerPagerTitleView : null;
        switch (rule.getAnchor()) {
            case LEFT: return inner.getLeft();
            case TOP: return inner.getTop();
            case RIGHT: return inner.getRight();
            case BOTTOM: return inner.getBottom();
            // This stub adds the inner title's left or top to the content bounds, while
            // MagicIndicator uses the bounds the inner title reports as they are.
            case CONTENT_LEFT: return m != null ? inner.getLeft() + m.getContentLeft() : inner.getLeft();
            case CONTENT_TOP: return m != null ? inner.getTop() + m.getContentTop() : inner.getTop();
            case CONTENT_RIGHT: return m != null ? inner.getLeft() + m.getContentRight() : inner.getRight();
            case CONTENT_BOTTOM: return m != null ? inner.getTop() + m.getContentBottom() : inner.getBottom();
            // For CENTER_X and CENTER_Y, MagicIndicator uses half the inner title's width or
            // height rather than its edges' midpoint; the two differ when the inner title does not
            // start at 0.
            case CENTER_X: return (inner.getLeft() + inner.getRight()) / 2;
            default: return (inner.getTop() + inner.getBottom()) / 2;
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        if (autoCancelBadge) {
            setBadgeView(null);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public int getContentLeft() {
        return innerPagerTitleView instanceof IMeasurablePagerTitleView ? getLeft() + ((IMeasurablePagerTitleView) innerPagerTitleView).getContentLeft() : getLeft();
    }

    @Override
    public int getContentTop() {
        return innerPagerTitleView instanceof IMeasurablePagerTitleView ? ((IMeasurablePagerTitleView) innerPagerTitleView).getContentTop() : getTop();
    }

    @Override
    public int getContentRight() {
        return innerPagerTitleView instanceof IMeasurablePagerTitleView ? getLeft() + ((IMeasurablePagerTitleView) innerPagerTitleView).getContentRight() : getRight();
    }

    @Override
    public int getContentBottom() {
        return innerPagerTitleView instanceof IMeasurablePagerTitleView ? ((IMeasurablePagerTitleView) innerPagerTitleView).getContentBottom() : getBottom();
    }
}
