/*
 * Fetches a content centre's category list over HTTP. Each object in "list" is converted with Gson
 * into a category and published unless the task is cancelled. The result carries every parsed
 * category and their count. A failed request or unparsable JSON gives an error result with the
 * exception message.
 */
package app.mobile.module.content.task;

import android.content.Context;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.rss.RssCataInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.bookpage.loader.LoadResult;
import common.app.main.rss.ContentTask;

/**
 * Loads the categories of a content centre and reports each one. The server answers
 * {"result":1,"list":[{"cataId","cataName","resourceType","childUrl"}]}.
 */
public class CataListTask extends ContentTask<String> {

    public CataListTask(Context context) {
    }

    @Override
    protected Object doInBackground(String... params) {
        JSONObject json;
        try {
            json = new JSONObject(HttpUtils.get(params[0]));
        } catch (Exception e) {
            e.printStackTrace();
            return LoadResult.error(e.getMessage());
        }
        List<RssCataInfo> catas = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        Gson gson = new Gson();
        // A missing "list" gives an empty success; entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                RssCataInfo cata = gson.fromJson(item.toString(), RssCataInfo.class);
                catas.add(cata);
                // Cancelling stops only the publishing; the remaining entries are still parsed
                // into the result.
                if (!isCancelled()) {
                    publishItem(cata);
                }
            }
        }
        LoadResult<List<RssCataInfo>> result = LoadResult.success(catas);
        result.setItemCount(catas.size());
        return result;
    }
}
