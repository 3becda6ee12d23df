/*
 * Reports a message's read status to the server on a background thread. Only when the JSON reply
 * has result 1 is the listener called, on the handler's thread, with the status that was sent.
 * Empty responses return silently, and exceptions are only logged. The listener is read when the
 * request finishes, so it can be set after the request starts.
 */
package topic.body;

import android.os.Handler;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

public class ResultNotifier {

    public ResultListener listener;
    /**
     * Bound to the looper of the thread that constructs this object, so that thread must have a
     * looper.
     */
    public Handler handler = new Handler();

    public void fetchAndNotify(String messageId, final int readStatus) {
        final String url = ApiUrls2.updateMessageReadStatusUrl(messageId, AccountManager.getInstance().getCurrentAccount().getPuid(), readStatus);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpHelper.fetchString(url);
                    if (StringUtils3.isEmpty(result)) {
                        return;
                    }
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("result") != 1) {
                        return;
                    }
                    if (listener != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(readStatus);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(int result);
    }
}
