/*
 * Keeps one shared set of fragments and broadcasts to those that are live WebAppViewerFragment
 * instances. Fragments added with addFragment remove themselves when their lifecycle reaches
 * ON_DESTROY, and both broadcast methods also drop any entry that is not added, is detached or is
 * another type. syncRecentUse sends a CLIENT_SYNC_RECENT_USE event with {"status":1};
 * refreshFragments only marks each viewer for a later refresh with the given keepType.
 */
package com.elnoren.mobile.webapp.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WebViewerUtil {

    /**
     * One shared instance, created when the class loads.
     */
    public static WebViewerUtil instance = new WebViewerUtil();

    public static WebViewerUtil getInstance() {
        return instance;
    }

    /**
     * A HashSet, so adding the same fragment twice keeps one entry.
     */
    public Set<Fragment> fragments = new HashSet<>();

    public void removeFragment(Fragment fragment) {
        fragments.remove(fragment);
    }

    public void addFragment(final Fragment fragment) {
        fragments.add(fragment);
        // Removing on ON_DESTROY keeps destroyed fragments out of later broadcasts.
        fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    fragments.remove(fragment);
                }
            }
        });
    }

    public void syncRecentUse() {
        // Removal goes through the iterator so pruning inside the loop does not throw
        // ConcurrentModificationException.
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment targetFragment = iterator.next();
            if (targetFragment != null
                    && targetFragment.isAdded()
                    && !targetFragment.isDetached()
                    && WebAppViewerFragment.class.isInstance(targetFragment)) {
                WebAppViewerFragment viewerFragment = (WebAppViewerFragment) targetFragment;
                viewerFragment.sendWebEvent("CLIENT_SYNC_RECENT_USE", buildStatusJson());
            } else {
                iterator.remove();
            }
        }
    }

    public void refreshFragments() {
        // Uses keepType 0.
        refreshFragments(0);
    }

    public void refreshFragments(int keepType) {
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment targetFragment = iterator.next();
            if (targetFragment != null
                    && targetFragment.isAdded()
                    && !targetFragment.isDetached()
                    && WebAppViewerFragment.class.isInstance(targetFragment)) {
                WebAppViewerFragment viewerFragment = (WebAppViewerFragment) targetFragment;
                // Only sets a pending flag with keepType; each fragment decides when to refresh.
                viewerFragment.setPendingRefresh(true, keepType);
            } else {
                iterator.remove();
            }
        }
    }

    private String buildStatusJson() {
        JSONObject status = new JSONObject();
        status.put("status", 1);
        return status.toString();
    }
}
