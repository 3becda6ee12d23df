package lib.media.player.engine.manager;

import java.io.File;
import java.util.Map;

/**
 * What a player hands the engine to open a video: address, request headers, looping, speed and
 * the local cache.
 */
public class VideoModel {

    public String url;
    public Map<String, String> headers;
    public boolean looping;
    public float speed = 1f;
    public boolean cache;
    public File cachePath;

    public VideoModel(String url, Map<String, String> headers, boolean looping, float speed, boolean cache, File cachePath) {
        this.url = url;
        this.headers = headers;
        this.looping = looping;
        this.speed = speed;
        this.cache = cache;
        this.cachePath = cachePath;
    }
}
