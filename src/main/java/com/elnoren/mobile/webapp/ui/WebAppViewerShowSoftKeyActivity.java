/*
 * A simpler host for WebAppViewerFragment, with no receiver, orientation or volume handling.
 * onCreate builds WebViewerParams from a parcelable extra or from loose url, title and extras
 * extras, and adds the fragment only when params exist. Back goes to web history first, then a
 * double-press exit when params ask for it, then the default. Only a result for request 20565 with
 * goBack true is passed on to the caller.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.base.BaseActivity2;
import app.lifecycle.AppManager;
import app.widget.ToastUtils2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * H5页面载体Activity
 */
public class WebAppViewerShowSoftKeyActivity extends BaseActivity2 {

    public WebViewerParams params;
    public WebAppViewerFragment fragment;
    public Timer exitTimer = new Timer();
    /**
     * Counted by handleExitPress; a timer resets it 2000 ms after a first press.
     */
    public int backPressCount;

    /**
     * 创建fragment
     */
    public WebAppViewerFragment createFragment() {
        // Only params are passed, with no page id; onCreate calls this only once params are
        // non-null.
        return WebAppViewerFragment.newInstance(params);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20565) {
            if (data != null) {
                // Only the goBack extra is read here; when true, the data is returned unchanged
                // and this screen closes.
                if (Boolean.valueOf(data.getBooleanExtra("goBack", false))) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending reset task and stops the timer thread.
        exitTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.canGoBack()) {
            fragment.onBackPressed();
        } else if (params != null && params.getSystemBtnCanBack() == 1) {
            handleExitPress();
        } else {
            super.onBackPressed();
        }
    }

    private void handleExitPress() {
        // A second press within 2000 ms calls AppManager shutdown; a first press shows the hint
        // and schedules the reset on a new Timer, since a cancelled one cannot schedule again.
        backPressCount = backPressCount + 1;
        if (backPressCount >= 2) {
            AppManager.getInstance().shutdown();
            backPressCount = 0;
        } else {
            // 弹出提示，可以有多种方式
            ToastUtils2.showToast(WebAppViewerShowSoftKeyActivity.this, R.string.hint_app_exit);
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);

        params = getIntent().getParcelableExtra("webViewerParams");
        // Fallback for loose extras; with no url, no fragment is added and back presses go
        // straight to the default handling.
        if (params == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");
                params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(title);
                params.setExtras(extras);
                params.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }

        if (params != null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
