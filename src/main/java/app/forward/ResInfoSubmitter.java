/*
 * Posts multipart data to the recommend URL on a new background thread and hands the Result to the
 * callback on the Handler's thread. Both send methods handle the reply the same way. An empty
 * reply is turned into an error through DataParser. Otherwise the JSON "result" value becomes the
 * status, and "errorMsg" becomes the message when that status is 0. The callback is read only when
 * the result is posted, so it may be set after a send has started.
 */
package app.forward;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.R;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.api.ApiUrls2;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ResInfoSubmitter {

    /**
     * Bound to the Looper of the thread that creates this object, so it must be built on a thread
     * that has one; results are posted back to that thread.
     */
    public Handler handler = new Handler();
    public ResultCallback2 callback;

    public void sendEntity(final Context context, final MultipartEntity entity) {
        // A null entity returns at once and no callback is made.
        if (entity == null) return;
        new Thread() {
            public void run() {
                final Result result = new Result();
                try {
                    String requestUrl = ApiUrls2.getAddRecommendUrl();
                    String responseStr = HttpHelper.postMultipartText(requestUrl, entity);
                    if (StringUtils3.isEmpty(responseStr)) {
                        DataParser.processError(context, result, null, context.getString(R.string.exception_data_get_error));
                    } else {
                        result.setRawData(responseStr);
                        JSONObject json = new JSONObject(responseStr);
                        // optInt gives 0 when the key is missing or not a number, so such replies
                        // are handled as failures, and optString then yields an empty message.
                        int statusResult = json.optInt("result");
                        result.setStatus(statusResult);
                        if (statusResult == 0) {
                            result.setMessage(json.optString("errorMsg"));
                        }
                    }
                } catch (Exception e) {
                    // Network or JSON errors only set status 0 and add no message; the callback
                    // still runs.
                    result.setStatus(0);
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Wraps the given text as a single UTF-8 part named resinfo, then handles the reply exactly as
     * sendEntity does.
     */
    public void sendResInfo(final Context context, final String resinfo) {
        new Thread() {
            public void run() {
                final Result result = new Result();
                try {
                    String requestUrl = ApiUrls2.getAddRecommendUrl();
                    MultipartEntity entity = new MultipartEntity();
                    StringBody body = new StringBody(resinfo, Charset.forName("UTF-8"));
                    entity.addPart("resinfo", body);
                    String responseStr = HttpHelper.postMultipartText(requestUrl, entity);
                    if (StringUtils3.isEmpty(responseStr)) {
                        DataParser.processError(context, result, null, context.getString(R.string.exception_data_get_error));
                    } else {
                        result.setRawData(responseStr);
                        JSONObject json = new JSONObject(responseStr);
                        int statusResult = json.optInt("result");
                        result.setStatus(statusResult);
                        if (statusResult == 0) {
                            result.setMessage(json.optString("errorMsg"));
                        }
                    }
                } catch (Exception e) {
                    result.setStatus(0);
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }.start();
    }

    public ResultCallback2 getCallback() {
        return callback;
    }

    public void setCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    public interface ResultCallback2 {
        void onResult(Result result);
    }
}
