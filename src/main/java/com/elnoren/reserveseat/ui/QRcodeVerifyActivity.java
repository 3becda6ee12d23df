/*
 * Signs in by sending the scanned code from the "codeInfo" entry of the "args" extra to the verify
 * URL through one loader. If that bundle is missing, the activity finishes at once. After the
 * request it shows the result text. It then closes either 3.5 seconds later or when the user taps
 * the screen, setting RESULT_OK on status 1 and RESULT_CANCELED otherwise.
 */
package com.elnoren.reserveseat.ui;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elnoren.reserveseat.R;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.net.http2.StringUtils3;
import app.misavio.settings.ApiUrls;
import app.base.BaseActivity;

/**
 * 扫码签到
 */
public class QRcodeVerifyActivity extends BaseActivity {

    public static final int LOADER_ID_VERIFY = 0x9901;

    private Activity hostActivity;
    private LoaderManager loaderManager;

    private TextView resultView;
    private View parentView;
    /**
     * Created with the activity on the main thread, so the delayed close below runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_verify);

        hostActivity = this;
        loaderManager = getSupportLoaderManager();

        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            finish();
            return;
        }

        String codeInfo = args.getString("codeInfo");
        resultView = (TextView) findViewById(R.id.tvVerifyResult);
        parentView = findViewById(R.id.parentView);
        startVerify(codeInfo);
    }

    private void startVerify(String codeInfo) {
        // An existing loader with this id would be reused and keep its old args. Destroying it
        // first makes the request use this code.
        loaderManager.destroyLoader(LOADER_ID_VERIFY);

        resultView.setText("正在签到");

        String apiUrl = ApiUrls.getVerifyUrl(codeInfo);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);

        loaderManager.initLoader(LOADER_ID_VERIFY, args,
                new VerifyLoaderCallbacks());

    }

    private class VerifyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override 
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(hostActivity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int what, Result result) {
                    DataParser.parseResultStatus(hostActivity, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed once delivered, so a later startVerify builds a new loader.
            loaderManager.destroyLoader(LOADER_ID_VERIFY);
            String message = result.getMessage();
            // Status 1 always shows a fixed success text. On failure the server message is shown,
            // or a fixed failure text when that message is empty.
            final int status = result.getStatus();
            if (status == 1) {
                message = "签到成功";
            } else {
                if (StringUtils3.isEmpty(message)) {
                    message = "签到失败";
                }
            }
            resultView.setText(message);
            // Closes the screen 3500 ms after the result appears. The isFinishing check skips this
            // when a tap has already finished the activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity.isFinishing()) {
                        return;
                    }
                    finishWithResult(status);
                }
            }, 3500L);

            // A tap anywhere on the screen closes it at once with the same result as the timer.
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(status);
                }

            });
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Maps status 1 to RESULT_OK and every other status to RESULT_CANCELED, then finishes.
     */
    private void finishWithResult(int status) {
        if (status == 1) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        hostActivity.finish();
    }
}
