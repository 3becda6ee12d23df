/*
 * Drives casting a media playlist through a floating media panel, held as a lazily created
 * singleton. start checks overlay permission, then init copies the list and wires the panel with
 * its URL loader and status listener. If the cast service already runs, init subscribes to socket
 * progress and shows the panel at once; otherwise it starts the service and finishes setup when
 * the socket connects. When the panel asks for an item, its media-info path is fetched and the
 * JSON's mp3 address goes back through MediaUrlCallback. Panel status 3 or cast progress 0
 * unregisters the listeners and drops the singleton.
 */
package screencast.control;

import android.content.Context;
import android.os.Handler;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.R;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.study.screencast.controllerpanel.MediaExtField;
import com.elnoren.study.screencast.controllerpanel.MediaPanelController;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import exception.message.ExceptionMessages;
import app.network.ApiClients;
import app.widget.ToastUtils2;
import com.android.common.utils.CommonUtils;
import app.util2.OverlayPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.alarm.ProgressListener;
import screencast.api.ScreenCastApi;
import classroom.session.ScreenCastServiceManager;
import app.stomp.StompClientManager;
import app.stomp.listener.StatusListener;
import classroom.socket.SocketState;

public class ScreenCastPlayer {
    /**
     * destroy clears this, so the next getInstance builds a fresh player, while older references
     * keep a player whose mediaList is null.
     */
    public static ScreenCastPlayer instance = null;
    public Context context;
    public List<MediaData> mediaList;
    /**
     * Index passed to the panel both with the list and when it is shown.
     */
    public int startIndex;
    /**
     * -1 until attachPanel runs; then it is the time token handed to the panel together with the
     * list.
     */
    public long startTime;
    /**
     * True once progress is subscribed for the current connection. An idle socket resets it, so a
     * reconnect subscribes again.
     */
    public boolean initialized;
    /**
     * Created on the constructing thread's Looper, and progress frames are posted through it, so
     * the first getInstance must run on a thread that has a Looper.
     */
    public Handler handler;

    public StatusListener playbackListener;
    public MediaUrlLoader seekListener;
    public PanelStatusListener panelListener;
    public ProgressListener castListener;

    /**
     * Without overlay permission nothing is set up: the user is told and sent to grant it, and
     * start must be called again afterwards.
     */
    public void start(Context context, List<MediaData> list, int index) {
        if (OverlayPermission.canDrawOverlays(context)) {
            init(context, list, index);
            return;
        }
        ToastUtils2.showToast(context, R.string.study_screencast_permission_tip_allow_system_alert_window);
        OverlayPermission.requestOverlayPermission(context);
    }

    public void stop() {
        // Stops playback on the panel only; listeners and the singleton stay in place.
        MediaPanelController.getInstance().stop();
    }

    public void release() {
        // Cast status 1 decides whether the panel is hidden; the listeners are removed below in
        // every case.
        boolean validState = ClassCastScreenManager.getInstance().getStatus() == 1;
        boolean isPlaying = validState;
        if (isPlaying) {
            hidePanel();
        }
        // Removed again here because hidePanel only removes them while the panel is showing.
        StompClientManager.getInstance().removeStatusListener(this.playbackListener);
        ClassCastScreenManager.getInstance().removeListener(this.castListener);
        destroy();
    }

    /**
     * ScreenCastSocketSync passes the progress time and duration, both in milliseconds, as these
     * two arguments.
     */
    public void seekPanel(int currentIndex, int percent) {
        MediaPanelController.getInstance().updateProgress(currentIndex, percent);
    }

    private void init(Context context, List<MediaData> mediaList, int index) {
        // A null list leaves the player unchanged and registers nothing.
        if (mediaList != null) {
            // Keeps the application context, so the long-lived singleton does not retain the
            // caller's Activity.
            this.context = context.getApplicationContext();
            // The caller's items are copied into the player's own list, so later changes to the
            // caller's list do not reach the panel.
            this.mediaList.clear();
            this.mediaList.addAll(mediaList);
            this.startIndex = index;
            // The panel is wired before the socket listener is added, so a connect event finds the
            // loader and the list already in place.
            attachPanel();
            StompClientManager.getInstance().addStatusListener(playbackListener);
            // A service that already runs may already be connected, and then no connect event
            // arrives, so subscribing and showing happen here. Otherwise the service is started
            // and playbackListener finishes setup on connect.
            this.initialized = ScreenCastServiceManager.getInstance().isRunning();
            Object msg = "hasinit:" + this.initialized;
            if (this.initialized) {
                subscribeSocket();
                showPanel();
                return;
            }
            ScreenCastServiceManager.getInstance().start(context);
        }
    }

    private void hidePanel() {
        // Listener removal is tied to the panel being visible; release removes the listeners
        // itself for a hidden panel.
        if (MediaPanelController.getInstance().isShowing()) {
            MediaPanelController.getInstance().hide();
            StompClientManager.getInstance().removeStatusListener(this.playbackListener);
            ClassCastScreenManager.getInstance().removeListener(this.castListener);
        }
    }


    private void destroy() {
        // Nulling the list makes in-flight URL lookups skip caching. Clearing instance makes the
        // next getInstance start fresh.
        if (this.mediaList != null) {
            this.mediaList.clear();
            this.mediaList = null;
        }
        instance = null;
    }

    /**
     * Creates a player on first use, and again after destroy has cleared instance.
     */
    public static ScreenCastPlayer getInstance() {
        if (instance == null) {
            instance = new ScreenCastPlayer();
        }
        return instance;
    }

    public ScreenCastPlayer() {
        this.startTime = -1;
        this.mediaList = new ArrayList();
        this.initialized = false;
        this.handler = new Handler();
        // Socket status drives subscription. The first connected event after start or after idle
        // subscribes to progress and notifies the panel; later connected events are ignored until
        // an idle state resets the flag.
        this.playbackListener = new StatusListener() {
            @Override
            public void onStatusChanged(SocketState state) {
                if (state.isConnected()) {
                    if (!ScreenCastPlayer.this.initialized) {
                        ScreenCastPlayer.this.subscribeSocket();
                        MediaPanelController.getInstance().onConnected();
                        ScreenCastPlayer.this.initialized = true;
                    }
                } else if (state.isIdle()) {
                    ScreenCastPlayer.this.initialized = false;
                }
            }
        };
        // Resolves the item's media-info path from this player's list at the index the panel
        // requests.
        this.seekListener = new MediaUrlLoader() {
            @Override
            public void loadMediaUrl(long time, int index, MediaUrlCallback callback) {
                ScreenCastPlayer.this.requestMediaUrl(ScreenCastPlayer.this.mediaList.get(index).getMediaInfoPath(), time, index, callback);
            }
        };
        this.panelListener = new PanelStatusListener() {
            @Override
            public void onPanelStatus(int status) {
                // Only status 3 tears down. Exceptions are caught, so a failure here does not
                // propagate into the panel's callback.
                if (status == 3) {
                    try {
                        StompClientManager.getInstance().removeStatusListener(ScreenCastPlayer.this.playbackListener);
                        ClassCastScreenManager.getInstance().removeListener(ScreenCastPlayer.this.castListener);
                        ScreenCastPlayer.this.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.castListener = new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Progress 0 from the cast manager hides the panel and destroys the player; other
                // values are ignored.
                if (progress == 0) {
                    ScreenCastPlayer.this.hidePanel();
                    ScreenCastPlayer.this.destroy();
                }
            }
        };
    }

    private void showPanel() {
        MediaPanelController.getInstance().show(this.startIndex);
    }

    private void subscribeSocket() {
        ScreenCastSocketSync.getInstance().register(this.handler);
    }

    private void attachPanel() {
        MediaPanelController.getInstance().init(this.context, 0);
        MediaPanelController.getInstance().setMediaUrlLoader(this.seekListener);
        MediaPanelController.getInstance().setPanelStatusListener(this.panelListener);
        // Each attach makes a new time token, which the panel receives with the list.
        this.startTime = System.currentTimeMillis();
        MediaPanelController.getInstance().setMediaList(this.startTime, null, this.mediaList, this.startIndex);
        // castListener is removed again in release, in hidePanel, or on panel status 3.
        ClassCastScreenManager.getInstance().addListener(this.castListener);
    }

    private void requestMediaUrl(String url, long time, int index, MediaUrlCallback callback) {
        if (callback != null) {
            // onMediaReady is reported before the request is sent. The final outcome follows
            // through onMediaReadyWithExt or onMediaFailed.
            callback.onMediaReady(time, index);
        }
        // The absolute media-info URL given to fetchUrl overrides the client's base address.
        ApiClients.createRequest("https://course-api.screen-portal.example/", true).create(ScreenCastApi.class).fetchUrl(url).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                ScreenCastPlayer.this.dispatchResult(time, index, ScreenCastPlayer.this.errorResponse(throwable), callback);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A response without a body is handled like an empty reply by parseMediaResponse.
                if (response != null) {
                    ScreenCastPlayer.this.dispatchResult(time, index, ScreenCastPlayer.this.parseMediaResponse(response.body()), callback);
                }
            }
        });
    }

    private ResponseResult errorResponse(Throwable throwable) {
        // Turns the failure into result 0 with a message derived from the throwable.
        String errorMessage = ExceptionMessages.getErrorMessage(throwable);
        ResponseResult responseResult = new ResponseResult();
        responseResult.setResult(0);
        responseResult.setErrorMsg(errorMessage);
        return responseResult;
    }

    private ResponseResult parseMediaResponse(String response) {
        ResponseResult responseResult = new ResponseResult();
        // A blank reply returns a result with no fields set.
        if (CommonUtils.isBlank(response)) {
            return responseResult;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only result 1 with a non-blank data.mp3 succeeds. For example,
            // {"result":1,"data":{"mp3":"a.mp3"}} sets data to a.mp3 and result to 1, while
            // {"result":0,"errorMsg":"x"} passes x on as the error.
            if (jsonObject.optInt("result") == 1) {
                // getJSONObject throws when data is missing or is not an object, and the catch
                // below turns that into the fallback message.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    String musicUrl = dataObject.optString("mp3");
                    if (CommonUtils.isBlank(musicUrl)) {
                        responseResult.setErrorMsg("暂时无法播放，请稍后再试!");
                    } else {
                        responseResult.setData(musicUrl);
                        responseResult.setResult(1);
                    }
                } else {
                    responseResult.setErrorMsg("暂时无法播放，请稍后再试!");
                }
            } else {
                responseResult.setErrorMsg(jsonObject.optString("errorMsg", "暂时无法播放，请稍后再试!"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responseResult.setErrorMsg("暂时无法播放，请稍后再试!");
        }
        return responseResult;
    }

    /**
     * On success the fetched URL is cached into the media item, but only when a callback was
     * given. The cache step is skipped if mediaList has been destroyed meanwhile.
     */
    private void dispatchResult(long time, int index, ResponseResult responseResult, MediaUrlCallback callback) {
        // Any result other than 1 reports failure with the stored message and a null exception.
        if (responseResult.getResult() == 1) {
            String musicUrl = (String) responseResult.getData();
            if (callback != null) {
                MediaExtField mediaExtField = new MediaExtField();
                mediaExtField.setUrl(musicUrl);
                callback.onMediaReadyWithExt(time, index, mediaExtField);
                if (this.mediaList != null) {
                    this.mediaList.get(index).setMediaPath(musicUrl);
                }
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onMediaFailed(time, index, null, responseResult.getErrorMsg());
        }
    }
}
