/*
 * Decides how a streamer ends a pushed live. show() builds a confirmation dialog whose confirm
 * button calls OnCloseListener.onClose, and showStatus() picks between that dialog and ending at
 * once.
 */
package app.live.player;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;

/**
 * Ending a pushed live: the streamer's close button asks to confirm, and OnCloseListener.onClose
 * ends it. A push that already failed (negative status) ends without asking.
 */
public class LivePusher {

    public interface OnCloseListener {
        void onClose();
    }

    public final Context context;
    public final LiveParams liveParams;

    public LivePusher(Context context, LiveParams liveParams) {
        this.context = context;
        this.liveParams = liveParams;
    }

    public void show(View anchor, final OnCloseListener listener) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageRes(R.string.live_end_confirm);
        // Cancel is given no listener, so that button never reaches onClose and the live keeps
        // running.
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The listener is captured in the dialog and must be non-null, or confirming
                // throws.
                listener.onClose();
            }
        });
        dialog.show();
    }

    public void showStatus(int status, OnCloseListener listener) {
        // Any negative status ends at once: -1 calls onClose straight away, while 0 or any
        // positive status still asks the user first.
        if (status < 0) {
            listener.onClose();
        } else {
            show(null, listener);
        }
    }
}
