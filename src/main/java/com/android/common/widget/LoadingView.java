/*
 * Shows one of two states in a FrameLayout laid over the page: a centred ProgressBar while
 * loading, or a centred message after an error. showLoading and showError choose which child is
 * visible and make the whole view visible, while hide takes the whole view out of the layout.
 * Tapping the message with a retry listener set first switches back to the spinner and then calls
 * retry, so the caller's reload starts with the loading state already shown.
 */
package com.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A page's loading state: a spinner while loading, a message with "tap to retry" after an error.
 */
public class LoadingView extends FrameLayout {

    public interface OnRetryListener {
        void retry();
    }

    private final ProgressBar progressBar;
    private final TextView messageView;
    private OnRetryListener retryListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        // Hidden at first, so a new view shows only the spinner until showError is called.
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap on the message does nothing and the error stays shown.
                if (retryListener != null) {
                    showLoading();
                    retryListener.retry();
                }
            }
        });
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    public void showError(CharSequence message) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
