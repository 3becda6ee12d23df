/*
 * Shows one VoiceRecordBall as a system overlay window for a voice live session and keeps it in
 * step with the app's activities. show stores the params and, 200 ms later, builds the view,
 * places it at a position from FloatLayoutManager, reserves that slot and registers a lifecycle
 * callback. The callback resizes the window to 72dp when an activity starts and to 0×0 when one
 * stops. dismiss releases the view, frees the slot and detaches the view after 300 ms. A
 * double-checked-locking singleton holds only the application context.
 */
package app.live.player2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.live.voicelive.VoiceParams;

import app.course.api.FloatLayoutManager;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.speech.ScreenUtils;
import course.api.LiveApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceFloatWindow {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private final Context appContext;
    private VoiceRecordBall floatView;
    private ProgressListener listener;
    private String liveId;
    private VoiceParams voiceParams;

    /**
     * volatile is required for double-checked locking, so that another thread cannot see a partly
     * constructed instance.
     */
    private static volatile VoiceFloatWindow INSTANCE;
    private final Handler handler = new Handler();

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static VoiceFloatWindow getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (VoiceFloatWindow.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoiceFloatWindow(context);
                }
            }
        }
        return INSTANCE;
    }

    private VoiceFloatWindow(Context context) {
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int flagType;
        // Android O (API 26) and later require TYPE_APPLICATION_OVERLAY for windows over other
        // apps; older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection deprecation
            flagType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            flagType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                flagType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // TOP|LEFT makes x and y offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    public VoiceParams getVoiceParams() {
        return voiceParams;
    }

    /**
     * If a view already exists, the runnable only adds the activity callback again. The view keeps
     * the params it was first bound with, while the stored voiceParams and liveId are replaced.
     */
    public void show(final VoiceParams voiceParams) {
        this.voiceParams = voiceParams;
        liveId = voiceParams.getLiveId();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().addActivityCallback(activityCallback);
                if (floatView == null) {
                    floatView = new VoiceRecordBall(appContext);
                    // UNSPECIFIED specs measure the ball at its natural size before it is
                    // attached.
                    int calculatedWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int calculatedHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    floatView.measure(calculatedWidthSpec, calculatedHeightSpec);
                    int floatWidth = floatView.getMeasuredWidth();
                    layoutParams.x = ScreenUtils.getScreenWidthPixels(appContext) - floatWidth - ScreenUtils.dpToPx(appContext, 8);
                    layoutParams.y = ScreenUtils.dpToPx(appContext, 92) - ScreenUtils.getStatusBarHeight(appContext);
                    FloatLayoutManager.getInstance().removeSlot(VoiceFloatTag.class.getName());

                    // The manager's slot decides the final position. This window's slot is then
                    // registered under its class name with a 72dp size, and dismiss frees it.
                    FloatLayoutManager.Slot slot = FloatLayoutManager.getInstance().getLayoutPosition(appContext);
                    layoutParams.x = slot.getPosX();
                    layoutParams.y = slot.getPosY();

                    FloatLayoutManager.getInstance().putSlot(VoiceFloatWindow.class.getName(), new FloatLayoutManager.Slot().setSize(ScreenUtils.dpToPx(appContext, 72)).setPosX(layoutParams.x).setPosY(layoutParams.y));
                    floatView.setLayoutParams(layoutParams);
                    windowManager.addView(floatView, layoutParams);
                    floatView.bindParams(voiceParams);
                    floatView.setListener(new ProgressListener() {
                        @Override
                        public void onStateChanged(int state) {
                            // State 1 enlarges the window before the state is forwarded; the outer
                            // listener receives every state.
                            if (state == 1) {
                                enlarge();
                            }
                            if (listener != null) {
                                listener.onStateChanged(state);
                            }
                        }
                    });
                }
            }
        }, 200);
    }

    /**
     * Sends a status update with the fixed values 4 and 0. Both response and failure are ignored,
     * so the caller gets no result.
     */
    public void fetchStream(VoiceParams voiceParams) {
        ApiClients.getClient("https://api.example/")
                .create(LiveApi.class)
                .updateLiveStatus(voiceParams.getStreamName(), voiceParams.getVdoid(), 4, 0)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    /**
     * The view is released and its slot freed at once, but detaching waits 300 ms. A second
     * dismiss inside that time posts another removal, which returns because the first one already
     * set floatView to null, so removeView runs once.
     */
    public void dismiss() {
        if (floatView != null) {
            floatView.release();
            final VoiceRecordBall view = floatView;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (floatView != view) {
                        return;
                    }
                    if (windowManager != null) {
                        windowManager.removeView(floatView);
                    }
                    floatView = null;
                    AppManager.getInstance().removeActivityCallback(activityCallback);
                }
            }, 300);
            FloatLayoutManager.getInstance().removeSlot(VoiceFloatWindow.class.getName());
        }
    }

    /**
     * Restores the 72dp size used for the slot. It does nothing before the view exists, apart from
     * setting layoutParams.
     */
    public void enlarge() {
        if (windowManager != null) {
            layoutParams.width = ScreenUtils.dpToPx(appContext, 72);
            layoutParams.height = ScreenUtils.dpToPx(appContext, 72);
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    /**
     * Shrinks the window to 0×0 rather than removing it, so the view stays attached and its slot
     * stays reserved.
     */
    public void hide() {
        if (windowManager != null) {
            layoutParams.width = 0;
            layoutParams.height = 0;
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    /**
     * Makes the overlay follow activity start and stop: it enlarges when any activity starts and
     * hides when any activity stops.
     */
    private final ActivityCallbacks activityCallback = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            enlarge();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            hide();
        }
    };

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveIdValue() {
        return this.liveId;
    }

    /**
     * Null-safe equality, with the same rules as LivePlayer.isSameLive.
     */
    public boolean isSameFloatLive(String liveId) {
        if (this.liveId == null && liveId == null) return true;
        if (this.liveId != null) return this.liveId.equals(liveId);
        return false;
    }

    /**
     * Only detaches the listeners; the overlay stays on screen until dismiss.
     */
    public void release() {
        setListener(null);
        if (floatView != null) {
            floatView.clearListener();
        }
    }
}
