/*
 * Holds what one playback needs: url, request headers, cache flag and cache file, speed, looping
 * flag and title. The only constructor fills every field, and each field can then be read or
 * replaced through its getter and setter; nothing is validated. The headers map and the file are
 * stored by reference, so later changes to the caller's map show through here.
 */
package app.video.config;

import java.io.File;
import java.util.Map;

public class VideoSource {
    public String title;
    public String url;
    public boolean useCache;
    /**
     * The 1 here is always overwritten, because the only constructor assigns speed.
     */
    public float speed = 1;
    public boolean looping;
    public File cacheFile;
    public Map<String, String> headers;

    public VideoSource(String url, Map<String, String> headers, boolean useCache, float speed, boolean looping, File cacheFile, String title) {
        this.url = url;
        this.headers = headers;
        this.useCache = useCache;
        this.speed = speed;
        this.looping = looping;
        this.cacheFile = cacheFile;
        this.title = title;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public float getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
