/*
 * Auto-scrolls a surrounding scroll container while the user drags a text-selection handle in a
 * WebView whose selection handles live in a PopupWindow. attachTouchInterceptor finds that popup
 * through reflection on the window manager's root views, installs touchListener as its touch
 * interceptor and sets dragging. A range LiveData from the bridge sets touchActive once it reports
 * "true". Each intercepted move then goes through handleTouchEvent, which picks a direction from
 * the finger's screen Y and drives a ValueAnimator that scrolls scrollView step by step.
 * Dismissing the popup resets the flags and removes the observer.
 */
package app.note.detail2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;

import app.cache.Clearable;
import app.note.editor.HtmlEditorBridge;
import app.speech.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WebViewDragHelper implements Clearable {
    public Context context;
    public View scrollView;
    public HtmlEditorBridge liveDataProvider;
    public WebView webView;
    public boolean dragging;
    public boolean touchActive;
    public int scrollDirection;
    public Animator scrollAnimator;
    public long lastScrollTime;
    public int animatedScrollY = 0;
    public Interpolator interpolator = new LinearInterpolator();
    public int scrollZonePx;
    public Handler handler = new Handler(Looper.getMainLooper());
    private LiveData<String> rangeLiveData;
    private Observer<String> rangeObserver;
    /**
     * Returns false so the popup still receives every event; the helper only watches.
     */
    public View.OnTouchListener touchListener = (v, event) -> {
        handleTouchEvent(event);
        return false;
    };

    /**
     * Nulls the field even when the animator has already finished, so the running check in
     * handleTouchEvent only sees a live animation.
     */
    private void cancelScrollAnimator() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator = null;
    }

    private void resetScrollState() {
        scrollDirection = 0;
        cancelScrollAnimator();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Compares the raw screen Y with the scroll view's on-screen bounds. With top 200, bottom 1800
     * and a 300 px zone, Y 350 gives -1 if the view can scroll up, Y 1600 gives 1 if it can scroll
     * down, and Y 900 gives 0.
     */
    private int computeScrollDirection(int rawY) {
        if (webView == null || scrollView == null) {
            return 0;
        }
        Rect webViewVisibleRect = new Rect();
        webView.getGlobalVisibleRect(webViewVisibleRect);
        Rect scrollViewVisibleRect = new Rect();
        scrollView.getGlobalVisibleRect(scrollViewVisibleRect);

        if (rawY < scrollViewVisibleRect.top + scrollZonePx) {
            return scrollView.canScrollVertically(-1) ? -1 : 0;
        } else if (rawY > scrollViewVisibleRect.bottom - scrollZonePx) {
            return scrollView.canScrollVertically(1) ? 1 : 0;
        }
        return 0;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        if (webView instanceof NoteDetailWebView) {
            ((NoteDetailWebView) webView).setDragTouchHelper(WebViewDragHelper.this);
        } else if (webView instanceof EditorWebView) {
            ((EditorWebView) webView).setDragTouchHelperLisenter(WebViewDragHelper.this);
        }
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
        if (scrollView != null) {
            this.context = scrollView.getContext();
            // The edge zone size in pixels, also used as the speed base for the scroll duration.
            scrollZonePx = ScreenUtils.dpToPx(this.context, 100.0f);// 滚动区
        }
    }

    public void setLiveDataProvider(HtmlEditorBridge liveDataProvider) {
        this.liveDataProvider = liveDataProvider;
    }

    private void handleTouchEvent(MotionEvent event) {
        // Finger up or cancel always stops scrolling, even before a drag is confirmed.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (webView instanceof NoteDetailWebView) {
                ((NoteDetailWebView) webView).refreshActionMode();
            }
            resetScrollState();
            return;
        }

        // Scrolling needs both a found popup (dragging) and a selection range reported by the
        // bridge (touchActive).
        if (liveDataProvider == null || webView == null || !dragging || !touchActive) {
            return;
        }

        int y = (int) event.getRawY();
        int direction = computeScrollDirection(y);
        // Leaving the edge zone, or moving to the opposite edge, cancels the current scroll rather
        // than reversing it.
        if (direction == 0 || direction == -scrollDirection) {
            resetScrollState();
            return;
        }

        long currentTime = SystemClock.uptimeMillis();
        // Throttles new scroll starts to at most one per 30 ms.
        if (currentTime - lastScrollTime < 30) {
            return;
        }

        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            return;
        }

        lastScrollTime = SystemClock.uptimeMillis();
        scrollDirection = direction;
        Rect visibleRect = new Rect();
        webView.getLocalVisibleRect(visibleRect);
        // The distance left to reveal the whole WebView: with measured height 5000 and local
        // visible bottom 1800, scrolling down covers 3200 px; with local visible top 1200,
        // scrolling up covers -1200 px.
        int endY = scrollDirection == 1 ? webView.getMeasuredHeight() - visibleRect.bottom : -visibleRect.top;
        scrollAnimator = animateScrollTo(scrollView, 0, endY);
        scrollAnimator.setInterpolator(interpolator);
        // Duration grows with distance: 3200 px with a 300 px zone gives 3200 * 200 / 300 = 2133
        // ms. A zero distance gives a zero duration.
        scrollAnimator.setDuration(Math.abs(endY - 0) * 200 / scrollZonePx).start();// 简单计算时间，给一个基础速度
    }

    private ValueAnimator animateScrollTo(View view, int startY, int endY) {
        // Holds the previous animated value so each frame scrolls only by the change since the
        // last frame.
        animatedScrollY = startY;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, endY);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentAnimatedY = (int) animation.getAnimatedValue();
                int deltaY = currentAnimatedY - animatedScrollY;
                animatedScrollY = currentAnimatedY;
                // Only these container types are scrolled; for any other view the animation runs
                // without moving anything.
                if (view instanceof RecyclerView || view instanceof ScrollView) {
                    view.scrollBy(0, deltaY);
                } else if (view instanceof ListView) {
                    ((ListView) view).scrollListBy(deltaY);
                }
            }
        });
        return valueAnimator;
    }

    @Override
    public void clear() {
        // Starts the popup search from the first attempt.
        attachTouchInterceptor(0);
    }

    /**
     * Attempt counts retries; a search that finds no popup is rescheduled every 500 ms until
     * attempt 5, so at most six tries in all.
     */
    public void attachTouchInterceptor(final int attempt) {
        if (webView == null || scrollView == null) {
            return;
        }
        // A popup is already hooked, so a repeat search is skipped.
        if (dragging) {
            return;
        }
        try {
            Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");

            Method getInstanceMethod = wmgClass.getMethod("getInstance");
            Object wmgInstance = getInstanceMethod.invoke(null);

            // The process-wide list of root views, one per window, including popup windows.
            Field viewsField = wmgClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);

            @SuppressWarnings("unchecked")
            List<View> viewsList = (List<View>) viewsField.get(wmgInstance);
            Class<?> popupDecorViewClass = Class.forName("android.widget.PopupWindow$PopupDecorView");
            for (View view : viewsList) {
                if (popupDecorViewClass.isAssignableFrom(view.getClass())) {
                    // Reads the PopupDecorView's outer PopupWindow instance through the
                    // inner-class reference field.
                    Field fieldThisOut = popupDecorViewClass.getDeclaredField("this$0");
                    fieldThisOut.setAccessible(true);
                    PopupWindow popupWindow = (PopupWindow) fieldThisOut.get(view);
                    fieldThisOut.setAccessible(false);
                    String viewInfo = "view:" + view.toString();
                    // Matches popups belonging to this screen: content created with the same
                    // context, or a non-ViewGroup content whose wrapper's base context is it.
                    if (context == popupWindow.getContentView().getContext() || (!(popupWindow.getContentView() instanceof ViewGroup) && popupWindow.getContentView().getContext() instanceof ContextWrapper && ((ContextWrapper) popupWindow.getContentView().getContext()).getBaseContext() == context)) {
                        popupWindow.setTouchInterceptor(touchListener);
                        dragging = true;
                        // Dismissing the popup ends the drag, so the next search can hook a new
                        // popup and the range observer stops firing.
                        popupWindow.setOnDismissListener(() -> {
                            dragging = false;
                            touchActive = false;
                            if (rangeLiveData != null) {
                                rangeLiveData.removeObserver(rangeObserver);
                                rangeLiveData = null;
                            }
                        });
                    }
                }
            }

            if (dragging) {
                // The hasRange result decides when touch handling becomes active; a null LiveData
                // leaves touchActive unset, so no scrolling happens.
                LiveData<String> liveData = liveDataProvider.hasRange();
                if (liveData != null) {
                    rangeObserver = data -> {
                        if (!TextUtils.equals(data, "true")) {
                            return;
                        }
                        touchActive = true;
                    };
                    rangeLiveData = liveData;
                    // Ties the observer to the activity's lifecycle, which requires the context to
                    // be a FragmentActivity.
                    liveData.observe((FragmentActivity) context, rangeObserver);
                }
            }
            viewsField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!dragging && attempt < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachTouchInterceptor(attempt + 1);
                }
            }, 500);
        }
    }

}
