/*
 * Scrolls a WebView while the user drags a text-selection handle near its top or bottom edge.
 * clear() finds, through reflection on the window manager's view list, each PopupWindow that
 * shares the WebView's context, installs a touch interceptor on it and observes the editor's range
 * LiveData. Scrolling is allowed only when a popup is attached and the range LiveData has reported
 * "true"; dismissing the popup turns both flags off. Each move event inside the edge band starts
 * an animator toward the top or the bottom of the content, and lifting the finger, cancelling or
 * reversing direction stops it. setWebView must be called first, since it supplies the context and
 * the edge threshold.
 */
package reader.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.PopupWindow;

import app.cache.Clearable;
import app.note.editor.HtmlEditorBridge;
import app.speech.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 框选文字时，若触摸点靠近WebView的上下边界，则发起滚动
 */
public class EdgeScrollController implements Clearable {

    private Context context;
    private HtmlEditorBridge callback;
    /** 上次scroll发生的时间 */
    private long lastScrollTime;
    /** 是否已经附属了Popup */
    private boolean popupAttached;
    /** 是否允许scroll */
    private boolean canScroll;
    /** 边界范围距离 */
    private int edgeThreshold;
    /** scroll类型：0未知，-1向上，1向下 */
    private int scrollDirection;
    private Animator scrollAnimator;
    /** 滚动动画的插值器 */
    private Interpolator interpolator = new LinearInterpolator();
    private WebView webView;
    /** The selection LiveData last observed and its observer, removed before a new one is added. */
    private LiveData<String> rangeLiveData;
    private Observer<String> rangeObserver;

    public boolean isPopupAttached() {
        return popupAttached;
    }

    public void setCallback(HtmlEditorBridge callback) {
        this.callback = callback;
    }

    /**
     * Also records the time of every scroll change, from any source, so handleTouchEvent can wait
     * 30 ms after the last one.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setWebView(WebView webView) {
        this.webView = webView;
        if (webView != null) {
            context = webView.getContext();
            edgeThreshold = ScreenUtils.dip2px(context, 100.0F);
            webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> lastScrollTime = SystemClock.uptimeMillis());
        }
    }

    /**
     * Returns false so the popup still gets and handles every event after it is inspected here.
     */
    private View.OnTouchListener touchListener = (v, event) -> {
        handleTouchEvent(event);
        return false;
    };

    /** 处理当前用户的touch事件，抬起时，停止当前scroll */
    private void handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            resetScroll();
            return;
        }
        if (callback == null || webView == null || !popupAttached || !canScroll) {
            return;
        }
        //滚动方向
        int nextScrollDirection = computeScrollDirection((int) event.getRawY());
        // A move to the opposite edge stops the running animation instead of reversing it; the
        // next move event can then start the new direction.
        if (nextScrollDirection == 0 || nextScrollDirection == -scrollDirection) {
            resetScroll();
            return;
        }
        //距离上次scroll至少要保持30毫秒的间隔
        if (SystemClock.uptimeMillis() - lastScrollTime < 30L) {
            return;
        }
        //当前scroll动画未结束时不发起新的scroll
        if (this.scrollAnimator != null && this.scrollAnimator.isRunning()) {
            return;
        }
        lastScrollTime = SystemClock.uptimeMillis();
        scrollDirection = nextScrollDirection;
        int scrollTo = 0;
        // Downward targets the largest scrollY: content 2000 at scale 1.5 in a 1000 px view gives
        // 2000.
        if (nextScrollDirection == 1) {
            /*
             * 向上滚动只要scrollTo为0即可
             * */
            scrollTo = (int) (webView.getContentHeight() * webView.getScale() - webView.getHeight());
        }
        // Animates from the current position all the way to the end, not by a fixed step.
        scrollAnimator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), scrollTo);
        scrollAnimator.setInterpolator(interpolator);
        //滚动距离越大时间越长
        scrollAnimator.setDuration(Math.abs(scrollTo - webView.getScrollY()) * 200 / edgeThreshold).start();
    }

    /**
     * 3种情况的scroll
     * -1：向上
     * 0：不需要
     * 1：向下
     */
    private int computeScrollDirection(int y) {
        if (webView == null) {
            return 0;
        }
        Rect rect = new Rect();
        // Raw screen Y is compared with the global visible rect: with top 200 and a 300 px
        // threshold, any y below 500 asks for upward scrolling.
        webView.getGlobalVisibleRect(rect);
        int scrollDirection = 0;
        int threshold = edgeThreshold;
        if (y < rect.top + threshold) {
            // Near an edge that cannot scroll further, 0 is returned, which makes the caller
            // reset.
            scrollDirection = webView.canScrollVertically(-1) ? -1 : 0;
        } else if (y > rect.bottom - threshold) {
            scrollDirection = webView.canScrollVertically(1) ? 1 : 0;
        }
        return scrollDirection;
    }

    private void resetScroll() {
        scrollDirection = 0;
        cancelAnimator();
    }

    private void cancelAnimator() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // Nulled even when not running, so the running check in handleTouchEvent starts fresh.
        scrollAnimator = null;
    }

    /** 查找当前页面的popup window，拦截其touch事件以便在边界处发起滚动 */
    @Override
    public void clear() {
        if (webView == null) {
            return;
        }
        Object windowManagerObj;
        Field viewsField;
        try {
            // Every window view in the process is listed here, not only this activity's.
            Class windowManagerClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstanceMethod = windowManagerClass.getMethod("getInstance");
            windowManagerObj = getInstanceMethod.invoke(null);
            //获取List<View>类型的mViews对象
            viewsField = windowManagerClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            List<View> views = (List<View>) viewsField.get(windowManagerObj);
            /*
             * 每个popup window会对应一个PopupDecorView对象，而且是Android隐藏的内部类
             * 通过其外部类引用this$0拿到对应的popup window
             */
            Class decorViewClass = Class.forName("android.widget.PopupWindow$PopupDecorView");
            for (View view : views) {
                // Only popups whose content context matches the WebView's are hooked; each one's
                // interceptor and dismiss listener are replaced.
                if (decorViewClass.isAssignableFrom(view.getClass())) {
                    Field thisFiled = decorViewClass.getDeclaredField("this$0");
                    thisFiled.setAccessible(true);
                    final PopupWindow window = (PopupWindow) thisFiled.get(view);
                    thisFiled.setAccessible(false);
                    String desc = "view:" + view.toString();
                    if (this.context == window.getContentView().getContext()) {
                        window.setTouchInterceptor(touchListener);
                        popupAttached = true;
                        // Dismissal clears both flags, so a later popup needs another clear() call
                        // and a new "true" range before it scrolls.
                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popupAttached = false;
                                canScroll = false;
                            }
                        });
                    } else {
                        continue;
                    }
                }
            }
            // The selection LiveData is observed on each call with a new observer bound to the
            // activity lifecycle, and the previous observer is removed first; context must be a
            // FragmentActivity or the cast throws into the catch.
            if (popupAttached) {
                LiveData<String> liveData = this.callback.hasRange();
                if (liveData != null) {
                    if (rangeLiveData != null) {
                        rangeLiveData.removeObserver(rangeObserver);
                    }
                    rangeLiveData = liveData;
                    rangeObserver = new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String hasRange) {
                            if (!TextUtils.equals(hasRange, "true")) {
                                return;
                            }
                            // Any other value, including null, leaves canScroll as it was; only
                            // dismissal turns it off.
                            canScroll = true;
                        }
                    };
                    liveData.observe((FragmentActivity) context, rangeObserver);
                }
            }
            viewsField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
