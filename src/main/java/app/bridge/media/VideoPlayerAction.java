/*
 * Handles the CLIENT_VIDEO_PLAYER web-app call by opening a player screen. invoke hands the raw
 * parameter string to playWebVideo, which forwards it unparsed as the videoListString extra of
 * WebVideoPlayerActivity. playSsVideo builds a SsvideoPlayerActivity launch with the same extra,
 * plus fixed type, module and source values.
 */
package app.bridge.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.player.web.WebVideoPlayerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

// 播放视频
@Protocol(name = "CLIENT_VIDEO_PLAYER")

public class VideoPlayerAction extends BaseProtocol {
    public VideoPlayerAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void playSsVideo(String param) {
        Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 6);
        bundle.putString("from", "webapp");
        bundle.putString("videoListString", param);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void invoke(String param) {
        // Every call goes to the web player. The string is not parsed or checked here, so an empty
        // or malformed value still starts the activity.
        playWebVideo(param);
    }

    public void playWebVideo(String param) {
        Intent intent = new Intent(getActivity(), WebVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoListString", param);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
