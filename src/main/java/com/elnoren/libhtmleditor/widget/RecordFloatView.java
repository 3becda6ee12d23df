/*
 * Shows a bar of three recording buttons as its own window over other apps and forwards each
 * button click to a RecordActionListener. Construction inflates the layout and wires the clicks.
 * show adds the view to the window manager and hide removes it, so hide needs an earlier show.
 * setRecognizeDrawable swaps the recognize icon to match the recording state.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.libhtmleditor.R;

import app.net.http2.DisplayUtils;

public class RecordFloatView extends RelativeLayout {
    /**
     * Obtained in show and null until then.
     */
    public WindowManager windowManager;
    public ImageView recognizeButton;
    public ImageView recordMarkButton;
    public ImageView recordEndButton;

    /**
     * Clicks made while no listener is set are ignored.
     */
    public RecordActionListener recordListener;

    public RecordFloatView(Context context) {
        super(context);
        initViews();
    }

    public RecordFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fra_editor_record_voice, this);
        recognizeButton = view.findViewById(R.id.iv_recognize);
        recordMarkButton = view.findViewById(R.id.iv_recording_mark);
        recordEndButton = view.findViewById(R.id.iv_recording_end);

        recognizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordListener != null) {
                    recordListener.onRecognize();
                }
            }
        });
        recordMarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordListener != null) {
                    recordListener.onRecordMark();
                }
            }
        });
        recordEndButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordListener != null) {
                    recordListener.onRecordEnd();
                }
            }
        });
    }

    public void hide() {
        windowManager.removeView(this);
    }

    /**
     * Adds a full-width window, 100 dp tall, at the bottom centre of the screen. TYPE_PHONE is
     * used below Android O and TYPE_APPLICATION_OVERLAY from O on; either type needs the
     * draw-over-other-apps permission. Not touch modal lets touches outside the bar reach the
     * windows behind it, and not focusable leaves key input and the keyboard with the app
     * underneath. Calling show again while the view is already added makes addView throw.
     */
    public void show() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int height = DisplayUtils.dp2px(getContext(), 100.0F);
        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams
                (WindowManager.LayoutParams.MATCH_PARENT, height, type,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.RGBA_8888);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        windowManager.addView(this, params);
    }


    public void setOnRecordRecognizeListener(RecordActionListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * true shows the end icon and false shows the start icon.
     */
    public void setRecognizeDrawable(boolean isRecording) {
        if (isRecording) {
            recognizeButton.setImageResource(R.drawable.icon_recognize_end);
        } else {
            recognizeButton.setImageResource(R.drawable.icon_recognize_start);
        }
    }

    public interface RecordActionListener {
        void onRecordMark();

        void onRecordEnd();

        void onRecognize();
    }
}
