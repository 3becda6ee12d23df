/*
 * Loads a list of group categories from a URL on a background task and delivers a TData wrapping a
 * TList of GroupCategory to a callback bound to a lifecycle owner. Failures return result 0: a
 * blank or failed response gets a message chosen by network state, a server result of 0 carries
 * the server's errorMsg, and malformed JSON sets only result 0.
 */
package app.group;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCategory;
import com.fanzhou.to.TData;
import com.fanzhou.to.TList;

import e.g.i.e.e.c.TaskExecutor;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.util2.CommonUtils2;
import app.net.util.HttpHelper;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCategoryLoader {

    private Context context;

    public GroupCategoryLoader(Context context) {
        this.context = context;
    }


    /**
     * The callback is observed with the owner, so delivery follows that owner's lifecycle rather
     * than arriving on the worker thread.
     */
    public void loadCategories(LifecycleOwner owner, final String url, TaskCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<TList<GroupCategory>>>() {
            @Override
            public TData<TList<GroupCategory>> doInBackground() {

                String jsonData = null;
                try {
                    // Exceptions are only printed, leaving jsonData null so the request falls into
                    // the blank-response branch below.
                    jsonData = HttpHelper.fetchString(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TData<TList<GroupCategory>> data = new TData<>();
                if (StringUtils3.isBlank(jsonData)) {
                    // With no network the message is a localized resource; with network present a
                    // fixed message is used.
                    if (!CommonUtils2.isNetworkConnected(context)) {
                        data.setResult(0);
                        data.setErrorMsg(context.getString(R.string.validate_error_tip));
                    } else {
                        data.setResult(0);
                        data.setErrorMsg("网络出错了，请稍后重试吧");
                    }
                    return data;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // optInt yields 0 when "result" is absent, so a response without it is treated
                    // as a failure.
                    int result = jsonObject.optInt("result");
                    data.setResult(result);
                    if (result == 0) {
                        data.setErrorMsg(jsonObject.optString("errorMsg"));
                    } else {
                        data.setData(parseCategories(jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No error message is set here, so the callback sees result 0 with whatever
                    // message TData holds by default.
                    data.setResult(0);
                }

                return data;
            }
        }).observe(owner, callback);
    }

    /**
     * Every field is read with opt methods, so a missing int becomes 0 and a missing string
     * becomes empty rather than throwing.
     */
    private TList<GroupCategory> parseCategories(JSONObject jsonObject) {
        TList<GroupCategory> list = new TList<>();
        List<GroupCategory> datas = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("data");

        // A missing "data" yields an empty list, because optJSONArray returns null and the loop
        // is skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            GroupCategory model = new GroupCategory();
            model.setCount(object.optInt("count"));
            model.setCreateTime(object.optString("createTime"));
            model.setId(object.optInt("id"));
            model.setLogo(object.optString("logo"));
            model.setName(object.optString("name"));
            model.setPid(object.optInt("pid"));
            model.setXpath(object.optString("xpath"));
            datas.add(model);
        }

        list.setList(datas);
        return list;
    }
}
