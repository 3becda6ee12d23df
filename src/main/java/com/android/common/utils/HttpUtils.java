package com.android.common.utils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP for the loaders: GET, form POST and multipart POST, returning the body as a string.
 * A reply other than 2xx is an IOException.
 */
public class HttpUtils {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static String fetchString(String url) throws IOException {
        return httpGet(url, null);
    }

    public static String get(String url) throws IOException {
        return httpGet(url, null);
    }

    public static String httpGet(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return execute(builder.build());
    }

    public static String postForm(String url, Map<String, String> fields) throws IOException {
        return post(url, fields, null);
    }

    /**
     * POSTs the fields as a form, or as multipart when there are files. A file's part is named by
     * its key up to a "#", so keys "files#0" and "files#1" send two parts named "files".
     */
    public static String post(String url, Map<String, String> fields, Map<String, File> files) throws IOException {
        RequestBody body;
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (fields != null) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    if (e.getValue() != null) {
                        mb.addFormDataPart(e.getKey(), e.getValue());
                    }
                }
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                File f = e.getValue();
                if (f != null && f.exists()) {
                    mb.addFormDataPart(e.getKey().split("#")[0], f.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), f));
                }
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            if (fields != null) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    if (e.getValue() != null) {
                        fb.add(e.getKey(), e.getValue());
                    }
                }
            }
            body = fb.build();
        }
        return execute(new Request.Builder().url(url).post(body).build());
    }

    private static String execute(Request request) throws IOException {
        try (Response response = getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        }
    }

    /**
     * The check value (enc) sent with log requests: the MD5 of the current time in milliseconds.
     */
    public static String getEncode() {
        String time = String.valueOf(System.currentTimeMillis());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(time.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return time;
        }
    }
}
