package com.elnoren.mobile.player.web;

/**
 * The video player of the extended web call (CLIENT_VIDEO_PLAYER_EXTEND, type 1): the whole call arrives as
 * "videoListString", and the series JSON parser reads its video list from it as on {@link WebVideoPlayerActivity}.
 */
public class WebVideoPlayerExtendActivity extends WebVideoPlayerActivity {
}
