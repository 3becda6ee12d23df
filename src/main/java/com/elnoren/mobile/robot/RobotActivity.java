/*
 * Hosts a chat dialog over an answer area and a bottom bar, and turns questions into answers shown
 * on screen. Typed text (onSend) and finished speech recognition (onResult with isLast) both go
 * through ask, which posts the question as a form on a background thread, parses the JSON reply
 * with Gson into RobotEntity, and hands it back to the UI thread for showAnswer. The question
 * field is shared between these steps: showAnswer drops any reply whose text no longer matches it,
 * so only the newest request updates the screen. Dismissing the dialog finishes the activity.
 */
package com.elnoren.mobile.robot;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.bean.RobotEntity;
import com.elnoren.mobile.robot.ui.RobotBottomLayout;
import com.elnoren.mobile.robot.ui.RobotErrorView;
import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

import app.misavio.ServerUrls;
import app.net.util.HttpHelper;
import app.robot.speech.RecognizerHelper;
import app.robot.speech.RobotTextExtractor;
import app.robot.ui.RobotChatCallbacks;
import app.robot.ui.RobotChatDialog;
import app.robot.ui.RobotViewRenderer;

/**
 * The smart assistant (robot) screen opened from the floating assistant: the robot chat over its answer area. A
 * question typed (or spoken) in the chat is shown, sent to the robot service, and its answer shown in the answer area;
 * cancelling the chat leaves the operation bar (keyboard, speech, camera) at the bottom. The screen closes when the
 * chat is dismissed.
 */
public class RobotActivity extends Activity implements RobotChatCallbacks {

    private RobotChatDialog dialog;
    private RobotViewRenderer renderer;
    private RobotBottomLayout bottomLayout;
    private RobotErrorView errorView;
    /**
     * Latest question asked; showAnswer compares replies against it and onErrorClick resends it.
     */
    private String question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot);
        renderer = new RobotViewRenderer(this, (RelativeLayout) findViewById(R.id.robot_content));
        bottomLayout = (RobotBottomLayout) findViewById(R.id.robot_bottom);
        bottomLayout.setOnRobotListener(this);
        errorView = (RobotErrorView) findViewById(R.id.robot_error);
        errorView.setOnRobotListener(this);
        findViewById(R.id.robot_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        // The cover stays until the first showText call in ask replaces it.
        renderer.showCover();
        dialog = new RobotChatDialog(this);
        dialog.setListener(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Ties the screen's life to the dialog: onClose and onDismissRequest dismiss it
                // and so close the activity, while onCancel only hides it and keeps the screen
                // open.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Ends any speech session started by onSpeechModeClick before the views go away.
        RecognizerHelper.cancelListening();
        if (dialog != null && dialog.isShowing()) {
            // The listener is removed first so this dismissal does not call finish on an activity
            // that is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /** Shows the question, asks the robot service and shows its answer (or the error view to ask again). */
    private void ask(final String text) {
        // Set before the request starts so an older reply fails the match in showAnswer; for
        // example, asking "a" then "b" makes a late reply to "a" compare "a" with "b" and be
        // dropped.
        question = text;
        errorView.setVisibility(View.GONE);
        renderer.showText(text);
        new Thread(new Runnable() {
            @Override
            public void run() {
                RobotEntity answer = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("question", text);
                    // Any exception, from the network or from parsing, leaves answer null, which
                    // showAnswer treats as an error.
                    answer = new Gson().fromJson(HttpHelper.postForm(ServerUrls.robotUrl + "v1/ask", params), RobotEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final RobotEntity result = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAnswer(text, result);
                    }
                });
            }
        }).start();
    }

    private void showAnswer(String asked, RobotEntity answer) {
        // The reply may arrive after the screen has closed or after a newer question was asked; in
        // either case nothing is shown.
        if (isFinishing() || !TextUtils.equals(asked, question)) {
            return;
        }
        // There are three outcomes: no reply or no result shows the error view for a retry, a
        // result with no extractable text shows the no-answer string, and anything else is
        // rendered.
        if (answer == null || answer.getResult() == null) {
            errorView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(RobotTextExtractor.extractText(answer))) {
            renderer.showTextResId(R.string.robot_no_answer);
        } else {
            renderer.showResult(answer);
        }
    }

    @Override
    public void onSend() {
        // The text is trimmed, so whitespace-only input is ignored and left in the field.
        String text = dialog.getInputText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            dialog.clearInput();
            ask(text);
        }
    }

    @Override
    public void onCancel() {
        // Uses hide rather than dismiss so the dismiss listener does not finish the activity.
        dialog.hide();
        bottomLayout.showOperationBar();
    }

    @Override
    public void onKeyboardClick() {
        RecognizerHelper.cancelListening();
        bottomLayout.hide();
        dialog.show();
    }

    @Override
    public void onSpeechClick() {
        dialog.hide();
        onSpeechModeClick();
    }

    @Override
    public void onSpeechModeClick() {
        bottomLayout.showSpeechBar();
        RecognizerHelper.startListening(this, new RecognizerListener() {
            // Built anew for each listening session, so text heard in an earlier session is never
            // resent.
            private final StringBuilder heard = new StringBuilder();

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                // The same volume drives both sides of the speech animation.
                bottomLayout.getSpeechController().setLeftVolume2(volume);
                bottomLayout.getSpeechController().setRightVolume2(volume);
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                // Partial results are collected, and only the full text is asked once the last one
                // arrives.
                heard.append(result.getResultString());
                if (isLast) {
                    bottomLayout.showOperationBar();
                    if (!TextUtils.isEmpty(heard.toString().trim())) {
                        ask(heard.toString().trim());
                    }
                }
            }

            @Override
            public void onError(SpeechError error) {
                // A recognition error only restores the bar and sends no question.
                bottomLayout.showOperationBar();
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    @Override
    public void onSpeechBarClick() {
        RecognizerHelper.stopListening();
        bottomLayout.showOperationBar();
    }

    @Override
    public void onErrorClick() {
        // A retry happens only if a question was asked before.
        if (!TextUtils.isEmpty(question)) {
            ask(question);
        }
    }

    @Override
    public void onCameraClick() {
    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }

    @Override
    public void onDismissRequest() {
        dialog.dismiss();
    }

    @Override
    public void onActionClick() {
    }

    @Override
    public void onInputFocus() {
    }

    @Override
    public void onInputClear() {
    }
}
