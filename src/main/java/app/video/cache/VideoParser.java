/*
 * Turns server JSON text into app models: a CourseVideo with its playback settings, a list of quiz
 * items, the first subtitle url, and the CDN line list. Most parsers catch their own errors and
 * return whatever they built so far. parseVideoLines is the exception: it throws JSONException,
 * which parseVideo catches when it calls it.
 */
package app.video.cache;

import com.android.common.utils.UnicodeUtil;
import com.elnoren.misavio.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.fanzhou.loader.Result;

import app.net.http2.StringUtils3;
import com.google.gson.reflect.TypeToken;
import json.gson.GsonProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser {
    /**
     * Copies the fields of the video JSON into a new CourseVideo. Any exception is printed and the
     * partly filled object is still returned, so fields after the failing step keep their
     * defaults.
     */
    public static CourseVideo parseVideo(String response, String courseName) {
        CourseVideo courseVideo = new CourseVideo();
        try {
            JSONObject json = new JSONObject(response);
            String httpUrl = json.optString("http");
            httpUrl = httpUrl.indexOf("?") >= 0 ? httpUrl + "&_rd=" + System.currentTimeMillis() :
                    httpUrl + "?_rd=" + System.currentTimeMillis();
            courseVideo.setTitle(courseName);
            courseVideo.setUrl(httpUrl);
            courseVideo.setDuration(json.optInt("duration"));
            courseVideo.setOtherInfo(json.optString("otherInfo"));
            courseVideo.setObjectid(json.optString("objectid"));
            courseVideo.setJobid(json.optString("jobid"));
            courseVideo.setFastforward(json.optBoolean("fastforward"));
            courseVideo.setVbegin(json.optInt("vbegin"));
            courseVideo.setVend(json.optInt("vend"));
            courseVideo.setScreenshot(json.optString("screenshot"));

            // A default of -2 marks an absent key and maps to 0, a server value of 0 maps to -1,
            // and any other value is kept. An explicit -2 from the server is also treated as
            // absent.
            int headOffset = json.optInt("headOffset", -2);
            if (headOffset == -2) {
                courseVideo.setHeadOffset(0);
            } else if (headOffset == 0) {
                courseVideo.setHeadOffset(-1);
            } else {
                courseVideo.setHeadOffset(headOffset);
            }
            courseVideo.setPlayTime(json.optInt("playTime"));
            // A missing, zero or negative interval falls back to 60.
            int reportTimeInterval = json.optInt("reportTimeInterval");
            if (reportTimeInterval <= 0) {
                reportTimeInterval = 60;
            }
            courseVideo.setReportTimeInterval(reportTimeInterval);
            courseVideo.setReportUrl(json.optString("reportUrl"));
            courseVideo.setKnowledgeId(json.optString("knowledgeid"));
            courseVideo.setCourseId(json.optString("courseid"));
            courseVideo.setClazzId(json.optString("clazzId"));
            courseVideo.setMid(json.optString("mid"));
            courseVideo.setInitDataUrl(json.optString("initDataUrl"));
            // optDouble returns NaN when rt is absent or not numeric.
            courseVideo.setRt(json.optDouble("rt"));
            courseVideo.setDoubleSpeed(json.optString("doublespeed"));
            courseVideo.setCaptureConfig(json.optString("captureConfig"));
            courseVideo.setVideoLines(parseVideoLines(json.optJSONArray("cdn")));
            // Keeps the raw response text alongside the parsed fields.
            courseVideo.setJsonStr(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseVideo;
    }

    /**
     * Collects the TestItems of every array entry whose style is QUIZ, merging their lists into
     * one list with status 1. Blank input returns a fresh, untouched Result. An error in any
     * entry, such as a non-object element, aborts the loop before data or status is set, so no
     * partial list is returned.
     */
    public static Result parseQuizList(String otherInfo) {
        Result result = new Result();
        if (StringUtils3.isBlank(otherInfo)) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(otherInfo);
            ArrayList<TestItem> mList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (!"QUIZ".equals(jsonObject.optString("style")))
                    continue;
                // datas is itself a JSON string, which Gson decodes into a list of TestItem.
                ArrayList<TestItem> itemList = GsonProvider.fromJson(jsonObject.optString("datas"),
                        new TypeToken<List<TestItem>>() {
                        }.getType());
                mList.addAll(itemList);
            }
            result.setData(mList);
            result.setStatus(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads only the first element's url and sets status 1 even if that url is empty, since
     * optString returns "" for a missing key. Empty input or an empty array leaves the status
     * unset.
     */
    public static Result parseVideoUrl(String otherInfo) {
        Result result = new Result();
        if (StringUtils3.isEmpty(otherInfo)) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(otherInfo);
            int length = array.length();
            if (length > 0) {
                JSONObject object = array.optJSONObject(0);
                String url = object.optString("url");
                result.setStatus(1);
                result.setData(url);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析 cdn 视频线路列表
     */
    public static List<VideoLineBean> parseVideoLines(JSONArray cdn) throws JSONException {
        // Returns null, not an empty list, for a missing or empty array, so callers must check for
        // null. getJSONObject throws JSONException for a non-object element, and the exception
        // propagates.
        if (cdn == null || cdn.length() == 0)
            return null;
        List<VideoLineBean> videoLines = new ArrayList<VideoLineBean>();
        for (int i = 0; i < cdn.length(); i++) {
            JSONObject lineJson = cdn.getJSONObject(i);
            VideoLineBean videoLine = new VideoLineBean();
            // networkType and resolution default to -1 when absent or not integers.
            videoLine.setNetworkType(lineJson.optInt("networkType", -1));
            videoLine.setResolution(lineJson.optInt("resolution", -1));
            String lineName = lineJson.optString("name");
            //如果Unicode有中文：
            if (lineName.startsWith("/u")) {
                try {
                    lineName = UnicodeUtil.decodeUnicode(lineName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            videoLine.setLineName(lineName);
            videoLine.setLineUrl(lineJson.optString("url"));
            videoLine.setLine(lineJson.optString("line"));
            videoLine.setPx(lineJson.optString("px"));
            videoLines.add(videoLine);
        }
        return videoLines;
    }
}
