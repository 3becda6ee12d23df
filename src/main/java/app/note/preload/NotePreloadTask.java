/*
 * Preloads one note by URL into a local note cache, and skips the network when the cached copy is
 * new enough. getData fetches the note JSON and checks its result flag. It then stores the raw
 * response under the URL, with the version the server reports. The URL also serves as the task
 * key.
 */
package app.note.preload;

import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.lifecycle.AppManager;
import app.net.util.HttpHelper;
import app.webapp.preload.note.NoteCacheRepository;
import app.api.ApiUrls2;

import org.json.JSONObject;

public class NotePreloadTask implements PreloadTask {

    public String url;
    public int version;

    public NotePreloadTask(String url, int version) {
        this.url = url;
        this.version = version;
    }

    @Override
    public String getKey() {
        return url;
    }

    @Override
    public PreloadType getType() {
        return PreloadType.NOTE;
    }

    @Override
    public int comparePriority(PreloadTask task) {
        // Returns 1 only against another note task with a lower version. Every other case,
        // including other task types, ties at 0.
        if (task instanceof NotePreloadTask && version > ((NotePreloadTask) task).version) {
            return 1;
        }
        return 0;
    }

    @Override
    public Boolean getData() {
        // the cached note is already at least this version
        int v = NoteCacheRepository.getInstance().getNoteVersion(getKey());
        // A stored version of 0 or less counts as absent, so the fetch still runs.
        if(v > 0 && v >= version){
            return true;
        }
        try {
            String resUrl = ApiUrls2.buildNoteUrl(AppManager.getInstance().getApp(), url, 0, 1, 0, 1080);
            String result = HttpHelper.fetchString(resUrl);
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.optInt("result") == 1){
                JSONObject data = jsonObject.optJSONObject("data");
                if(data != null) {
                    // This local shadows the field, so the cache records the version the server
                    // reports, not the requested one.
                    int version = data.optInt("version");
                    return NoteCacheRepository.getInstance().saveNote(url, result, version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
