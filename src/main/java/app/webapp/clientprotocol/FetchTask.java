/*
 * Sends a form POST on a worker thread for OpenUrlProtocol and posts the outcome back on the UI
 * thread via FetchResultPoster. The code and errorMessage fields start as success (1) with a
 * default message and are overwritten only on failure. The poster reads them after runOnUiThread
 * hands it over.
 */
package app.webapp.clientprotocol;

import com.elnoren.mobile.webapp.WebViewerParams;

import app.net.util.HttpHelper;
import app.util2.CommonUtils2;
import app.network.http.header.HeaderMap;
import exception.message.ExceptionMessages;
import json.gson.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class FetchTask implements Runnable {
    public final OpenUrlProtocol protocol;
    public final WebViewerParams params;
    public final Map postFields;
    public int code;
    public String errorMessage;


    public FetchTask(OpenUrlProtocol protocol, WebViewerParams params, Map postFields) {
        this.protocol = protocol;
        this.params = params;
        this.postFields = postFields;
        code = 1;
        errorMessage = "未知网络异常";
    }

    @Override
    public void run() {
        String data = "";
        try {
            // Custom headers arrive as a JSON object string, and only a non-empty parsed map
            // switches to the interceptor post. A null field map is sent as an empty one.
            if (CommonUtils2.isNotEmpty(params.getReqHeader())) { //有拓展header字段(headerMap)
                Map headerMap = GsonProvider.fromJson(params.getReqHeader(), HashMap.class);
                if (headerMap != null && !headerMap.isEmpty()) {
                    data = HttpHelper.postFormWithInterceptor(params.getUrl(), postFields == null ? new HashMap() : postFields,new HeaderMap(headerMap));
                } else {
                    data = HttpHelper.postForm(params.getUrl(), postFields == null ? new HashMap() : postFields);
                }
            } else {
                data = HttpHelper.postForm(params.getUrl(), postFields == null ? new HashMap() : postFields);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure sets code 0, takes the message from the exception and sends an empty body.
            code = 0;
            errorMessage = ExceptionMessages.getErrorMessage(e);
            data = "";
        }

        // Nothing is posted once the activity or fragment is gone or finishing, so the page then
        // gets no reply.
        if (protocol.getActivity() != null && !protocol.getActivity().isFinishing() && protocol.getFragment() != null && !protocol.getFragment().isFinishing()) {
            this.protocol.getActivity().runOnUiThread(new FetchResultPoster(this,data));
        }
    }
}
