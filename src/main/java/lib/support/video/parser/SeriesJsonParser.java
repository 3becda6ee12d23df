/*
 * Turns a JSON series list into play beans appended to the caller's list. parseSeries fetches the
 * text with a blocking NetUtil.get and passes it to parseSeriesJson. parseSeriesJson accepts
 * either a bare array or an object whose "result" holds the array, and converts each object entry
 * with toBean. The boolean result tells whether an array was found and read.
 */
package lib.support.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.support.video.util.NetUtil;
import lib.support.video.util.VideoLog;

/**
 * Reads a series list in JSON: {"result": [ {id, title, series, seriesid, owner, cateid, mp4,
 * m3u8, coverurl, score, scorecount, playtimes}, ... ]} (or the array alone) into play beans.
 */
public final class SeriesJsonParser {

    private SeriesJsonParser() {
    }

    /** Fetches url and appends its videos to out; false when nothing could be read. */
    public static boolean parseSeries(String url, List<SSVideoPlayListBean> out) {
        // NetUtil.get gives null on failure, which parseSeriesJson turns into false. This call
        // blocks, so it belongs off the main thread.
        return parseSeriesJson(NetUtil.get(url), out);
    }

    public static boolean parseSeriesJson(String json, List<SSVideoPlayListBean> out) {
        if (json == null) {
            return false;
        }
        try {
            String text = json.trim();
            // After trimming, a leading "[" means a bare array. Any other text must be an object,
            // and a missing or non-array "result" gives null. Text that is not JSON throws and is
            // caught below.
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("result");
            if (array == null) {
                return false;
            }
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects, such as numbers, strings or null, are skipped
                // without failing. An empty array still returns true and adds nothing.
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    out.add(toBean(obj));
                }
            }
            return true;
        } catch (Exception e) {
            VideoLog.log("series json: " + e);
            return false;
        }
    }

    public static SSVideoPlayListBean toBean(JSONObject obj) {
        SSVideoPlayListBean bean = new SSVideoPlayListBean();
        // These are the same starting values the XML handler uses. The resume position of 0 ms
        // makes the player start at the beginning.
        bean.setnCurrentPlay(1);
        bean.setnCurrentPlayTime(0);
        bean.setnVideoType(1);
        bean.setStrVideoId(obj.optString("id"));
        bean.setStrVideoFileName(obj.optString("title"));
        // When "series" is absent, the name falls back to the title. optString gives "" rather
        // than null for the other missing keys.
        bean.setStrVideoName(obj.optString("series", obj.optString("title")));
        bean.setStrSeriesId(obj.optString("seriesid"));
        bean.setStrSpeaker(obj.optString("owner"));
        bean.setStrCateId(obj.optString("cateid"));
        bean.setStrVideoRemoteUrl(obj.optString("mp4"));
        bean.setStrM3u8Url(obj.optString("m3u8"));
        bean.setStrRemoteCoverUrl(obj.optString("coverurl"));
        bean.setStrScore(obj.optString("score"));
        bean.setStrScoreCount(obj.optString("scorecount"));
        bean.setStrPlayTimes(obj.optString("playtimes"));
        return bean;
    }
}
