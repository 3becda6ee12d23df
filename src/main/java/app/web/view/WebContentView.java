/*
 * Finds the web page, title, refresh, loading and reload views under a root view and drives them
 * for the web client. The constructor stores the client before binding the views and attaching
 * listeners, because the listeners call back into it. Touches on the WebView go through a gesture
 * detector whose listener records where a drag began and, once per gesture, reports a vertical
 * drag past a threshold. Pull-to-refresh sends a client event, and tapping the reload view asks
 * the client to reload. Any view the layout lacks stays null, and every method that uses one
 * checks it first.
 */
package app.web.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fanzhou.R;
import com.fanzhou.ui.ScrollWebView;
import com.fanzhou.ui.WebClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.AppConfig2;
import app.base.ResourceUtils;
import app.util2.CommonUtils2;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebContentView extends WebContentBase implements View.OnTouchListener {
    public SmartRefreshLayout refreshLayout;
    public WebView webView;
    public View titleView;
    public View spinView;
    public View reloadView;
    public View loadingView;
    public WebClient client;
    public TextView reloadMessage;
    public GestureDetector gestureDetector;
    /**
     * Set once per gesture after the threshold is passed and cleared on the next down event.
     */
    public boolean scrolling;
    /**
     * Signed vertical distance of the drag that first passed the threshold: negative when the
     * finger moved up.
     */
    public float scrollDistance;
    /**
     * Screen Y of the last down event, taken from the raw coordinate rather than the view-relative
     * one.
     */
    public float downY;
    /**
     * Minimum vertical drag in the units MotionEvent.getY reports, compared strictly, so exactly
     * 44 does not count.
     */
    public static final int SCROLL_THRESHOLD = 44;

    public WebContentView(View rootView, WebClient client) {
        this.client = client;
        bindViews(rootView);
        initListeners();
    }

    @Override
    public float getScrollDistance() {
        return scrollDistance;
    }

    @Override
    public float getDownY() {
        return downY;
    }

    @Override
    public void showReloadMessage(String message) {
        // The message text appears only when error detail is switched on; the reload view below is
        // shown either way.
        if (AppConfig2.showErrorDetail) {
            if (null != reloadMessage) {
                reloadMessage.setText(message);
                reloadMessage.setVisibility(View.VISIBLE);
            }
        }
        if (null != reloadView) {
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading(String msg, boolean cancelable) {
        // The reload view is hidden first, so the two states never show together.
        hideReloadView();
        if (loadingView != null) {
            // Whether the overlay is clickable follows the cancelable flag.
            loadingView.setClickable(cancelable);
            loadingView.setVisibility(View.VISIBLE);
            TextView loadingTextView = loadingView.findViewById(R.id.tvLoading);
            if (loadingTextView != null) {
                // A non-blank message replaces the spinner with text; a blank or null one shows
                // the spinner and hides the text.
                if (CommonUtils2.isNotBlank(msg)) {
                    if (spinView != null) {
                        spinView.setVisibility(View.GONE);
                    }
                    loadingTextView.setText(msg);
                    loadingTextView.setVisibility(View.VISIBLE);
                } else {
                    if (spinView != null) {
                        spinView.setVisibility(View.VISIBLE);
                    }
                    loadingTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Registered only when the WebView exists, which is also the only case where the detector
        // is created, so it is not null here.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void hideReloadView() {
        if (null != reloadMessage) {
            reloadMessage.setVisibility(View.GONE);
        }
        if (null != reloadView) {
            reloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getTitleView() {
        return titleView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
        if (null != refreshLayout) {
            refreshLayout.setEnableRefresh(enable);
        }
    }

    private void bindViews(View rootView) {
        // The title view is looked up by the resource name "title" at runtime instead of through a
        // generated ID constant.
        titleView = rootView.findViewById(ResourceUtils.getResourceId(rootView.getContext(), "id", "title"));
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        webView = rootView.findViewById(R.id.webView);
        loadingView = rootView.findViewById(R.id.pbWebClientWait);
        spinView = rootView.findViewById(R.id.spin_kit);
        reloadView = rootView.findViewById(R.id.reload);
        reloadMessage = rootView.findViewById(R.id.reload_tv_message);
    }

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Resetting the flag here lets each new gesture report its threshold crossing again.
            downY = e.getRawY();
            scrolling = false;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only the first scroll event past the threshold reports a toolbar scroll. With the
            // down event at y 100, a move to 130 gives 30 and is ignored; a move to 150 gives 50,
            // which is stored and reported. Later events in the same gesture skip this block.
            if (!scrolling) {
                // 获取滚动距离
                try {
                    float distance = e2.getY() - e1.getY();
                    boolean hasReachThreshold = Math.abs(distance) > SCROLL_THRESHOLD;
                    if (!hasReachThreshold) {
                        return false;
                    }
                    scrollDistance = distance;
                    scrolling = true;
                    if (null != listener) {
                        listener.onScrollToolbar(scrollDistance);
                    }
                } catch (Exception e) {
                    // Without a usable down event the distance is unknown, so the scroll is skipped.
                    return false;
                }
            }
            // Once the threshold has been crossed, every later scroll event in the gesture also
            // notifies the inherited listener; events still below it returned early above.
            if (null != listener) {
                listener.onWebViewScroll(webView);
            }
            // Returning false leaves the event unconsumed.
            return false;
        }
    };


    private void initListeners() {
        if (null != webView) {
            gestureDetector = new GestureDetector(gestureListener);
            webView.setOnTouchListener(this);
            webView.setLongClickable(true);
        }

        // Only a ScrollWebView can extract text; the extracted text goes straight to the client.
        if (this.webView instanceof ScrollWebView) {
            ((ScrollWebView) this.webView).setExtractTextListener((text) -> {
                if (WebContentView.this.client != null) {
                    WebContentView.this.client.onTextExtracted(text);
                }
            });
        }
        if (null != refreshLayout) {

            // The lambda parameter shadows the field, so finishRefresh acts on the layout that
            // raised the event.
            refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
                if (client != null) {
                    // 通过java像js提交请求
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The refresh becomes a JSON event with code 1, sent under the name
                        // CLIENT_TRIGGER_EVENT; the indicator is then told to finish after a 100
                        // ms delay.
                        jsonObject.put("eventCode", 1);
                        client.dispatchEvent("CLIENT_TRIGGER_EVENT", jsonObject.toString());
                        refreshLayout.finishRefresh(100);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        if (null != reloadView) {
            // The reload view starts hidden and is shown only by showReloadMessage.
            hideReloadView();
            reloadView.setOnClickListener((view) -> {
                if (WebContentView.this.client != null) {
                    WebContentView.this.client.reload();
                }
            });
        }

    }

}
