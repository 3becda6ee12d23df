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
        return parseSeriesJson(NetUtil.get(url), out);
    }

    public static boolean parseSeriesJson(String json, List<SSVideoPlayListBean> out) {
        if (json == null) {
            return false;
        }
        try {
            String text = json.trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("result");
            if (array == null) {
                return false;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    out.add(toBean(item));
                }
            }
            return true;
        } catch (Exception e) {
            VideoLog.log("series json: " + e);
            return false;
        }
    }

    public static SSVideoPlayListBean toBean(JSONObject item) {
        SSVideoPlayListBean bean = new SSVideoPlayListBean();
        bean.setnCurrentPlay(1);
        bean.setnCurrentPlayTime(0);
        bean.setnVideoType(1);
        bean.setStrVideoId(item.optString("id"));
        bean.setStrVideoFileName(item.optString("title"));
        bean.setStrVideoName(item.optString("series", item.optString("title")));
        bean.setStrSeriesId(item.optString("seriesid"));
        bean.setStrSpeaker(item.optString("owner"));
        bean.setStrCateId(item.optString("cateid"));
        bean.setStrVideoRemoteUrl(item.optString("mp4"));
        bean.setStrM3u8Url(item.optString("m3u8"));
        bean.setStrRemoteCoverUrl(item.optString("coverurl"));
        bean.setStrScore(item.optString("score"));
        bean.setStrScoreCount(item.optString("scorecount"));
        bean.setStrPlayTimes(item.optString("playtimes"));
        return bean;
    }
}
