/*
 * Shows a small overlay window near the bottom-right corner of the screen that the user can drag,
 * and that opens ConferenceActivity and removes itself when tapped. show() builds the window
 * parameters, inflates the view, adds it through WindowManager and attaches the click and touch
 * listeners; the touch listener moves the window by rewriting layoutParams and pushing them
 * through updateLayout. floatView is non-null only while the overlay is attached, which is what
 * isShowing, show and hide check. getInstance creates one shared instance on its first call and
 * keeps the context passed then.
 */
package app.lesson.meeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.hyphenate.util.EMLog;

import app.net.http2.DisplayUtils;

public class FloatWindowManager {
    public final static String TAG = "FloatWindow";

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    public static FloatWindowManager instance;

    /**
     * Non-null exactly while the view is attached to the window manager; hide resets it so show
     * can attach a fresh view later.
     */
    public View floatView;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager = null;

    public Context context;
    public int screenWidth;
    /**
     * Zero until the posted runnable in show runs after the first layout pass.
     */
    public int viewWidth;

    public ImageView avatarView;

    public FloatWindowManager(Context context) {
        layoutParams = null;
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Reads the default display size once, so screenWidth does not follow later rotation or
        // display changes.
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
    }

    /**
     * From Android O onward apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
     * releases get TYPE_SYSTEM_ALERT.
     */
    private int getWindowType() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        return type;
    }

    public boolean isShowing() {
        return floatView != null;
    }

    public void show() {
        // Prevents a second call from adding a second overlay while one is already shown.
        if (floatView != null) {
            return;
        }

        layoutParams = new WindowManager.LayoutParams();
        // With BOTTOM|END gravity, x and y are distances from the right and bottom edges, so the
        // window starts 5dp from the right and 127dp from the bottom.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.x = DisplayUtils.dp2px(context, 5);
        layoutParams.y = DisplayUtils.dp2px(context, 127);
        layoutParams.width = DisplayUtils.dp2px(context, 74);
        layoutParams.height = DisplayUtils.dp2px(context, 74);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = getWindowType();
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so input keeps going to the
        // window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        floatView = LayoutInflater.from(context).inflate(R.layout.em_widget_lesson_online_float_window, null);
        windowManager.addView(floatView, layoutParams);
        // getWidth is still 0 right after addView, so the width is read once the view has been
        // laid out.
        floatView.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = floatView.getWidth();
            }
        });

        avatarView = (ImageView) floatView.findViewById(R.id.iv_avatar);

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an
                // Activity.
                Intent intent = new Intent(context, ConferenceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                FloatWindowManager.this.hide();
            }
        });

        floatView.setOnTouchListener(new View.OnTouchListener() {
            // Gesture state: the raw touch point and the window offsets captured on ACTION_DOWN,
            // plus whether the finger has travelled far enough to count as a drag.
            public boolean move = false;
            public float startX = 0;
            public float startY = 0;
            public int left = 0;
            public int top = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Cleared for every new gesture so that a previous drag does not suppress
                        // the next tap.
                        move = false;
                        startX = event.getRawX();
                        startY = event.getRawY();

                        left = layoutParams.x;
                        top = layoutParams.y;
                        EMLog.i(TAG, "startX: " + startX + ", startY: " + startY + ", left: " + left + ", top: " + top);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A drag starts once the finger moves more than 20 pixels on either axis;
                        // smaller jitter still counts as a tap, but the window follows the finger
                        // regardless.
                        if (Math.abs(event.getRawX() - startX) > 20 ||
                                Math.abs(event.getRawY() - startY) > 20) {
                            move = true;
                        }
                        // 窗口靠右下对齐，x、y 与手指移动方向相反
                        layoutParams.x = left + (int) (startX - event.getRawX());
                        // Example: the finger moves 30 px up, so getRawY - startY = -30 and y =
                        // top + 30, raising the window 30 px from the bottom edge.
                        layoutParams.y = (int) (top - event.getRawY() + startY);
                        EMLog.i(TAG, "startX: " + (event.getRawX() - startX) + ", startY: " + (event.getRawY() - startY) + ", left: " + left + ", top: " + top);
                        updateLayout(layoutParams.x, layoutParams.y);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Applies the final position with the same formula as ACTION_MOVE, so the
                        // window ends exactly under the finger's last point.
                        layoutParams.x = left + (int) (startX - event.getRawX());
                        layoutParams.y = (int) (top - event.getRawY() + startY);

                        // Because these are zeroed before logging, the log line below prints raw
                        // coordinates rather than deltas.
                        startX = 0;
                        startY = 0;

                        EMLog.i(TAG, "startX: " + (event.getRawX() - startX) + ", startY: " + (event.getRawY() - startY) + ", left: " + left + ", top: " + top);
                        updateLayout(layoutParams.x, layoutParams.y);
                        break;
                    }
                }

                // Returning true after a drag consumes the event so the view's own handling never
                // sees ACTION_UP and no click fires; returning false lets a plain tap reach the
                // click listener.
                return move;
            }
        });
    }

    /**
     * Safe to call when nothing is shown; after removal isShowing returns false.
     */
    public void hide() {
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Requires floatView to be attached; updateViewLayout applies the changed offsets to the live
     * window.
     */
    private void updateLayout(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    public static FloatWindowManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new FloatWindowManager(appContext);
        }
        return instance;
    }

}
