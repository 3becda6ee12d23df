/*
 * Shows the live protocol page in a web fragment inside this activity. Agreeing stores an
 * agreement flag keyed by the current account's uid in the "liveProtocol" preferences, sets
 * RESULT_OK and closes; the relabelled back button closes the screen without setting a result.
 */
package com.elnoren.mobile.live;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls2;
import app.lifecycle.BaseActivity;

/**
 * 直播协议界面
 */

public class LiveProtocolActivity extends BaseActivity implements View.OnClickListener {

    /**
     * RESULT_AGREED is the value written to preferences; the activity result on agreement is
     * RESULT_OK, not either of these constants.
     */
    public static final int    RESULT_AGREED           = 1;
    public static final int    RESULT_NOT_AGREED       = 0;
    /**
     * Evaluated once when the activity instance is constructed, before onCreate runs.
     */
    public final        String protocolUrl             = ApiUrls2.liveTelecastUrl();

    private void loadProtocolPage() {
        // A missing "title" extra gives null, which is passed to the fragment as the title.
        String title = getIntent().getStringExtra("title");
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(protocolUrl);
        webViewerParams.setTitle(title);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setScalability(false);
        WebAppViewerFragment fragment = WebAppViewerFragment.newInstance(webViewerParams);
        // commitAllowingStateLoss lets the fragment transaction go through even if it runs after
        // the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.btnLeft);
        TextView titleTv = (TextView) findViewById(R.id.tvTitle);
        Button agreeBtn = findViewById(R.id.btnAgree);
        // Removing all compound drawables leaves the back button as a text-only button showing the
        // "no" label.
        backBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        backBtn.setText(R.string.btn_no);
        backBtn.setTextColor(Color.parseColor("#0099ff"));
        titleTv.setText(R.string.live_protocol_title);
        loadProtocolPage();

        backBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
    }

    private void saveAgreementStatus() {
        // The key includes the uid, so each account agrees separately; commit writes
        // synchronously, so the flag is stored before finish is called.
        getSharedPreferences("liveProtocol", MODE_PRIVATE)
                .edit()
                .putInt("status_" + AccountManager.getInstance().getAccount().getUid(), RESULT_AGREED)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_protocol);
        WindowStyle.with(this).apply(false);
        initViews();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLeft) {
            // No setResult call here, so a caller waiting for a result receives RESULT_CANCELED.
            finish();
        } else if (id == R.id.btnAgree) {
            saveAgreementStatus();
            setResult(RESULT_OK);
            finish();
        }
    }

}
