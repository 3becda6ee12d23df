/*
 * Keeps one overlay bar for the process through a lazily made instance. show builds a TextView and
 * adds it to the WindowManager, and hide removes it. shareView being non-null means the bar is
 * attached: isShowing reports this, and show and hide use it as their guard. A tap opens
 * ConferenceActivity in a new task and then removes the bar.
 */
package app.lesson.meeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;

/**
 * Bar drawn over other apps while the conference is minimised and this user shares the screen, so
 * the shared screen shows that it is being shared. Tapping it returns to ConferenceActivity.
 */
public class ScreenShareService {
    /**
     * Made on the first getInstance call; the context given then is used for every later show and
     * hide.
     */
    public static ScreenShareService instance;

    public Context context;
    public WindowManager windowManager;
    public View shareView;

    public ScreenShareService(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static ScreenShareService getInstance(Context appContext) {
        if (instance == null) {
            instance = new ScreenShareService(appContext);
        }
        return instance;
    }

    public boolean isShowing() {
        return shareView != null;
    }

    /** Shows the bar once; a second call while it shows does nothing. */
    public void show() {
        if (shareView != null) {
            return;
        }
        // The bar sits centred at the top, 40dp down from the top edge, and is sized to its text.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = DisplayUtils.dp2px(context, 40);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // From Android O, TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT for windows over
        // other apps; both need the draw-over-other-apps permission.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable, so key input still goes to the app underneath while the bar still takes
        // taps.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        TextView bar = new TextView(context);
        int padding = DisplayUtils.dp2px(context, 10);
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        bar.setBackgroundColor(0xffff4a40);
        bar.setTextColor(0xffffffff);
        bar.setText(R.string.course_online_screen_share_now);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConferenceActivity.class);
                // NEW_TASK is needed because the stored context can be a non-Activity context,
                // such as the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                hide();
            }
        });
        shareView = bar;
        windowManager.addView(shareView, params);
    }

    /**
     * Clearing shareView after removal lets a later show call add a new bar.
     */
    public void hide() {
        if (windowManager != null && shareView != null) {
            windowManager.removeView(shareView);
            shareView = null;
        }
    }
}
