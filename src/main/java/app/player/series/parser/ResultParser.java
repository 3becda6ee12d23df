/*
 * Picks the "url" of the first entry in a JSON array: for [{"url":"a"},{"url":"b"}] the status is
 * 1 and the data is "a". Blank input, non-array JSON or an empty array return a Result with its
 * default status.
 */
package app.player.series.parser;

import com.fanzhou.loader.Result;

import app.net.http2.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultParser {

    public static Result parseFirstUrl(String queryResult) {
        Result result = new Result<>();
        if (StringUtils3.isBlank(queryResult)) {
            return result;
        }
        try {
            JSONArray filesArray = new JSONArray(queryResult);
            if (filesArray.length() > 0) {
                JSONObject firstFileInfo = filesArray.optJSONObject(0);
                String downloadUrl = firstFileInfo.optString("url");
                result.setStatus(1);// 成功了
                result.setData(downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
