/*
 * Hosts a bottom panel that inflates three children, an operation bar, a speech bar and a feedback
 * container, and shows exactly one of them at a time through the show methods. Clicks from the two
 * bars are caught by listeners bound during construction and forwarded to a single
 * RobotChatCallbacks set by the owner, with each click mapped to its own callback. The two inner
 * controllers give callers narrow access: one passes ranges and volumes to the speech bar's wave
 * meters, and the other adds or clears views in the feedback container.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.robot.ui.RobotChatCallbacks;
import app.robot.ui.RobotOperationListener;

public class RobotBottomLayout extends RelativeLayout {
    public RobotOperationBar operationBar;
    public RobotSpeechBar speechBar;
    public LinearLayout feedbackBar;

    /**
     * Both controllers are inner classes that read the bar fields, and the constructor fills those
     * fields before any caller can reach a controller.
     */
    public final SpeechController speechController = new SpeechController();
    public final ContentController contentController = new ContentController();

    /**
     * May stay null; every forwarded click checks it first and is dropped when it is null.
     */
    public RobotChatCallbacks listener;

    public RobotBottomLayout(Context context) {
        this(context, null);
    }

    public RobotBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_robot_bottom_layout, this);

        operationBar = (RobotOperationBar) findViewById(R.id.operation_bar);
        speechBar = (RobotSpeechBar) findViewById(R.id.speech_bar);
        feedbackBar = (LinearLayout) findViewById(R.id.feedback_bar);

        bindListeners();
    }

    private void bindListeners() {
        // Both bars report a speech tap through onSpeechClick, so the two anonymous listeners
        // translate it differently: from the operation bar it becomes onSpeechModeClick, and from
        // the speech bar it becomes onSpeechBarClick.
        operationBar.setOnRobotListener(new RobotOperationListener() {
            @Override
            public void onSpeechClick() {
                super.onSpeechClick();
                if (listener != null) {
                    listener.onSpeechModeClick();
                }
            }

            @Override
            public void onKeyboardClick() {
                super.onKeyboardClick();
                if (listener != null) {
                    listener.onKeyboardClick();
                }
            }

            @Override
            public void onCameraClick() {
                super.onCameraClick();
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });
        speechBar.setOnRobotListener(new RobotOperationListener() {
            @Override
            public void onSpeechClick() {
                super.onSpeechClick();
                if (listener != null) {
                    listener.onSpeechBarClick();
                }
            }
        });
    }

    private void setPanelVisibilities(int op, int speech, int feedback) {
        operationBar.setVisibility(op);
        speechBar.setVisibility(speech);
        feedbackBar.setVisibility(feedback);
        // Each show call also makes this layout visible, so any show call undoes an earlier hide.
        setVisibility(VISIBLE);
    }

    public void showOperationBar() {
        setPanelVisibilities(VISIBLE, GONE, GONE);
    }

    public void showSpeechBar() {
        setPanelVisibilities(GONE, VISIBLE, GONE);
    }

    public void showFeedbackBar() {
        setPanelVisibilities(GONE, GONE, VISIBLE);
    }

    /**
     * Hides the whole panel but leaves each bar's own visibility as it was; the next show call
     * sets all three again.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public SpeechController getSpeechController() {
        return speechController;
    }

    public ContentController getContentController() {
        return contentController;
    }

    public void setOnRobotListener(RobotChatCallbacks listener) {
        this.listener = listener;
    }

    public final class SpeechController {
        public void setLeftRange(int min, int max) {
            speechBar.setLeftRange(min, max);
        }

        public void setRightRange(int min, int max) {
            speechBar.setRightRange(min, max);
        }

        /**
         * Volumes only take effect after the wave views have drawn once, because
         * RobotSpeechWaveView.setValue ignores values until its history array exists.
         */
        public void setLeftVolume2(int value) {
            speechBar.setLeftVolume(value);
        }

        public void setRightVolume2(int value) {
            speechBar.setRightVolume(value);
        }
    }

    public final class ContentController {
        public void addContent(View view) {
            feedbackBar.addView(view);
        }

        public void clearContent() {
            feedbackBar.removeAllViews();
        }
    }
}
