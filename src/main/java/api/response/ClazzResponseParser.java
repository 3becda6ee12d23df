/*
 * Issues three requests through RequestBuilder against the mooc1 API base URL with the intercepted
 * client, and turns each raw response body into a result value with a private JSON helper.
 * postForSuccess and postSuccess send a map body and reduce the reply to a Boolean that is true
 * when its "result" field equals 1. fetchClazzList requests a URL and maps the reply's data.list
 * array into Clazz objects. Each public method installs an anonymous ResponseConverter that reads
 * the whole body as a string and hands it to one parser, so parse failures come back as false or
 * null data inside the Resource2 rather than as exceptions.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Clazz;

import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.course.api.CourseApi;
import app.util2.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClazzResponseParser {
    public ClazzResponseParser() {
    }

    /**
     * Returns true only when the body parses as a JSON object whose "result" reads as the integer
     * 1. For example {"result":1} gives true, {"result":0} gives false, and {} makes getInt throw,
     * which is caught and yields false. Blank input also yields false, so the Boolean is never
     * null.
     */
    private Boolean parseSuccessFlag(String json) {
        if (CommonUtils2.isBlank(json)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getInt("result") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Yields null when the body is blank or unparseable, or when "result" is not 1 (optInt gives 0
     * when the key is missing). It yields an empty list when "result" is 1 but "data" or its
     * "list" is absent. For {"result":1,"data":{"list":[{"classId":"7","className":"A"}]}} it
     * returns one Clazz with id "7" and name "A"; keys missing from an entry become empty strings
     * through optString.
     */
    private List<Clazz> parseClazzListJson(String json) {
        if (CommonUtils2.isBlank(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean success = jsonObject.optInt("result") == 1;
            if (success) {
                List<Clazz> classList = new ArrayList<>();
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray jsonArray = dataObject.optJSONArray("list");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        // getJSONObject throws if an entry is not an object, which discards the
                        // whole list and returns null rather than skipping that one entry.
                        JSONObject clazzJson = jsonArray.getJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.id = clazzJson.optString("classId");
                        clazz.name = clazzJson.optString("className");
                        classList.add(clazz);
                    }
                }
                return classList;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the same rule as parseSuccessFlag: true only for a JSON object whose "result" is 1,
     * false for blank, malformed or field-less input. postSuccess uses this one.
     */
    private Boolean parseSuccessJson(String json) {
        if (CommonUtils2.isBlank(json)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getInt("result") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public LiveData<Resource2<Boolean>> postForSuccess(Map<String, Object> postBody) {

        return new RequestBuilder()
                .converter(new ResponseConverter<Boolean>() {

                    @Override
                    public Boolean convert(ResponseBody responseBody) throws IOException {
                        // string() reads the entire body into memory and the body can be consumed
                        // only once, so the text is captured a single time before parsing.
                        String text = responseBody.string();
                        return parseSuccessFlag(text);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .makeDataDir(postBody);
    }

    public LiveData<Resource2<Boolean>> postSuccess(Map<String, Object> postBody) {

        return new RequestBuilder()
                .converter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return parseSuccessJson(text);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .renameData(postBody);

    }

    /**
     * The url is passed to getClazzList unchanged. The list the converter produces is null for any
     * non-success reply, so observers must expect null data as well as an empty list.
     */
    public LiveData<Resource2<List<Clazz>>> fetchClazzList(String url) {
        return new RequestBuilder()
                .converter(new ResponseConverter<List<Clazz>>() {
                    @Override
                    public List<Clazz> convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return parseClazzListJson(text);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .getClazzList(url);
    }


}
