/*
 * Delays a fragment's content load until its view exists and it is visible, and loads once per
 * created view unless a forced load is requested. Visibility comes from both onHiddenChanged and
 * setUserVisibleHint and feeds markVisible or markHidden. Both visibility and view creation then
 * call loadIfReady. That method is the single gate to loadContent, and it clears the needLoad and
 * forceLoad flags so repeated visibility changes do not reload.
 */
package app.chapter.card;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lifecycle.WeakHandlerFragment;

/**
 * Fragment懒加载的抽象类
 * 各方面的状态是否改变的判断放在这里
 */
public abstract class LazyLoadFragment extends WeakHandlerFragment {

    /**
     * Fragment 的 View 是否加载完成:能否进行更新View的相关操作
     */
    public boolean viewCreated;

    /**
     * 强制加载开关
     */
    public boolean forceLoad;

    /**
     * 是否是可见的Fragment
     */
    public boolean userVisible;

    /**
     * 是否需要加载数据,默认需要
     */
    public boolean needLoad = true;

    public boolean getNeedLoad() {
        return needLoad;
    }

    public boolean getUserVisible() {
        return userVisible;
    }

    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public void markVisible() {
        userVisible = true;
        loadIfReady();
    }

    public void markHidden() {
        userVisible = false;
    }

    /**
     * Example: the view is created while the page is off-screen, so nothing loads. A later
     * setUserVisibleHint(true) calls loadContent once, and showing the page again does nothing
     * unless setForceLoad(true) was called first.
     */
    public void loadIfReady() {
        if (!viewCreated) {
            return;
        }
        if (getUserVisible() && (needLoad || forceLoad)) {
            // Both flags are cleared before loadContent runs, so a nested visibility callback
            // during loading cannot start a second load.
            needLoad = false;
            forceLoad = false;
            loadContent();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Resetting needLoad means every recreated view gets its content loaded again when next
        // visible.
        needLoad = true;
        View view = createContentView(inflater, container, savedInstanceState);
        // The flag is set only after the subclass view exists, so loadContent can rely on it.
        viewCreated = true;
        loadIfReady();
        return view;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            markVisible();
        } else {
            markHidden();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            markVisible();
        } else {
            markHidden();
        }
    }

    public abstract void loadContent();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that visibility changes after the view is gone cannot call loadContent.
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
