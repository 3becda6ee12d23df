package com.elnoren.mobile.player.web;

import android.os.Bundle;

import com.elnoren.video.player.SsvideoPlayerActivity;

/**
 * The video player of web pages (CLIENT_VIDEO_PLAYER): the page hands its video list over as JSON text in
 * "videoListString". It is the series player fed from a web app, the list the series player reads when opened
 * with videoType 1 from "webapp".
 */
public class WebVideoPlayerActivity extends SsvideoPlayerActivity {

    @Override
    public void onCreate(Bundle bundle) {
        if (!getIntent().hasExtra("videoType")) {
            getIntent().putExtra("videoType", 1);
            getIntent().putExtra("from", FROM_WEB_APP);
        }
        super.onCreate(bundle);
    }
}
