/*
 * A singleton holding at most one floating overlay window. The first call to open builds a frame
 * with a WebView and a transparent cover on top and adds it through WindowManager. Later calls
 * only load the new url into the existing WebView. A tap on the cover opens the current url in a
 * full-screen web viewer. close removes the window, but appContext and url remain set.
 */
package app.study.misavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The floating PPT window of a classroom screen cast: a small page over other apps showing the
 * lesson's PPT page. A tap opens the page full screen; close() removes the window.
 */
public class PptCastHelper {

    /**
     * Created lazily in the synchronized getInstance.
     */
    private static PptCastHelper instance;

    /**
     * Application context, so the overlay does not keep the Activity alive.
     */
    private Context appContext;
    private WindowManager windowManager;
    /**
     * Non-null only while the window is attached; isShowing reads this field.
     */
    private View floatView;
    private String url;

    public static synchronized PptCastHelper getInstance() {
        if (instance == null) {
            instance = new PptCastHelper();
        }
        return instance;
    }

    public boolean isShowing() {
        return floatView != null;
    }

    public String getUrl() {
        return url;
    }

    /** Shows (or re-points) the window at url; enabled must be 1. */
    public void open(Activity activity, String url, int enabled) {
        // A disabled request or empty url changes nothing, and any window already showing stays.
        if (activity == null || enabled != 1 || url == null || url.isEmpty()) {
            return;
        }
        // Saved before either branch, so openFull always opens the newest page.
        this.url = url;
        if (floatView != null) {
            // The tag finds the WebView created on the first open.
            WebView web = floatView.findViewWithTag("ppt_web");
            if (web != null) {
                web.loadUrl(url);
            }
            return;
        }
        appContext = activity.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Sizes are given in dp: at density 2 the window is 320×180 px, 16 px from the end edge
        // and 240 px above the bottom.
        float density = appContext.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        lp.x = (int) (8 * density);
        lp.y = (int) (120 * density);
        lp.width = (int) (160 * density);
        lp.height = (int) (90 * density);
        lp.format = PixelFormat.TRANSLUCENT;
        // Overlay type from API 26 onward and system alert type before it; both need the
        // draw-over-apps permission.
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable, so key input goes to the app behind it and touches outside the window
        // pass through.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        FrameLayout frame = new FrameLayout(appContext);
        WebView web = new WebView(appContext);
        web.setTag("ppt_web");
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(url);
        frame.addView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A transparent cover takes the tap so the small page itself is not operated.
        View cover = new View(appContext);
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens only on finger-up; returning true consumes every event, so the WebView
                // underneath gets none.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    openFull();
                }
                return true;
            }
        });
        // Added after the WebView so it lies on top.
        frame.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        try {
            windowManager.addView(frame, lp);
            // Set only after a successful add, so isShowing stays false when adding fails.
            floatView = frame;
        } catch (RuntimeException e) {
            // No overlay permission: nothing is shown.
            floatView = null;
        }
    }

    private void openFull() {
        // Returns without action before the first open, when no context exists yet.
        if (appContext == null || url == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(appContext, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public void close() {
        if (floatView != null && windowManager != null) {
            try {
                windowManager.removeView(floatView);
            } catch (RuntimeException ignored) {
                // Already gone.
            }
        }
        // Cleared even when nothing could be removed; url still holds the last page.
        floatView = null;
    }
}
