package app.mobile.study.live;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.mobile.live.LiveType;

import app.live.player.LiveReplayMoreView;
import app.live.player.StreamCallback;

/**
 * The replay's option panel (speed, danmaku switch, report, close) in a dialog: at the right edge
 * in landscape, at the bottom in portrait, sized by the params. The panel's choices go to the
 * callback.
 */
public class LiveReplayDialog {

    public final Dialog dialog;
    public final LiveReplayMoreView moreView;

    public LiveReplayDialog(Context context, LiveDialogParams params, StreamCallback callback) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moreView = new LiveReplayMoreView(context);
        moreView.initView(params.isLandscape(), params.isDanmakuEnabled(), params.getWindowStyle());
        moreView.setSpeed(params.getSpeed());
        moreView.setListener(callback);
        if (params.getLiveType() == LiveType.PLAY) {
            // a running live has no playback speed
            moreView.speedGroup.setVisibility(android.view.View.GONE);
        }
        dialog.setContentView(moreView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(params.isLandscape() ? Gravity.END : Gravity.BOTTOM);
            int[] size = params.getSize();
            window.setLayout(size[0] < 0 ? WindowManager.LayoutParams.MATCH_PARENT : size[0],
                    size[1] < 0 ? WindowManager.LayoutParams.MATCH_PARENT : size[1]);
        }
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
