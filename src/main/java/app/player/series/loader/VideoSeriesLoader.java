/*
 * Parses series JSON into a VideoSeriesInfo, or a VideoSeriesExtendInfo, plus a list of
 * VideoSeriesItem on a new background thread, then delivers both on the main thread through
 * mainHandler. Both loaders find the video list the same way: an inline "videolist" array,
 * otherwise a JSON document fetched from "videoItemUrl" and its own "videolist". parseItems tags
 * every item with the info's series id, so that id is settled before it runs. Any exception during
 * loading is reported by postFailure as a null info with an empty list. Each call starts its own
 * thread, and nothing orders the results of concurrent calls.
 */
package app.player.series.loader;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.player.web.model.VideoSeriesExtendInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.model.ClarityItem;

import app.capture.task.BookUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSeriesLoader {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread constructed the
     * loader.
     */
    public Handler mainHandler;

    public VideoSeriesLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * info is null only on failure; items is never null, empty on failure or when no list was
     * found.
     */
    public interface SeriesLoadCallback {
        void onSeriesLoaded(VideoSeriesInfo info, List<VideoSeriesItem> items);
    }

    public void loadSeriesInfo(final String json, final SeriesLoadCallback callback) {
        // A separate thread is needed because HttpHelper.fetchText below blocks while it downloads
        // the list.
        new Thread() {
            @Override
            public void run() {
                try {
                    final VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
                    JSONObject jsonObject = new JSONObject(json);
                    videoSeriesInfo.setTitle(jsonObject.optString("title"));

                    videoSeriesInfo.setSeriesid(jsonObject.optString("seriesid"));
                    // A missing or empty "seriesid" is replaced by an id generated from the whole
                    // JSON string; this must happen before parseItems, which copies the id into
                    // every item.
                    if (StringUtils3.isEmpty(videoSeriesInfo.getSeriesid())) {
                        videoSeriesInfo.setSeriesid(BookUtils.generateId(json));
                    }
                    // Only the exact value 1 enables downloading; a missing key reads as 0 and
                    // gives false.
                    if (jsonObject.optInt("candownload") == 1) {
                        videoSeriesInfo.setCanDownLoad(true);
                    } else {
                        videoSeriesInfo.setCanDownLoad(false);
                    }
                    // optInt yields 0 when "playPosition" is absent, so playback starts from the
                    // beginning.
                    videoSeriesInfo.setPlayPosition(jsonObject.optInt("playPosition"));

                    videoSeriesInfo.setSummary(jsonObject.optString("introduction"));

                    JSONArray videoList = jsonObject.optJSONArray("videolist");
                    // If neither "videolist" nor "videoItemUrl" is present, videoList stays null
                    // and the load still succeeds with an empty item list.
                    if (videoList == null) {
                        String videoItemUrl = jsonObject.optString("videoItemUrl");
                        if (!StringUtils3.isEmpty(videoItemUrl)) {
                            // The fetched text must itself be a JSON object, otherwise the
                            // JSONObject constructor throws and the whole load reports failure.
                            String result = HttpHelper.fetchText(videoItemUrl);
                            JSONObject object = new JSONObject(result);
                            videoList = object.optJSONArray("videolist");
                        }
                    }
                    final List<VideoSeriesItem> items = parseItems(videoList, videoSeriesInfo);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSeriesLoaded(videoSeriesInfo, items);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailure(callback);
                }
            }
        }.start();
    }

    private void postFailure(final SeriesLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSeriesLoaded(null, new ArrayList<VideoSeriesItem>());
                }
            }
        });
    }

    /**
     * A null array gives an empty list; array entries that are not JSON objects are skipped, and
     * absent string fields become "" through optString.
     */
    private List<VideoSeriesItem> parseItems(JSONArray array, VideoSeriesInfo info) {
        List<VideoSeriesItem> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    VideoSeriesItem item = new VideoSeriesItem();
                    item.setVideoUrl(object.optString("videopathmp4"));
                    item.setM3u8Url(object.optString("videopathm3u8"));
                    JSONArray clarityList = object.optJSONArray("clarityList");
                    item.setVideoId(object.optString("videoid"));
                    List<ClarityItem> clarityItems = new ArrayList<>();
                    // The clarity list is set only when at least one entry exists; otherwise the
                    // item keeps whatever default VideoSeriesItem has.
                    if (clarityList != null && clarityList.length() > 0) {
                        for (int j = 0; j < clarityList.length(); j++) {
                            JSONObject clarity = clarityList.optJSONObject(j);
                            ClarityItem clarityItem = new ClarityItem();
                            clarityItem.setType(clarity.optString("type"));
                            clarityItem.setClarityString(clarity.optString("clarityString"));
                            clarityItem.setUrl(clarity.optString("url"));
                            clarityItems.add(clarityItem);
                        }
                        item.setClarityList(clarityItems);
                    }
                    item.setVideoName(object.optString("title"));
                    // Items read the id from the info, which is why the id fallback in both
                    // loaders runs before this method is called.
                    item.setSeriesId(info.getSeriesid());
                    item.setSubtitleUrl(object.optString("subtitleUrl"));
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Title, seriesid, chapterId, introduction and from come from the nested "extraInfo" object,
     * while type, playPosition and the video list are read from the top level. When "extraInfo" is
     * absent, optJSONObject returns null and the call on it throws, so the load ends in
     * postFailure.
     */
    public void loadExtendInfo(final String json, final SeriesLoadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final VideoSeriesExtendInfo videoSeriesInfo = new VideoSeriesExtendInfo();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject extraInfo = jsonObject.optJSONObject("extraInfo");
                    videoSeriesInfo.setTitle(extraInfo.optString("title"));
                    videoSeriesInfo.setSeriesid(extraInfo.optString("seriesid"));
                    videoSeriesInfo.setChapterId(extraInfo.optString("chapterId"));
                    videoSeriesInfo.setSummary(extraInfo.optString("introduction"));
                    videoSeriesInfo.setFrom(extraInfo.optString("from"));
                    // The fallback id is generated from the full JSON, matching loadSeriesInfo, so
                    // the same input yields the same id in both loaders.
                    if (StringUtils3.isEmpty(videoSeriesInfo.getSeriesid())) {
                        videoSeriesInfo.setSeriesid(BookUtils.generateId(json));
                    }

                    // A missing "type" reads as 0.
                    videoSeriesInfo.setType(jsonObject.optInt("type"));
                    videoSeriesInfo.setPlayPosition(jsonObject.optInt("playPosition"));


                    // Same list lookup as loadSeriesInfo: inline array first, then the document at
                    // "videoItemUrl".
                    JSONArray videoList = jsonObject.optJSONArray("videolist");
                    if (videoList == null) {
                        String videoItemUrl = jsonObject.optString("videoItemUrl");
                        if (!StringUtils3.isEmpty(videoItemUrl)) {
                            String result = HttpHelper.fetchText(videoItemUrl);
                            JSONObject object = new JSONObject(result);
                            videoList = object.optJSONArray("videolist");
                        }
                    }
                    // Passing the extend info here works because parseItems only needs getSeriesid
                    // from it.
                    final List<VideoSeriesItem> items = parseItems(videoList, videoSeriesInfo);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSeriesLoaded(videoSeriesInfo, items);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailure(callback);
                }
            }
        }.start();
    }
}
