package app.voice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class session a page's background (type 2) audio recording belongs to: its id (a timestamp the page's
 * recorder sets; the id before it becomes the recording's id, and the class logs are kept under it), the
 * session's function config, and the sync that ends the session when the page closes its audio: the running
 * recording is stopped and uploaded, the page is told, and it closes.
 */
public class CurrentUser {
    private static CurrentUser instance;
    private String userId = "";
    private String funConfig;
    private SyncListener syncListener;

    public interface SyncListener {
        void sendResult(String json);

        void onClose();
    }

    public static synchronized CurrentUser getInstance() {
        if (instance == null) {
            instance = new CurrentUser();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    public void setSyncListener(SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    public void startSync() {
        AudioRecordManager manager = AudioRecordManager.getInstance();
        if (manager != null && (manager.getRecordState() == AudioRecordManager.STATE_RECORDING
                || manager.getRecordState() == AudioRecordManager.STATE_STOPED)) {
            manager.stopAndUpload();
        }
        SyncListener listener = syncListener;
        if (listener == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("closeAudio", 1);
            result.put("id", userId);
            result.put("funConfig", funConfig == null ? "" : funConfig);
            listener.sendResult(result.toString());
        } catch (JSONException ignore) {
        }
        listener.onClose();
    }

    public void stopSync() {
        syncListener = null;
    }
}
