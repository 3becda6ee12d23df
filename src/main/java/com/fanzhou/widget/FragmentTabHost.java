package com.fanzhou.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * The support library's fragment tab host that also tells the tab fragments when they are selected
 * or left: a fragment that implements one of the listeners below hears it.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    private FragmentManager fragmentManager;
    private String currentTag;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
    }

    /** Once attached, the first tab's fragment exists: it hears that it is selected. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String tag = getCurrentTabTag();
        if (fragmentManager != null && tag != null && !tag.equals(currentTag)) {
            fragmentManager.executePendingTransactions();
            if (currentTag != null) {
                notifyLeft(fragmentManager.findFragmentByTag(currentTag));
            }
            currentTag = tag;
            notifySelected(fragmentManager.findFragmentByTag(tag));
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        String previous = currentTag;
        super.onTabChanged(tabId);
        currentTag = tabId;
        if (fragmentManager == null || tabId == null || tabId.equals(previous)) {
            return;
        }
        fragmentManager.executePendingTransactions();
        if (previous != null) {
            notifyLeft(fragmentManager.findFragmentByTag(previous));
        }
        notifySelected(fragmentManager.findFragmentByTag(tabId));
    }

    /** The fragment of the tab that shows now, or null before the first tab is added. */
    public Fragment getCurrentFragment() {
        return fragmentManager == null || getCurrentTabTag() == null ? null
                : fragmentManager.findFragmentByTag(getCurrentTabTag());
    }

    private static void notifySelected(Fragment fragment) {
        if (fragment instanceof OnTabSelectedListener) {
            ((OnTabSelectedListener) fragment).onTabSelected();
        }
        if (fragment instanceof OnTabVisibilityListener) {
            ((OnTabVisibilityListener) fragment).onTabShown();
        }
    }

    private static void notifyLeft(Fragment fragment) {
        if (fragment instanceof OnTabSelectedListener) {
            ((OnTabSelectedListener) fragment).onTabUnselected();
        }
        if (fragment instanceof OnTabVisibilityListener) {
            ((OnTabVisibilityListener) fragment).onTabHidden();
        }
    }

    /** A tab fragment that hears its tab being selected and left. */
    public interface OnTabSelectedListener {
        void onTabSelected();

        void onTabUnselected();
    }

    public interface OnTabSelectListener extends OnTabSelectedListener {
    }

    public interface TabSelectListener extends OnTabSelectedListener {
    }

    public interface TabSelectionListener extends OnTabSelectedListener {
    }

    /** A tab fragment that hears its tab being shown and hidden. */
    public interface OnTabVisibilityListener {
        void onTabShown();

        void onTabHidden();
    }

    public interface TabListener extends OnTabVisibilityListener {
    }
}
