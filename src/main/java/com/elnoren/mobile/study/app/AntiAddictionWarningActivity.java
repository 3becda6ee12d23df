/*
 * Full-screen warning that tells the user how long they have studied and offers to stop or
 * continue. It closes itself at once if the limit is disabled or is not positive.
 */
package com.elnoren.mobile.study.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.net.http2.DisplayUtils;
import app.settings.mode.antiaddiction.AntiAddictionConfig;

import java.util.concurrent.TimeUnit;

public class AntiAddictionWarningActivity extends BaseActivity {

    private TextView tipsView;
    private TextView stopButton;
    private TextView continueButton;

    @Override
    public int getBaseStatusBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Minutes are truncated, so 2,459,000 ms gives 40. The number gets its own 18sp bold spans, so
     * only it stands out in the sentence.
     */
    private void showElapsedTime(long elapsedMillis) {
        String format = " " + TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) + " ";

        SpannableString time = new SpannableString(format);
        time.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(this, 18.0f)), 0, format.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        time.setSpan(new StyleSpan(Typeface.BOLD), 0, format.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder string = new SpannableStringBuilder();
        string.append("你已连续学习")
                .append(time)
                .append("分钟，请注意用眼健康，适当休息，合理安排学习时间");
        tipsView.setText(string);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above, the layout extends under the transparent status bar that
        // getBaseStatusBarColor returns.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        StatusBarHelper.getInstance(this).setLightMode(false);
        setContentView(R.layout.activity_anti_addiction_warning);

        tipsView = findViewById(R.id.tv_tips);
        stopButton = findViewById(R.id.tv_stop);
        stopButton.setOnClickListener(clickListener);
        continueButton = findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(clickListener);

        //防沉迷开关已关闭
        if (!AntiAddictionConfig.getInstance().isEnabled(this)) {
            finish();
            return;
        }

        long targetTimes = AntiAddictionConfig.getInstance().getLimitMillis(this);
        //没有防沉迷时间限制
        if (targetTimes <= 0) {
            finish();
            return;
        }

        // The message shows the configured limit, not a measured elapsed time. The receiver only
        // starts this screen when the two are within a minute of each other.
        showElapsedTime(targetTimes);
    }

    /**
     * Left empty, so back never dismisses the warning and only the two buttons close it.
     */
    @Override
    public void onBackPressed() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_stop) {
                // Stop sends the whole task to the background before finishing. Continue only
                // closes this screen and returns to whatever was underneath.
                moveTaskToBack(true);
                finish();
            } else if (id == R.id.tv_continue) {
                finish();
            }
        }
    };
}
