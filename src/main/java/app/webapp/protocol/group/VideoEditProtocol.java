/*
 * Handles a web-page call that opens TopicUploadActivity in video-edit mode. The JSON string is
 * parsed into one DalneTiaFile1 describing the video, along with the bbsid, the introduction, the
 * video uuid and a comma-joined tag string. handleCall passes the string to parseVideoEditParams,
 * which builds these values and hands them to startTopicUpload. That method puts them in a Bundle
 * and starts the activity for a result under VIDEO_EDIT_REQUEST_CODE.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.branch.TopicUploadActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_VIDEO_EDIT")
public class VideoEditProtocol extends BaseProtocol {

    public static final int VIDEO_EDIT_REQUEST_CODE = 0x00005099;

    /**
     * Holds the Activity passed to the constructor so the Intent can be built against it directly.
     */
    public Activity activity;

    public VideoEditProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
        this.activity = context;
    }

    @Override
    public void handleCall(String params) {
        parseVideoEditParams(params);
    }

    private void startTopicUpload(List<DalneTiaFile1> dalneTiaFile1s, String params,
                                  String introduce, String uuid, String tagUuid) {
        // The params argument carries the bbsid, which is stored under the key "bbsid".
        Intent intent = new Intent(activity, TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        // A null or empty list leaves "selectDalneTiaFile1" out of the bundle entirely; the
        // caller here always passes one element.
        if (dalneTiaFile1s != null && !dalneTiaFile1s.isEmpty()) {
            // The list is stored under "selectCloudDiskFile1" through a cast to Serializable,
            // which works here because the caller passes an ArrayList.
            bundle.putSerializable("selectCloudDiskFile1", (Serializable) dalneTiaFile1s);
        }
        bundle.putString("bbsid", params);
        bundle.putString("introduce", introduce);
        bundle.putInt("videoEdit", 1);
        bundle.putString("uuid", uuid);
        bundle.putString("tagUuid", tagUuid);
        intent.putExtras(bundle);
        startForResult(intent, VIDEO_EDIT_REQUEST_CODE);
    }

    private void parseVideoEditParams(String params) {

        if (QueryStrings.isEmpty(params)) {
            return;
        }

        try {
            // Each field is read with an empty-string default, so missing keys never throw. Only
            // invalid JSON, here or in the nested content, reaches the catch at the end, and then
            // nothing is started.
            JSONObject object = new JSONObject(params);
            // 创建者puid
            String creatorPuid = object.optString("creatorPuid", "");
            // 工作圈bbsid
            String bbsid = object.optString("bbsid", "");
            // 视频封面图
            String coverUrl = object.optString("coverUrl", "");

            DalneTiaFile1 dalneTiaFile1 = new DalneTiaFile1();
            // 视频名称
            String title = object.optString("title", "");
            // 视频简介
            String introduce = object.optString("introduce", "");
            // 视频uuid
            String uuid = object.optString("uuid", "");
            // 视频标签
            String tagUuid = "";
            // Labels are joined with commas, so ["a","b"] first builds "a,b," and the trailing
            // comma is then removed, giving "a,b". A missing or empty array leaves tagUuid as "".
            JSONArray array = object.optJSONArray("label");
            if (array != null && array.length() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    String label = array.optString(i);
                    builder.append(label + ",");
                }
                if (!TextUtils.isEmpty(builder.toString())) {
                    // Every append ends in a comma, so exactly one trailing comma is removed, and
                    // an empty label still adds its separator.
                    if (builder.substring(builder.length() - 1, builder.length()).equals(",")) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                }
                tagUuid = builder.toString();
            }
            // 视频基本参数信息
            String content = object.optString("content", "");
            // content is a JSON object encoded as a string inside params. When content is absent,
            // only puid, isfile and thumbnail are set on the file.
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                String creatTime = jsonObject.optString("createTime", "");
                dalneTiaFile1.setObjectId(jsonObject.optString("objectId2", ""));
                dalneTiaFile1.setSize(jsonObject.optString("fileLength", ""));
                String type = jsonObject.optString("type", "");
                dalneTiaFile1.setSuffix(type);
                dalneTiaFile1.setResid(jsonObject.optString("resid", ""));
                // A title of "demo" with type "mp4" gives "demo.mp4", and an empty type gives
                // "demo.".
                dalneTiaFile1.setName(title + "." + type);
                String videoLength = jsonObject.optString("videoLength", "");
                if (!TextUtils.isEmpty(videoLength)) {
                    // A non-numeric videoLength is only logged and leaves the duration unset.
                    try {
                        // A videoLength of "120" sets a duration of 120.
                        dalneTiaFile1.setDuration(Long.parseLong(videoLength));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            dalneTiaFile1.setPuid(creatorPuid);
            dalneTiaFile1.setIsfile(true);
            // 封面图
            dalneTiaFile1.setThumbnail(coverUrl);

            List<DalneTiaFile1> dalneTiaFile1s = new ArrayList<>();
            dalneTiaFile1s.add(dalneTiaFile1);
            // The list always holds exactly this one file.
            startTopicUpload(dalneTiaFile1s, bbsid, introduce, uuid, tagUuid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
