package com.elnoren.mobile.live.voicelive;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.live.player2.VoiceFloatWindow;

/**
 * The page of a running voice live, opened from its float ball or from the page's control call with the live's
 * "voiceParams". It names the live (the PPT it is given on, else the voice live) and lets the teacher end it: the
 * server is told the live is over and the ball that pushes the voice goes away. Back leaves the live running in the
 * ball.
 */
public class VoiceActivity extends BaseActivity {
    public VoiceParams voiceParams;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_live);
        voiceParams = (VoiceParams) getIntent().getSerializableExtra("voiceParams");
        titleView = findViewById(R.id.tvTitle);
        String pptName = voiceParams == null || voiceParams.getFunConfigs() == null ? null
                : voiceParams.getFunConfigs().getPptName();
        titleView.setText(TextUtils.isEmpty(pptName) ? getString(R.string.vl_is_voice_living) : pptName);
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        findViewById(R.id.btnEnd).setOnClickListener(v -> endLive());
    }

    private void endLive() {
        VoiceFloatWindow floatWindow = VoiceFloatWindow.getInstance(this);
        if (voiceParams != null) {
            floatWindow.fetchStream(voiceParams);
        }
        floatWindow.dismiss();
        finish();
    }
}
