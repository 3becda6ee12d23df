/*
 * Turns video and audio broadcasts into analytics reports. For each recognised action it reads ids
 * from the Intent extras and packs them as ordered name-value pairs. It serialises the pairs with
 * HttpHelper.toQueryString and passes the string to an EventReporter method. The "module" extra,
 * defaulting to -1, selects which video report is sent; unmatched modules and actions send
 * nothing. No state is kept between broadcasts.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.base.report.EventReporter;
import app.net.http2.HttpHelper;
import core.main.media.constant.MediaBroadcastActions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoBradcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MediaBroadcastActions.ACTION_VIDEO_OPERATE)) {
            String videoId;
            String seriesId;
            // videoId and seriesId are added first even when null. Module 1 then appends the two
            // names, so its full-info report carries four pairs, while modules 3, 4 and 6 send
            // only the two ids.
            int module = intent.getIntExtra("module", -1);
            videoId = intent.getStringExtra("videoId");
            seriesId = intent.getStringExtra("seriesId");
            List<NameValuePair> orignParams = new ArrayList<>();
            orignParams.add(new BasicNameValuePair("videoId", videoId));
            orignParams.add(new BasicNameValuePair("seriesId", seriesId));
            if (module == 1) {
                String videoName = intent.getStringExtra("videoName");
                String seriesName = intent.getStringExtra("seriesName");
                orignParams.add(new BasicNameValuePair("videoName", videoName));
                orignParams.add(new BasicNameValuePair("seriesName", seriesName));
                EventReporter.sendVideoFullInfo(context, HttpHelper.toQueryString(orignParams));
            } else if (module == 3) {
                EventReporter.sendVideoModule3(context, HttpHelper.toQueryString(orignParams));
            } else if (module == 4) {
                EventReporter.sendVideoModule4(context, HttpHelper.toQueryString(orignParams));
            } else if (module == 6) {
                EventReporter.sendVideoModule6(context, HttpHelper.toQueryString(orignParams));
            }
        } else if (intent.getAction().equals(MediaBroadcastActions.ACTION_VIDEO_CHECK)) {
            // Check events report only for module 1, and only when videoId is present; anything
            // else is ignored.
            int module = intent.getIntExtra("module", -1);
            String videoId;
            if (module == 1) {
                videoId = intent.getStringExtra("videoId");
                List<NameValuePair> orignParams = new ArrayList<>();
                orignParams.add(new BasicNameValuePair("videoId", videoId));
                if (videoId != null)
                    EventReporter.sendVideoIdOnly(context, HttpHelper.toQueryString(orignParams));
            }
        } else if (intent.getAction().equals(MediaBroadcastActions.ACTION_AUDIO_OPERATE)) {  // 音频
            // Audio operate events always send seriesId then audioId, with no module filtering.
            String seriesId;
            String audioId;
            seriesId = intent.getStringExtra("seriesId");
            audioId = intent.getStringExtra("audioId");
            List<NameValuePair> orignParams = new ArrayList<>();
            orignParams.add(new BasicNameValuePair("seriesId", seriesId));
            orignParams.add(new BasicNameValuePair("audioId", audioId));
            EventReporter.sendAudioInfo(context, HttpHelper.toQueryString(orignParams));
        }
    }
}
