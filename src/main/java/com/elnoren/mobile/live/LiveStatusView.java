/*
 * Builds a vertical, centered stack in code: spinner, tip text, then a button. Callers choose
 * which parts show through the chained setters. The button is labelled with the common exit string
 * despite its retry name. Its tap is sent to OnLiveStatusListener.onFinish.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Status overlay of the live and replay windows: a loading spinner, a tip and a button that ends
 * the live (reported through OnLiveStatusListener.onFinish). The setters chain.
 */
public class LiveStatusView extends LinearLayout {

    public ProgressBar loadingView;
    public TextView tipView;
    public Button retryButton;
    public OnLiveStatusListener listener;

    public interface OnLiveStatusListener {
        void onFinish();
    }

    public LiveStatusView(Context context) {
        super(context);
        init();
    }

    public LiveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so the views always exist before the setters touch them.
     */
    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        loadingView = new ProgressBar(getContext());
        tipView = new TextView(getContext());
        tipView.setGravity(Gravity.CENTER);
        retryButton = new Button(getContext());
        retryButton.setText(R.string.common_exit);
        // The null check means a tap before setOnLiveStatusListener is dropped, not a crash.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        addView(loadingView);
        addView(tipView);
        addView(retryButton);
    }

    public void setOnLiveStatusListener(OnLiveStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps setBackgroundResource, which returns void, so the background can be set inside a
     * chained call.
     */
    public LiveStatusView setBackgroundRes(int resId) {
        setBackgroundResource(resId);
        return this;
    }

    public LiveStatusView setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
        return this;
    }

    public LiveStatusView setTipVisibility(int visibility) {
        tipView.setVisibility(visibility);
        return this;
    }

    /**
     * Takes a string resource id, not text, so only predefined messages can be shown here.
     */
    public LiveStatusView setMessage(int resId) {
        tipView.setText(resId);
        return this;
    }

    public LiveStatusView setRetryVisibility(int visibility) {
        retryButton.setVisibility(visibility);
        return this;
    }
}
