/*
 * Presents keyboard, speech and camera buttons and routes each tap by the clicked view's id to the
 * matching method of one RobotChatCallbacks listener; taps are ignored while no listener is set.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.robot.ui.RobotChatCallbacks;

public class RobotOperationBar extends RelativeLayout implements View.OnClickListener {
    public RobotChatCallbacks listener;

    public RobotOperationBar(Context context) {
        this(context, null);
    }

    public RobotOperationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotOperationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_robot_operation_bar, this);
        ImageView keyboard = (ImageView) findViewById(R.id.keyboard);
        ImageView speech = (ImageView) findViewById(R.id.speech);
        ImageView camera = (ImageView) findViewById(R.id.camera);

        // The bar itself is the shared click handler for all three buttons, so a new button needs
        // both a listener here and a branch in onClick.
        keyboard.setOnClickListener(this);
        speech.setOnClickListener(this);
        camera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Ids that match none of the branches below are ignored without any callback.
        int id = v.getId();
        if (id == R.id.keyboard) {
            listener.onKeyboardClick();
        } else if (id == R.id.speech) {
            listener.onSpeechClick();
        } else if (id == R.id.camera) {
            listener.onCameraClick();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setOnRobotListener(RobotChatCallbacks listener) {
        this.listener = listener;
    }
}
