package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;

/**
 * A screen that only shows "loading" while its work runs: startLoading runs doInBackground on a
 * worker thread, and the code it returns (with the intent it filled) becomes the activity's
 * result before it finishes. Fields marked @Inject are injected (RoboGuice) before onCreate ends.
 */
public class LoadingActivity extends BaseActivity2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }

    /** The work of the screen, off the main thread: fills the result intent, returns the result code. */
    public int doInBackground(Intent result) {
        return RESULT_CANCELED;
    }

    /** Starts the work once; the screen finishes with its result. */
    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                int code;
                try {
                    code = doInBackground(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    code = RESULT_CANCELED;
                }
                final int resultCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (!isFinishing()) {
                            setResult(resultCode, data);
                            finish();
                        }
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }

    /** The same as startLoading. */
    public void onExecute() {
        startLoading();
    }

    public boolean isLoading() {
        return loading;
    }
}
