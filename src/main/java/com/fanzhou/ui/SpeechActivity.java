/*
 * Shows a centred text view and starts recognition through the SpeechRecognizerHelper instance as
 * soon as it is created. Results are appended and shown as they arrive. The last result finishes
 * with all gathered text, an error finishes cancelled, and onDestroy stops listening.
 */
package com.fanzhou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import app.speech.SpeechRecognizerHelper;

/**
 * Listens to the user and returns the recognised text as the "result" extra (RESULT_OK); an error or
 * back press returns RESULT_CANCELED.
 */
public class SpeechActivity extends Activity {

    /**
     * Collects each non-null result string in arrival order and is never cleared, so the final
     * extra joins all parts.
     */
    private final StringBuilder text = new StringBuilder();
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("...");
        setContentView(textView);
        SpeechRecognizerHelper.getInstance().startListening(this, new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                // A last callback may carry no text; it still finishes below with what was
                // gathered.
                if (result != null && result.getResultString() != null) {
                    text.append(result.getResultString());
                    textView.setText(text);
                }
                if (isLast) {
                    setResult(RESULT_OK, new Intent().putExtra("result", text.toString()));
                    finish();
                }
            }

            @Override
            public void onError(SpeechError error) {
                // Any text gathered before the error is dropped.
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit, including both finishes above, so the recognizer stops listening
        // once the screen is gone.
        SpeechRecognizerHelper.getInstance().stopListening();
        super.onDestroy();
    }
}
