/*
 * Speech-input bar with a speech button and two RobotSpeechWaveView level meters, one left and one
 * right. Taps on the button go to the listener's onSpeechClick, and the range and volume setters
 * pass their numbers straight to the matching wave view.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.ui.widget.RobotSpeechWaveView;

import app.robot.ui.RobotChatCallbacks;

public class RobotSpeechBar extends RelativeLayout {

    public RobotSpeechWaveView leftWave;
    public RobotSpeechWaveView rightWave;
    public RobotChatCallbacks listener;

    public RobotSpeechBar(Context context) {
        this(context, null);
    }

    public RobotSpeechBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotSpeechBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_robot_speech, this);
        // The listener is checked when the tap happens rather than when the click listener is
        // bound, so a listener set after construction still receives clicks.
        findViewById(R.id.speech).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpeechClick();
                }
            }
        });

        // Looked up after inflation; the setters below depend on the layout containing these ids.
        leftWave = (RobotSpeechWaveView) findViewById(R.id.left_view);
        rightWave = (RobotSpeechWaveView) findViewById(R.id.right_view);
    }

    public void setLeftRange(int min, int max) {
        leftWave.setRange(min, max);
    }

    public void setRightRange(int min, int max) {
        rightWave.setRange(min, max);
    }

    /**
     * Pushes one sample into the left meter, which clamps it to its range and shifts its history
     * by one bar.
     */
    public void setLeftVolume(int volume) {
        leftWave.setValue(volume);
    }

    public void setRightVolume(int volume) {
        rightWave.setValue(volume);
    }

    public void setOnRobotListener(RobotChatCallbacks listener) {
        this.listener = listener;
    }

}
