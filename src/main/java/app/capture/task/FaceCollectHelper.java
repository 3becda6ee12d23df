package app.capture.task;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Gives each open web page an id (its page id when the opener gave one), so that a face collection
 * started by a page, or a task opened from it, can be tied back to that page.
 */
public class FaceCollectHelper {

    private static final FaceCollectHelper INSTANCE = new FaceCollectHelper();

    private final Map<Fragment, String> ids = new WeakHashMap<>();

    public static FaceCollectHelper getInstance() {
        return INSTANCE;
    }

    public synchronized String register(Fragment page) {
        return register(page, null);
    }

    public synchronized String register(Fragment page, String pageId) {
        String id = ids.get(page);
        if (id == null) {
            id = TextUtils.isEmpty(pageId) ? UUID.randomUUID().toString() : pageId;
            ids.put(page, id);
        }
        return id;
    }

    public synchronized void unregister(Fragment page) {
        ids.remove(page);
    }

    public synchronized String getCollectId(Fragment page) {
        return page == null ? null : ids.get(page);
    }

    public synchronized String getWebId(WebClient webClient) {
        for (Map.Entry<Fragment, String> entry : ids.entrySet()) {
            Fragment page = entry.getKey();
            if (page instanceof WebAppViewerFragment && ((WebAppViewerFragment) page).getWebClient() == webClient) {
                return entry.getValue();
            }
        }
        return null;
    }
}
