/*
 * Handles the outcome of the collection request that CollectionRemoveListener starts: on status 1
 * it shows either the delete-success string or a fixed removal message, and in every case it then
 * refreshes the fragment's adapter.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;

import app.widget.ToastUtils2;
import app.course.list.ResourceCollector;

public class CollectionRemoveCallback implements ResourceCollector.ResultCallback2 {
    public final CollectionRemoveListener listener;

    public CollectionRemoveCallback(CollectionRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(Result result) {
        if (result.getStatus() == 1) {
            // isDelete was fixed when the dialog was built, and it only picks which toast text is
            // shown.
            if (listener.isDelete) {
                ToastUtils2.show(listener.fragment.hostActivity, listener.fragment.getString(R.string.resource_delete_success));
            } else {
                ToastUtils2.show(listener.fragment.hostActivity, "取消收藏成功");
            }
        }
        listener.fragment.adapter.notifyDataSetChanged();
    }
}
