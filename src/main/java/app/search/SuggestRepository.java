/*
 * Lazily created singleton that fetches search suggestions for a keyword. fetchSuggestions builds
 * a full request URL and passes it to InviteCodeApi.getSuggestWords on the intercepted client. Its
 * converter reads the response body and uses parseJsonValues to turn it into a list of strings.
 * The caller observes the returned LiveData of Resource2.
 */
package app.search;

import android.arch.lifecycle.LiveData;

import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.invite.InviteCodeApi;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestRepository {
    public static volatile SuggestRepository instance = null;

    /**
     * Double-checked locking on a volatile field, as in InviteCodeRepository.
     */
    public static SuggestRepository getInstance() {
        if (instance == null) {
            synchronized (SuggestRepository.class) {
                if (instance == null) {
                    instance = new SuggestRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<List<String>>> fetchSuggestions(String keyword) {
        String URL = "http://relt1.books.example/swjson.jsp?";
        // The current time goes into the t parameter, so each request URL differs even for the
        // same keyword.
        long t = System.currentTimeMillis();
        String encodedKeyword = keyword;
        // If encoding throws, the raw keyword is used in the URL.
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            // 编码失败时沿用原关键字
        }
        StringBuffer url = new StringBuffer(URL)
                .append("sw=").append(encodedKeyword)
                .append("&t=").append(t)
                .append("&type=1");
        return new RequestBuilder()
                .converter(new ResponseConverter<List<String>>() {
                    @Override
                    public List<String> convert(ResponseBody responseBody) throws IOException {
                        return parseJsonValues(responseBody.string());
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, "https://relt1.books.example/")
                .create(InviteCodeApi.class)
                .getSuggestWords(url.toString());
    }

    /**
     * Reads the "values" array of a JSON object; for example, {"values":["ab","abc"]} gives ab,
     * abc. An empty body gives an empty list. A missing array or bad JSON ends in the catch, which
     * returns whatever was collected so far, so callers never receive null.
     */
    private static List<String> parseJsonValues(String response) {
        List<String> list = new ArrayList<>();
        try {
            if (!StringUtils3.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.optJSONArray("values");
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
