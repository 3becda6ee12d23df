/*
 * Parses the page's JSON request and either starts the screen-cast player with a converted media
 * list or releases it. execute reads showPanel, which defaults to 1. With 1, the "list" string is
 * parsed by Gson into ProtocalMediaData items, convertMediaList maps them to MediaData, and the
 * player starts at activeIndex. With 0, the player is released. Any other showPanel value does
 * nothing, and every parse failure is only printed.
 */
package app.screencast.jsbridge;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.ProtocalMediaData;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.fanzhou.ui.WebClient;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;
import screencast.control.ScreenCastPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_MEDIA_SCREEN_CAST")
public class MediaScreenCastExecutor extends BaseProtocol {
    public MediaScreenCastExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argString)
    {
        if(CommonUtils2.isBlank(argString))
            return;
        try
        {
            JSONObject jsonObject = new JSONObject(argString);
            int activeIndex = jsonObject.optInt("activeIndex");
            // A missing showPanel counts as 1 and a missing activeIndex as 0, so {"list":"[...]"}
            // alone starts playback at the first item.
            int showPanel = jsonObject.optInt("showPanel", 1);

            if (showPanel == 1) {
                String list = jsonObject.optString("list");
                List<ProtocalMediaData> mediaDataList = (List<ProtocalMediaData>) JsonParser.getInstance().fromJson(list, new TypeToken<List<ProtocalMediaData>>(){}.getType());
                List<MediaData> mediaDatas = convertMediaList(mediaDataList);
                // convertMediaList returns null for a null or empty list, so an empty "list"
                // neither starts nor releases the player.
                if (mediaDatas != null) {
                    ScreenCastPlayer.getInstance().start(getContext(),mediaDatas, activeIndex);
                }
            } else if (showPanel == 0) {
                ScreenCastPlayer.getInstance().release();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private List<MediaData> convertMediaList(List<ProtocalMediaData> mediaDataList) {
        if (mediaDataList == null || mediaDataList.isEmpty()) {
            return null;
        }

        List<MediaData> mediaDatas = new ArrayList<>();
        for (ProtocalMediaData protocalMediaData : mediaDataList) {
            mediaDatas.add(new MediaData(protocalMediaData.getMediaPath(), protocalMediaData.getMediaInfoUrl()
                    , protocalMediaData.getMediaTitle(), protocalMediaData.getDuration()
                    , protocalMediaData.getMediaId()));
        }
        return mediaDatas;
    }
}
