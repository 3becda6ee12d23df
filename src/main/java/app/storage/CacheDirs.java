package app.storage;

import app.common.storage.AppStorage;

import java.io.File;

import core.main.media.constant.MediaBroadcastActions;

/**
 * Fixed folders of the app's storage for videos, and the broadcast sent when the audio player moves
 * to another episode (the audio report that VideoBradcastReceiver handles).
 */
public class CacheDirs {
    /** Videos recorded, compressed or downloaded by the app. */
    public static final String videoDir = AppStorage.getInstance().getDir("video").getAbsolutePath();
    public static final String VIDEO_DIR = videoDir;
    /** Videos cached while playing. */
    public static final String videoCachePath = AppStorage.getInstance().getDir("video_cache").getAbsolutePath();
    public static final File videoCacheDir = new File(videoCachePath);

    public static final String ACTION_AUDIO_EPISODE = MediaBroadcastActions.ACTION_AUDIO_OPERATE;
}
