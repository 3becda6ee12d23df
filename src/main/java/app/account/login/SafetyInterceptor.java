/*
 * Adds a query parameter to every request and, for each successful response with a body, reads a
 * copy of the body to see whether it reports a locked IP. If it does, the call fails with an
 * IOMessageException instead of returning the response.
 */
package app.account.login;

import com.elnoren.library.exception.IOMessageException;
import com.elnoren.study.account.SafetyFilterResponse;

import java.io.IOException;

import app.util2.CommonUtils2;
import json.gson.GsonProvider;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * 安全拦截器
 */
public class SafetyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        url = url.newBuilder().addQueryParameter("cx_xxt_passport", "json").build();
        request = request.newBuilder().url(url).build();
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                // Buffers the whole body so the clone below holds all of it.
                source.request(Long.MAX_VALUE);
                // 读取缓冲区的副本，不消耗响应体
                BufferedSource buffer = source.buffer().clone();
                checkSafety(buffer);
            }
        }
        return response;
    }

    private void checkSafety(BufferedSource buffer) throws IOMessageException {
        String response = buffer.buffer().readUtf8();
        if (CommonUtils2.isNotBlank(response)) {
            SafetyFilterResponse safetyFilterResponse = null;
            try {
                // A body that is not JSON of this shape leaves the result null, and the response
                // passes through unchanged.
                safetyFilterResponse = GsonProvider.fromJson(response, SafetyFilterResponse.class);
            } catch (Throwable ignored) {
            }
            if (safetyFilterResponse != null) {
                // Only a non-blank locked IP field triggers the failure; its message is "[0401]"
                // plus a fixed text.
                if (CommonUtils2.isNotBlank(safetyFilterResponse.getLocked_ip())) {
                    String prefix = ErrorCodes.ERROR_CODE_0401;
                    String postfix = "登录状态异常 请联系客服";
                    String message = prefix + postfix;
                    IOMessageException exception = new IOMessageException(message);
                    throw exception;
                }
            }
        }
    }

}
