/*
 * After ResourceCollector finishes collecting, refreshes the group list, marks dataChanged and
 * shows the result's message whatever its status.
 */
package com.elnoren.mobile.group.ui;

import com.fanzhou.loader.Result;

import app.course.list.ResourceCollector;
import app.widget.ToastUtils2;

public class ResourceActionCallback implements ResourceCollector.ResultCallback2 {

    private final ResourceOperationListener listener;

    public ResourceActionCallback(ResourceOperationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(Result result) {
        // A finishing activity is skipped so no refresh or toast reaches it.
        if (listener.activity.isFinishing()) return;

        listener.activity.adapter.notifyDataSetChanged();
        listener.activity.dataChanged = true;
        ToastUtils2.showText(listener.activity, result.getMessage());
    }
}
