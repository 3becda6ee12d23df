/*
 * GET counterpart of FetchTask. It fetches the URL on a worker thread, with custom headers when
 * present, and posts the body, status code and message to the UI thread through PlainResultPoster.
 * code stays 1 unless the fetch throws.
 */
package app.webapp.clientprotocol;

import com.elnoren.mobile.webapp.WebViewerParams;

import app.util2.ImageLoader2;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;
import app.network.http.header.HeaderMap;
import json.gson.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class PlainFetchTask implements Runnable {
    public final OpenUrlProtocol protocol;
    public final WebViewerParams params;
    public int code;
    public String errorMessage;


    public PlainFetchTask(OpenUrlProtocol protocol, WebViewerParams params) {
        this.protocol = protocol;
        this.params = params;
        code = 1;
        errorMessage = "未知网络异常";
    }

    @Override
    public void run() {
        String data = "";
        try {
            // The header JSON switches to the interceptor fetch only when it parses to a non-empty
            // map; otherwise the plain fetch is used.
            if (CommonUtils2.isNotEmpty(params.getReqHeader())) { //有拓展header字段(headerMap)
                Map headerMap = GsonProvider.fromJson(params.getReqHeader(), HashMap.class);
                if (headerMap != null && !headerMap.isEmpty()) {
                    data = HttpHelper.fetchStringWithInterceptor(params.getUrl(),new HeaderMap(headerMap));
                } else {
                    data = HttpHelper.fetchString(params.getUrl());
                }
            } else {
                    data = HttpHelper.fetchString(params.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 0;
            // Here the message comes from ImageLoader2 using the activity, not from
            // ExceptionMessages as in the POST task.
            errorMessage = ImageLoader2.getErrorMessage(protocol.getActivity(),e);
            data = "";
        }

        // Skipped if the activity or fragment is gone or finishing, in which case the page gets no
        // reply.
        if (protocol.getActivity() != null && !protocol.getActivity().isFinishing() && protocol.getFragment() != null && !protocol.getFragment().isFinishing()) {
            this.protocol.getActivity().runOnUiThread(new PlainResultPoster(this,data));
        }
    }
}
