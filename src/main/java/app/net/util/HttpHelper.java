/*
 * Offers blocking HTTP helpers built on the ApiService obtained from ApiClients, with one fixed
 * base URL and the full target URL passed on each call. It covers GET (returning the raw response,
 * bytes or a string), form POST and multipart file upload. Every helper except fetchResponse turns
 * a non-2xx response into a ServerException carrying the response message, and returns null for an
 * empty body. Calls run through Retrofit's synchronous execute(), so they block the calling
 * thread. The short-name methods at the end only delegate.
 */
package app.net.util;

import android.support.annotation.NonNull;

import com.elnoren.library.network.ServerException;

import app.network.ApiClients;
import app.main.course.ApiService;
import app.cookie2.HttpConfig;
import retrofit2.Response;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class HttpHelper {

    /**
     * Fetch response from url (GET request).
     *
     * @param urlString request url.
     * @return {@link Response}
     */
    public static Response<ResponseBody> fetchResponse(@NonNull String urlString) throws Exception {
        // The response is returned without any status check, so the caller must inspect
        // isSuccessful() itself.
        return ApiClients.createRequest("https://api.example/").create(ApiService.class).get(urlString).execute();
    }

    /**
     * Fetch binary data from url (GET request).
     *
     * @param urlString request url.
     * @return response data.
     */
    public static byte[] fetchBytes(@NonNull String urlString) throws Exception {
        Response<ResponseBody> response = ApiClients.createRequest("https://api.example/").create(ApiService.class).get(urlString).execute();
        // isSuccessful() is true only for 2xx codes; anything else becomes a ServerException.
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            // bytes() reads the whole body into memory.
            return responseBody != null ? responseBody.bytes() : null;
        } else {
            throw new ServerException(response.message());
        }
    }

    /**
     * Fetch String from url (GET request).
     *
     * @param urlString request url.
     * @return response string.
     */
    public static String fetchString(@NonNull String urlString) throws Exception {
        // A null interceptor selects the default client configuration.
        return fetchStringWithInterceptor(urlString, null);
    }

    /**
     * Fetch String from url (GET request).
     *
     * @param urlString   request url.
     * @param interceptor net interceptor
     * @return response string.
     */
    public static String fetchStringWithInterceptor(@NonNull String urlString, Interceptor interceptor) throws Exception {
        // 默认配置模式
        Response<ResponseBody> response;
        // Without an interceptor the default ApiClients request is used; with one, the builder
        // adds it before this request is created.
        if (interceptor == null) {
            response = ApiClients.createRequest("https://api.example/").create(ApiService.class).get(urlString).execute();
        } else {
            response = ApiClients.builder().addInterceptors(interceptor).createRequest("https://api.example/").create(ApiService.class).get(urlString).execute();
        }

        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            return responseBody != null ? responseBody.string() : null;
        } else {
            throw new ServerException(response.message());
        }
    }

    /**
     * Post form params to url.
     *
     * @param url        request url.
     * @param postParams post form params.
     * @return response string.
     */
    public static String postForm(@NonNull String url, @NonNull Map<String, ?> postParams) throws Exception {
        return postFormWithInterceptor(url, postParams, null);
    }

    /**
     * Post form params to url.
     *
     * @param url         request url.
     * @param postParams  post form params.
     * @param interceptor net interceptor
     * @return response string.
     */
    public static String postFormWithInterceptor(@NonNull String url, @NonNull Map<String, ?> postParams, Interceptor interceptor) throws Exception {
        // Values are turned into strings with String.valueOf, so an Integer 5 becomes "5"; nulls
        // stay null so that normalizeParams can drop them.
        Map<String, String> params = new LinkedHashMap<>();
        // A null map skips normalizing, and an empty form is posted.
        if (postParams != null) {
            for (Map.Entry<String, ?> entry : postParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
            // Keys are trimmed here, so " id " and "id" merge into one entry holding the later
            // value.
            normalizeParams(params);
        }

        // 默认配置模式
        Response<ResponseBody> response;
        if (interceptor == null) {
            response = ApiClients.createRequest("https://api.example/").create(ApiService.class).postForm(url, params).execute();
        } else {
            response = ApiClients.builder().addInterceptors(interceptor).createRequest("https://api.example/").create(ApiService.class).postForm(url, params).execute();
        }
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            return responseBody != null ? responseBody.string() : null;
        } else {
            throw new ServerException(response.message());
        }
    }

    /**
     * Submit files to the url.
     *
     * @param url          target url.
     * @param formElements normal form parameters.
     * @param files        files to be uploaded.
     * @return response string.
     */
    public static String uploadFiles(@NonNull String url, @NonNull Map<String, String> formElements, @NonNull Map<String, File>
            files) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data.
        builder.setType(MultipartBody.FORM);

        // form elements
        if (formElements != null) {
            Iterator<Map.Entry<String, String>> formEntryIt = formElements.entrySet().iterator();
            while (formEntryIt.hasNext()) {
                Map.Entry<String, String> entry = formEntryIt.next();
                // Entries with a null key or value are skipped rather than sent.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // Only the part name is trimmed; the value is sent as given.
                builder.addFormDataPart(entry.getKey().trim(), entry.getValue());
            }
        }

        // files
        if (files != null) {
            Iterator<Map.Entry<String, File>> fileEntryIt = files.entrySet().iterator();
            while (fileEntryIt.hasNext()) {
                Map.Entry<String, File> fileEntry = fileEntryIt.next();
                if (fileEntry.getKey() == null || fileEntry.getValue() == null) {
                    continue;
                }
                // Each file part uses the file's own name as its filename and always declares
                // application/octet-stream, whatever the file holds.
                builder.addFormDataPart(fileEntry.getKey().trim(), fileEntry.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), fileEntry.getValue()));
            }
        }

        // multipart request body.
        MultipartBody multipartBody = builder.build();
        // The concatenated literal is the same base URL used by the other helpers; only the
        // MULTIPART config differs.
        Response<ResponseBody> response = ApiClients.builder().withConfig(HttpConfig.MULTIPART).createRequest("https://api" +
                ".example/").create(ApiService.class).upload(url, multipartBody).execute();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            return body != null ? body.string() : null;
        } else {
            throw new ServerException(response.message());
        }
    }

    /**
     * Normalize parameters.
     *
     * @param queryParams parameters.
     */
    public static void normalizeParams(Map<String, String> queryParams) {
        // A null or empty map is left as it is.
        if (queryParams == null || queryParams.isEmpty()) {
            return;
        }

        // 剔除名称或值为空的参数，并剔除参数名两端的空字符和空白符.
        Map<String, String> workingParams = new LinkedHashMap<>();
        // Entries with a null key or value are removed, and the rest are copied with trimmed keys,
        // so {" id ": "7", "x": null} becomes {"id": "7"}.
        Iterator<Map.Entry<String, String>> entryIt = queryParams.entrySet().iterator();
        while (entryIt.hasNext()) {
            Map.Entry<String, String> entry = entryIt.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                entryIt.remove();
                continue;
            }
            workingParams.put(entry.getKey().trim(), entry.getValue());
        }
        // The map is rewritten in place so the caller's own reference sees the result, which means
        // the map must be mutable.
        queryParams.clear();
        queryParams.putAll(workingParams);
    }


    // region Short names that callers use

    public static String get(@NonNull String url) throws Exception {
        // get and getString behave the same; both go through fetchString.
        return fetchString(url);
    }

    public static String getString(@NonNull String url) throws Exception {
        return fetchString(url);
    }

    public static String post(@NonNull String url, @NonNull Map<String, String> params) throws Exception {
        // Same as postForm, but the parameter values must already be strings.
        return postForm(url, params);
    }

    public static String postFiles(@NonNull String url, @NonNull Map<String, String> formElements,
                                   @NonNull Map<String, File> files) throws Exception {
        return uploadFiles(url, formElements, files);
    }

    // endregion
}
