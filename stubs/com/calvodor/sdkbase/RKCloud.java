/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.sdkbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.calvodor.sdkbase.interfaces.InitCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's entry: the API host, the signed-in meeting account and its requests. init signs the account in
 * locally (an account and a password are needed); requests go to https://host:port + path as form posts.
 */
public class RKCloud {

    public interface MessageCallBack {
        void onMessageReceive(ArrayList<String> data);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final SparseArray<MessageCallBack> CALLBACKS = new SparseArray<>();
    private static String rootHost;
    private static int rootPort = 443;
    private static boolean debugMode;
    private static Context context;
    private static String userName;
    private static String pwd;
    private static boolean initSuccess;

    public static void setRootHost(String host, int port) {
        rootHost = host;
        rootPort = port;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx, final String account, final String password, final InitCallBack callBack) {
        context = ctx.getApplicationContext();
        final boolean ok = account != null && !account.isEmpty() && password != null && !password.isEmpty();
        if (ok) {
            userName = account;
            pwd = password;
        }
        initSuccess = ok;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (ok) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail(1);
                }
            }
        });
    }

    public static void unInit() {
        initSuccess = false;
        userName = null;
        pwd = null;
        CALLBACKS.clear();
    }

    public static boolean isSDKInitSuccess() {
        return initSuccess;
    }

    public static Context getContext() {
        return context;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getPwd() {
        return pwd;
    }

    public static String getAPIHost() {
        return rootHost == null ? null : "https://" + rootHost + (rootPort == 443 ? "" : ":" + rootPort);
    }

    public static void setMessageCallBack(int type, MessageCallBack callBack) {
        CALLBACKS.put(type, callBack);
    }

    /** Messages pushed to the SDK of that type (for the in-process meeting server). */
    public static void dispatchMessages(int type, ArrayList<String> data) {
        MessageCallBack cb = CALLBACKS.get(type);
        if (cb != null) {
            cb.onMessageReceive(data);
        }
    }

    public static void multiVoiceRequest(final Request request) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = execute(request);
                if (!request.isCancelled() && request.mHttpCallback != null) {
                    request.mHttpCallback.onThreadResponse(result);
                }
            }
        });
    }

    static Result execute(Request request) {
        if (request.host == null) {
            return new Result(1, null);
        }
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(request.host + request.path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            String json = body.toString("UTF-8");
            if (status != 200) {
                return new Result(status, json);
            }
            int code = 0;
            try {
                code = new JSONObject(json).optInt("code", 0);
            } catch (Exception e) {
                code = 1;
            }
            return new Result(code, json);
        } catch (Exception e) {
            return new Result(1, null);
        }
    }
}
