/*
 * Colours the status bar and adds swipe-to-go-back to activities. The two instance methods call
 * StatusBarUtil, passing AppManager's theme as well when it enables theming. The static part keeps
 * one SwipeBackPage per activity in a weak map, created on first access and removed when that
 * activity is destroyed. onActivityPostCreate then wraps the window's content in a
 * SwipeBackLayout, which takes over rightward drags, slides the content and finishes the activity
 * once the drag passes CLOSE_PERCENT of the width. A page must exist, through onActivityCreate,
 * get or initSwipeBack, before onActivityPostCreate, or no layout is installed.
 */
package app.web.toolbar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

import app.lifecycle.statusbar.StatusBarConfig;
import app.main.core.lifecycle.helper.AddedChecker;
import e.g.r.c.x.SwipeListener;

import app.lifecycle.AppManager;
import app.net.http2.StatusBarUtil;

/**
 * 状态栏相关
 */

public class StatusBarHelper {

    /**
     * Set default status bar
     */
    public void applyDefaultStatusBar(Window win) {
        // Same branching as applyStatusBar but with a fixed colour and the final flag false.
        if (AppManager.getInstance().useStatusBarTheme()) {
            StatusBarUtil.setColor(win, AppManager.getInstance().getStatusBarTheme(), 0xFFF35D4C, false);
        } else {
            StatusBarUtil.setColor(win, 0xFFF35D4C, false);
        }
    }

    /**
     * Set status bar color
     */
    public void applyStatusBar(Window win, int color) {
        if (AppManager.getInstance().useStatusBarTheme()) {
            StatusBarUtil.setColor(win, AppManager.getInstance().getStatusBarTheme(), color, true);
        } else {
            StatusBarUtil.setColor(win, color, true);
        }
    }


    /**
     * The only edge value reported to SwipeListener.onSwipe.
     */
    public static final int EDGE_LEFT = 1;

    /**
     * Weak keys let a destroyed activity be collected even if release never ran; release removes
     * the entry explicitly.
     */
    private static final Map<Activity, SwipeBackPage> PAGES = new WeakHashMap<>();

    /** Prepares the activity's swipe-back page; configure it with initSwipeBack. */
    public static void onActivityCreate(Activity activity) {
        initSwipeBack(activity);
    }

    /**
     * Repeated calls return the same page, and the destroy callback is registered only when the
     * page is first created, so callbacks never stack.
     */
    public static SwipeBackPage initSwipeBack(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page == null) {
            page = new SwipeBackPage(activity);
            PAGES.put(activity, page);
            releaseOnDestroy(activity);
        }
        return page;
    }

    private static void releaseOnDestroy(final Activity activity) {
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The callback sees every activity of the app, so it acts only on its own activity
                // by identity and then unregisters itself.
                if (a == activity) {
                    release(activity);
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /** The activity's swipe-back page (created on first use). */
    public static SwipeBackPage get(Activity activity) {
        return initSwipeBack(activity);
    }

    /** Once the content is set, puts it in the layout that follows the swipe. */
    public static void onActivityPostCreate(Activity activity) {
        // Looks up without creating, so an activity never passed to initSwipeBack gets no swipe
        // layout.
        SwipeBackPage page = PAGES.get(activity);
        if (page != null) {
            page.install();
        }
    }

    /** The status bar and swipe-back settings of the screen. */
    public static StatusBarConfig getInstance(Activity activity) {
        // A new StatusBarConfig is built on every call; with, of and from are the same call.
        return new StatusBarConfig(activity);
    }

    public static StatusBarConfig with(Activity activity) {
        return getInstance(activity);
    }

    public static StatusBarConfig of(Activity activity) {
        return getInstance(activity);
    }

    public static StatusBarConfig from(Activity activity) {
        return getInstance(activity);
    }

    public static void release(Activity activity) {
        SwipeBackPage page = PAGES.remove(activity);
        if (page != null) {
            // Clearing the listener stops callbacks from a layout that is still attached to this
            // page.
            page.listener = null;
        }
    }

    /**
     * Swipe-back settings of one activity: dragging the content to the right (from the left edge
     * only, when edgeOnly) past a third of its width finishes the activity.
     */
    public static class SwipeBackPage {
        private final Activity activity;
        /**
         * Swiping is on and limited to the left edge by default; the transparent scrim colour
         * means no scrim is drawn until setScrimColor is called.
         */
        private boolean enabled = true;
        private boolean edgeOnly = true;
        private float scrimAlpha = 1.0F;
        private int scrimColor = Color.TRANSPARENT;
        private SwipeListener listener;
        private AddedChecker checker;
        private SwipeBackLayout layout;

        SwipeBackPage(Activity activity) {
            this.activity = activity;
        }

        public SwipeBackPage setSwipeEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SwipeBackPage setScrimAlpha(float scrimAlpha) {
            this.scrimAlpha = scrimAlpha;
            return this;
        }

        public SwipeBackPage setEdgeOnly(boolean edgeOnly) {
            this.edgeOnly = edgeOnly;
            return this;
        }

        public SwipeBackPage setScrimColor(int scrimColor) {
            this.scrimColor = scrimColor;
            return this;
        }

        public SwipeBackPage setEnabled(boolean enabled) {
            return setSwipeEnabled(enabled);
        }

        public SwipeBackPage addChecker(AddedChecker checker) {
            // Replaces the current checker; only one is kept.
            return setChecker(checker);
        }

        public SwipeBackPage setChecker(AddedChecker checker) {
            this.checker = checker;
            return this;
        }

        public SwipeBackPage attach(SwipeListener listener) {
            this.listener = listener;
            return this;
        }

        void install() {
            // Runs at most once per page, since layout is set afterwards, and does nothing without
            // a window.
            if (layout != null || activity.getWindow() == null) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (decor.getChildCount() == 0) {
                return;
            }
            // Only the decor's first child moves into the swipe layout, so this must run after the
            // content has been set.
            View content = decor.getChildAt(0);
            decor.removeView(content);
            layout = new SwipeBackLayout(activity, this);
            layout.addView(content);
            decor.addView(layout);
        }
    }

    static class SwipeBackLayout extends FrameLayout {
        /**
         * With a 1080-pixel-wide layout, the drag must exceed 324 pixels to close the activity.
         */
        private static final float CLOSE_PERCENT = 0.3F;
        private final SwipeBackPage page;
        private final int touchSlop;
        private final int edgeSize;
        private float downX;
        private float downY;
        private boolean dragging;
        private float progress;

        SwipeBackLayout(Context context, SwipeBackPage page) {
            super(context);
            this.page = page;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            // The edge zone is 20 dp, e.g. 60 pixels at a density of 3.
            edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
            setWillNotDraw(false);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // A checker that returns true blocks swiping for that moment, like disabling the page.
            if (!page.enabled || getChildCount() == 0 || (page.checker != null && page.checker.check())) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    // onEdgeTouch is reported for any touch starting in the edge zone, even when
                    // edgeOnly is off.
                    if (downX <= edgeSize && page.listener != null) {
                        page.listener.onEdgeTouch();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // A drag begins only rightward, beyond the touch slop and more horizontal than
                    // vertical; with slop 24, dx 30 and dy 10 it starts, while dy 40 would not.
                    // Returning true steals the gesture so later events reach onTouchEvent.
                    if ((!page.edgeOnly || downX <= edgeSize) && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        if (page.listener != null) {
                            page.listener.onSwipeBegin();
                        }
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging) {
                return super.onTouchEvent(ev);
            }
            View content = getChildAt(0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Leftward motion is clamped to 0, and progress is the fraction of the width
                    // dragged, or 0 when the width is 0.
                    float dx = Math.max(0, ev.getX() - downX);
                    content.setTranslationX(dx);
                    progress = getWidth() > 0 ? dx / getWidth() : 0;
                    if (page.listener != null) {
                        page.listener.onSwipe(progress, EDGE_LEFT);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // A cancel finishes the activity just like a release once progress is past the
                    // threshold; below it the content animates back.
                    if (progress > CLOSE_PERCENT) {
                        if (page.listener != null) {
                            page.listener.onSwipeToCloseBefore();
                        }
                        page.activity.finish();
                    } else {
                        content.animate().translationX(0).start();
                    }
                    // Resetting progress removes the scrim on the next draw.
                    progress = 0;
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (progress > 0 && page.scrimColor != Color.TRANSPARENT) {
                // The colour's alpha fades with progress, e.g. alpha 255, scrimAlpha 1 and
                // progress 0.25 give 191, and the RGB is kept; it is drawn before the children, so
                // it shows only where the content has slid away.
                int alpha = (int) (Color.alpha(page.scrimColor) * page.scrimAlpha * (1 - progress));
                canvas.drawColor((page.scrimColor & 0x00FFFFFF) | (alpha << 24));
            }
            super.dispatchDraw(canvas);
        }
    }
}
