/*
 * Finishes the confirm step of collection removal: on success it reaches the activity through the
 * dialog listener's ResourceOperationListener, refreshes the list, marks dataChanged and shows a
 * toast chosen by isDelete. A failed removal, the collect result and onStart do nothing.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.course.list.CollectionManager;
import app.widget.ToastUtils2;

import java.util.List;

public class RemoveCollectionCallback implements CollectionManager.CollectionCallbackListener {

    private final ConfirmDialogClickListener dialogListener;

    public RemoveCollectionCallback(ConfirmDialogClickListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onCollectResult(Context context, List< Resource > list, boolean succ, String errorMsg) {
    }

    @Override
    public void onRemoveResult(Context context, List< Resource > list, boolean succ, String errorMsg) {
        if (succ) {
            dialogListener.listener.activity.adapter.notifyDataSetChanged();
            dialogListener.listener.activity.dataChanged = true;

            // isDelete is true when the current user authored the app resource, so the
            // delete-success wording is used.
            if (dialogListener.isDelete) {
                ToastUtils2.showText(dialogListener.listener.activity,
                        dialogListener.listener.activity.getString(R.string.resource_delete_success));
            } else {
                ToastUtils2.showText(dialogListener.listener.activity, "取消收藏成功");
            }
        }
    }

    @Override
    public void onStart() {

    }
}
