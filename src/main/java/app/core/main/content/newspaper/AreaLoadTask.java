package app.core.main.content.newspaper;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.async.TaskCallback;
import common.app.main.rss.ContentTask;

/**
 * Loads the regions newspapers are listed by; the result is the list of regions, or null when it
 * could not be loaded. The server answers {"result":1,"list":[{"areaId","areaName"}]}.
 */
public class AreaLoadTask extends ContentTask<String> {

    public AreaLoadTask(TaskCallback callback) {
        setCallback(callback);
    }

    @Override
    protected Object doInBackground(String... params) {
        try {
            JSONObject json = new JSONObject(HttpUtils.get(params[0]));
            JSONArray array = json.optJSONArray("list");
            List<NPAreaInfo> areas = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; array != null && i < array.length(); i++) {
                areas.add(gson.fromJson(array.getJSONObject(i).toString(), NPAreaInfo.class));
            }
            return areas;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
