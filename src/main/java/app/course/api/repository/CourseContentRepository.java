/*
 * Fetches a course's study overview through ActivityApi and turns the reply text into a Result
 * whose data is a list of Content rows. loadCourseDetails plugs parseContents into the request's
 * body parser, so the reply is parsed once and the raw text stays on the Result.
 */
package app.course.api.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Content;
import com.fanzhou.loader.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.course.api.ActivityApi;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;

/**
 * A student's study overview of a course in a class (the "more" page): the reply's raw text (for
 * the page's flags) and its rows as {@link Content} items.
 */
public class CourseContentRepository {

    private static final CourseContentRepository INSTANCE = new CourseContentRepository();

    public static CourseContentRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Parses {"status":true|"result":1, "data":[{"left":..,"right":..,"url":..,"type":0|1}]} into a
     * Result: status 1 with the rows as data, the raw text kept.
     */
    public static Result parseContents(String text) {
        Result result = new Result();
        result.setRawData(text);
        List<Content> contents = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(text);
            // Either flag marks success: {"status":true} or {"result":1}.
            boolean ok = json.optBoolean("status") || json.optInt("result") == 1;
            JSONArray array = json.optJSONArray("data");
            // A missing data array gives an empty list, and entries that are not objects are
            // skipped.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                Content c = new Content();
                // optString falls back when the key is absent, so {"name":"Score","value":"90"}
                // gives left "Score" and right "90".
                c.setLeft(o.optString("left", o.optString("name")));
                c.setRight(o.optString("right", o.optString("value")));
                c.setUrl(o.optString("url"));
                // Rows without a type default to the ITEM_CONTENT ordinal.
                c.setItemType(o.optInt("type", Content.ItemType.ITEM_CONTENT.ordinal()));
                contents.add(c);
            }
            result.setStatus(ok ? 1 : 0);
            result.setMessage(json.optString("msg"));
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        result.setData(contents);
        return result;
    }

    public LiveData<Resource2<Result>> loadCourseDetails(LifecycleOwner owner, String courseId, String clazzId, String personId,
                                                         VerifyCallback callback) {
        // The verify parser receives the owner and callback, while its parseText hands the body
        // text to parseContents; the request goes through the default client against the mooc1 api
        // url.
        return new RequestBuilder<Result>().converter(new VerifyBodyParser<Result>(owner, callback) {
            @Override
            public Result parseText(String responseText) throws IOException {
                return parseContents(responseText);
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(ActivityApi.class)
                .getCourseDetails(courseId, clazzId, personId, "json");
    }
}
