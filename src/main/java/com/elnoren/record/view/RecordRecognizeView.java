/*
 * Wraps one sign image that reports tap, long press and release to a RecognizeListener. A long
 * press sets the recognizing flag, notifies the listener and switches to the recognizing icon. The
 * touch listener then waits for the finger to lift or the gesture to be cancelled. Only while that
 * flag is set, it clears the flag and fires onRelease. Callers can also set the icon directly
 * through setSignState.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.libhtmleditor.R;

/**
 * 录音识别 view
 */

public class RecordRecognizeView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    private ImageView signImage;

    public RecordRecognizeView(Context context) {
        this(context, null);
    }

    public RecordRecognizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_record_recognize, this);
        bindViews();
        // The touch listener sees each event before the image's own click and long-click handling;
        // returning false for everything but a release after a long press lets that handling run
        // normally.
        signImage.setOnTouchListener((v, event) -> handleTouchEvent(event));
        signImage.setOnClickListener(this);
        signImage.setOnLongClickListener(this);
    }

    private void bindViews() {
        signImage = (ImageView) this.findViewById(R.id.iv_sign);
    }


    @Override
    public void onClick(View v) {
        if (v == signImage) {
            if (null != listener)
                listener.onTap();
        }
    }

    /**
     * 是否是正在识别状态？
     */
    private boolean recognizing = false;

    @Override
    public boolean onLongClick(View v) {
        recognizing = true;
        if (null != listener)
            listener.onLongPress();
        signImage.setImageResource(R.drawable.icon_voice_recorgnizing);
        // Returning false does not bring a later click: the touch listener consumes the up event
        // while recognizing, so onTap does not follow a long press.
        return false;
    }

    private boolean handleTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                if (recognizing) {
                    recognizing = false;
                    if (null != listener)
                        listener.onRelease();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (recognizing) {
                    recognizing = false;
                    if (null != listener)
                        listener.onRelease();
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * 长按触摸事件
     */
    public interface RecognizeListener {
        /**
         * 开始长按
         */
        void onLongPress();

        /**
         * 点击
         */
        void onTap();

        /**
         * 释放
         */
        void onRelease();
    }

    private RecognizeListener listener;

    public void setOnRecognizerListener(RecognizeListener l) {
        listener = l;
    }

    /**
     * @param state 0: 初始可长按状态 1：松开识别状态 2：识别中
     */
    public void setSignState(int state) {
        // Any value other than 0, 1 or 2 leaves the icon unchanged.
        if (state == 0) {
            signImage.setImageResource(R.drawable.icon_voice_longclick_recorgnize);
        } else if (state == 1) {
            signImage.setImageResource(R.drawable.icon_voice_sign_recorgnize);
        } else if (state == 2) {
            signImage.setImageResource(R.drawable.icon_voice_recorgnizing);
        }
    }

    public boolean isRecognizing() {
        return recognizing;
    }
}
