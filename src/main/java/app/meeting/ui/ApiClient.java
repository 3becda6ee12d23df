package app.meeting.ui;

import android.os.Handler;
import android.os.Looper;

import app.net.http2.HttpHelper;

/**
 * The meeting server's GET requests: runs the request off the main thread and answers on it,
 * with the reply text, or with an error (null message) when there was no reply.
 */
public class ApiClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(final String url, final StringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = HttpHelper.get(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (response == null) {
                            callback.onError(null);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        }).start();
    }

    public static void request(String url, StringCallback callback) {
        get(url, callback);
    }
}
