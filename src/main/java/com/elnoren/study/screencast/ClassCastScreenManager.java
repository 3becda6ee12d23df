/*
 * Keeps one process-wide screen-cast state (none, off or on) and forwards teaching actions to a
 * cast receiver as asynchronous Retrofit calls. requestScreenStatus asks the server to switch the
 * state, stores the reply with setStatus, pushes it to every registered ProgressListener through
 * notifyStatusListeners, and starts ScreenCastServiceManager when the result is on. Nearly every
 * other public method sends only while status equals STATUS_ON, so until a status reply has
 * arrived they return silently. Each sender builds form parameters or a JSON string and enqueues a
 * call whose result is mostly ignored. The last cast URL is stored per account in a
 * shared-preferences file, and that file is wiped whenever listeners are told the state is off.
 */
package com.elnoren.study.screencast;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.library.network.Status;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.webkit.WebLink;

import json.gson.GsonProvider;
import app.log.Logger;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import app.widget.ToastUtils2;
import app.alarm.AlarmEventListener;
import app.alarm.ProgressListener;
import screencast.api.ScreenCastApi;
import screencast.api.ScreenCastUrls;
import screencast.control.ScreenCastPlayer;
import classroom.session.ScreenCastServiceManager;
import app.zendalin.hook.WebHookManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 投屏信息控制
 */

public class ClassCastScreenManager {

    /**
     * Filled lazily by getInstance; being public and static, any code can also read or overwrite
     * it directly.
     */
    public static ClassCastScreenManager instance;

    // 上次投屏的链接地址
    public static final String SCREEN_CAST_URL_KEY = "screen_cast_url";
    /**
     * One shared-preferences file holds the saved cast URL of every account; clearing it with
     * clearPrefs removes them all at once.
     */
    public static final String PREFS_NAME = "screenManager";

    //状态不存在
    public static final int STATUS_NONE = -1;
    //投屏关闭
    public static final int STATUS_OFF = 0;
    //投屏打开
    public static final int STATUS_ON = 1;

    /**
     * Stays STATUS_NONE until a successful status reply arrives. Only STATUS_ON lets the send
     * methods below make a request; NONE and OFF both make them return without effect.
     */
    public int status = STATUS_NONE;

    /**
     * Copy-on-write, so notifyStatusListeners can iterate while a listener adds or removes itself
     * without a ConcurrentModificationException; being a set, the same listener is held only once.
     */
    public CopyOnWriteArraySet<ProgressListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Re-entrancy guard: if a listener's onProgress calls notifyStatusListeners again, that nested
     * call returns at once instead of notifying in a loop.
     */
    public boolean notifying = false;

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static ClassCastScreenManager getInstance() {
        if (instance == null) {
            synchronized (ClassCastScreenManager.class) {
                if (instance == null) {
                    instance = new ClassCastScreenManager();
                }
            }
        }
        return instance;
    }

    /**
     * The toast shows the url only when it is non-empty. The reply body is parsed with Gson into
     * ScreenCastStatusResponseResult. On a successful reply with data, the new status is stored,
     * broadcast, and passed to the caller's listener. A non-2xx reply, a reply without data, or a
     * network failure only reports the unchanged current status through onProgress, so the caller
     * can restore its UI.
     */
    public void requestScreenStatus(final Context context, String url, boolean customUrl, int requestedStatus, final AlarmEventListener listener) {
        if (!CommonUtils2.isEmpty(url)) {
            ToastUtils2.showToast(context, url);
        }
        Map<String, Object> params = new HashMap<>();
        // When customUrl is true the map stays empty and no status is requested. Otherwise the
        // opposite state is asked for: requestedStatus 1 sends "status" 0, while 0 or -1 send 1.
        if (!customUrl) {
            // 请求切换为与当前相反的状态
            if (requestedStatus == STATUS_ON) {
                params.put("status", STATUS_OFF);
            } else {
                params.put("status", STATUS_ON);
            }
        }
        // The custom converter reads the whole body as a string before Gson parses it, so an
        // IOException while reading surfaces through onFailure.
        ApiClients.builder()
                .converter(new ResponseConverter<ScreenCastStatusResponseResult>() {
                    @Override
                    public ScreenCastStatusResponseResult convert(ResponseBody body) throws IOException {
                        return GsonProvider.fromJson(body.string(), ScreenCastStatusResponseResult.class);
                    }
                })
                .build("https://x.example/")
                .create(ScreenCastApi.class)
                .getScreenSwitchStatus(params)
                .enqueue(new Callback<ScreenCastStatusResponseResult>() {
                    @Override
                    public void onResponse(Call<ScreenCastStatusResponseResult> call, Response<ScreenCastStatusResponseResult> response) {
                        // isSuccessful covers HTTP 2xx only; any other code goes to the else
                        // branch at the end.
                        if (response.isSuccessful()) {
                            // The wrapper is built with Status.SUCCESS, code 200 and the parsed
                            // body, so the branch taken below depends on how Resource2 reports
                            // that status. The Throwable passed here carries no message.
                            Resource2<ScreenCastStatusResponseResult> resource = new Resource2<>(Status.SUCCESS, 200, response.body(), new Throwable());
                            if (resource.isLoading()) {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            } else if (resource.isSuccess()) {
                                if (resource.data != null) {
                                    // The status must be stored before notifyStatusListeners runs,
                                    // because listeners read the field, and an off value makes
                                    // that call clear the prefs file.
                                    setStatus(resource.data.getData());
                                    notifyStatusListeners(context);
                                    // The cast service is dispatched only when the new state is
                                    // on; an off reply leaves it alone.
                                    if (getStatus() == STATUS_ON) {
                                        ScreenCastServiceManager.getInstance().dispatch(context);
                                    }
                                    if (listener != null) {
                                        listener.onProgress(getStatus());
                                    }
                                } else {
                                    // The body parsed to null, so the caller only gets the status
                                    // it already had.
                                    if (listener != null) {
                                        listener.onProgress(getStatus());
                                    }
                                }
                            } else if (resource.isError()) {
                                if (listener != null) {
                                    // Passes only the message of the wrapped error.
                                    listener.onError(resource.error.getMessage());
                                }
                            }
                        } else {
                            if (listener != null) {
                                // Reached on any non-2xx reply; the stored status is left
                                // unchanged.
                                listener.onProgress(getStatus());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ScreenCastStatusResponseResult> call, Throwable throwable) {
                        if (listener != null) {
                            // A network or parse failure is reported as progress with the old
                            // status, not as an error.
                            listener.onProgress(getStatus());
                        }
                    }
                });
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only assigns the field. Listeners are not told; a caller that changes the status directly
     * must call notifyStatusListeners itself.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Does nothing for blank text or unless the status is on. The body holds a single "jsonData"
     * field built by buildCastJson with openInCurrent false. The reply body or the failure message
     * is only written to the debug log.
     */
    public void castResource(String text, int id) {
        if (CommonUtils2.isBlank(text)) return;
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                Map<String, Object> params = new HashMap<>();
                // buildCastJson puts the non-blank text into the "urls" array, with id as the
                // "type" value.
                params.put("jsonData", buildCastJson(text, id, false));
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .postToUrl(ScreenCastUrls.resourceToScreenUrl(), params)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                Logger.debug(ClassCastScreenManager.class.getName(), response.body());
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Logger.debug(ClassCastScreenManager.class.getName(), throwable.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Works like castResource, but forwards flag to buildCastJson, which adds "openInCurrent" only
     * when id is 2 and flag is true.
     */
    public void castResourceWithFlag(String text, int id, boolean flag) {
        if (CommonUtils2.isBlank(text)) return;
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                Map<String, Object> params = new HashMap<>();
                params.put("jsonData", buildCastJson(text, id, flag));
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .postToUrl(ScreenCastUrls.resourceToScreenUrl(), params)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                Logger.debug(ClassCastScreenManager.class.getName(), response.body());
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Logger.debug(ClassCastScreenManager.class.getName(), throwable.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Both callbacks are empty, so a failed request is not reported anywhere.
     */
    public void sendCastRequest(String text, int id) {
        if (CommonUtils2.isBlank(text)) return;
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .sendNoticeToScreen(text, id)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        }
    }

    /**
     * Unlike its neighbours this sender has no blank check, so empty or null text is still passed
     * on while the status is on.
     */
    public void sendCourseNum(String text, int id) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .sendCatalogToScreen(text, id)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        }
    }

    /**
     * The seconds value is sent as decimal text through string concatenation, for example 90
     * becomes "90".
     */
    public void sendTimedRequest(String endTime, long seconds, int screentype) {
        if (CommonUtils2.isBlank(endTime)) return;
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .sendTopicToScreen(endTime, "" + seconds, screentype)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        }
    }

    /**
     * A blank url returns before the status check; opt is passed through unchanged.
     */
    public void sendResourceRequest(String url, int opt) {
        if (CommonUtils2.isBlank(url)) return;
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .sendNoteToScreen(url, opt)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        }
    }

    /**
     * Posts to the scroll URL with resType "3". Concatenating with "" turns a null uuid into the
     * text "null" instead of leaving the value out. Only type 2 adds controlMoveType "1"; any
     * other type omits that key.
     */
    public void sendUuidControl(String uuid, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("resType", "3");
                    params.put("direction", "" + direction);
                    params.put("uuid", "" + uuid);
                    // The same type 2 to controlMoveType "1" rule is used by every scroll-URL
                    // sender in this class.
                    if (type == 2) {
                        params.put("controlMoveType", "1");
                    }
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .postToUrl(url, params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * resType "10"; the two long times are sent as decimal strings. This sender has no try/catch,
     * so an exception thrown while building the call reaches the caller.
     */
    public void sendPanelControl(int messageType, String panelId, long timeLong, long atime, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();
                Map<String, Object> params = new HashMap<>();
                params.put("resType", "10");
                params.put("direction", "" + direction);
                params.put("messageType", "" + messageType);
                params.put("panelid", panelId);
                params.put("timeLong", "" + timeLong);
                params.put("atime", "" + atime);
                if (type == 2) {
                    params.put("controlMoveType", "1");
                }
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .postToUrl(url, params)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {

                            }
                        });
            }
        }
    }

    /**
     * resType "6". The xxtParam value travels under the key "uuid", and topicId goes into the map
     * as a Long object rather than a string.
     */
    public void sendTopicControl(String xxtParam, long topicId, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("resType", "6");
                    params.put("direction", "" + direction);
                    params.put("uuid", xxtParam);
                    params.put("topicId", topicId);
                    if (type == 2) {
                        params.put("controlMoveType", "1");
                    }
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .postToUrl(url, params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * resType "4". The chapter number is stored as an Integer under "num", while direction is
     * stringified like everywhere else.
     */
    public void sendChapterControl(String courseId, String chapterId, int chapterNum, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("resType", "4");
                    params.put("direction", "" + direction);
                    params.put("courseId", courseId);
                    params.put("chapterId", chapterId);
                    params.put("num", chapterNum);
                    if (type == 2) {
                        params.put("controlMoveType", "1");
                    }
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .postToUrl(url, params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * resType "9", carrying only the idCode and direction besides the optional move flag.
     */
    public void sendIdCodeControl(String idCode, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("resType", "9");
                    params.put("direction", "" + direction);
                    params.put("idCode", idCode);
                    if (type == 2) {
                        params.put("controlMoveType", "1");
                    }
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .postToUrl(url, params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * resType "8", carrying the course id and direction besides the optional move flag.
     */
    public void sendCourseControl(String courseId, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("resType", "8");
                    params.put("direction", "" + direction);
                    params.put("courseId", courseId);
                    if (type == 2) {
                        params.put("controlMoveType", "1");
                    }
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .postToUrl(url, params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Unlike the other scroll senders, resType goes in as the Integer 100 rather than a string.
     * The uuid argument is sent as "teachingPlanId", with null turned into the text "null".
     */
    public void sendTeachingPlan(String uuid, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("resType", 100);
                    params.put("direction", "" + direction);
                    params.put("teachingPlanId", "" + uuid);
                    if (type == 2) {
                        params.put("controlMoveType", "1");
                    }
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .postToUrl(url, params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sets no resType. The percent is added only when non-empty, while screenUrl is put even when
     * url is null.
     */
    public void sendScreenPercent(int direction, String percent, String url) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String realUrl = ScreenCastUrls.scrollUrl();

                Map<String, Object> params = new HashMap<>();
                params.put("direction", "" + direction);
                if (!CommonUtils2.isEmpty(percent))
                    params.put("percent", percent);
                params.put("screenUrl", url);

                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .postToUrl(realUrl, params)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {

                            }
                        });
            }
        }
    }

    /**
     * A general scroll sender where the caller chooses resType, which is stringified (for example
     * 7 becomes "7"). The percent and controlMoveType keys follow the same optional rules as the
     * senders above.
     */
    public void sendResTypeControl(int resType, int direction, String percent, String url, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String realUrl = ScreenCastUrls.scrollUrl();

                Map<String, Object> params = new HashMap<>();
                params.put("direction", "" + direction);
                params.put("resType", "" + resType);
                if (!CommonUtils2.isEmpty(percent))
                    params.put("percent", percent);
                if (type == 2) {
                    params.put("controlMoveType", "1");
                }
                params.put("screenUrl", url);

                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .postToUrl(realUrl, params)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {

                            }
                        });
            }
        }
    }

    /**
     * Passes the url and text straight to chooseClass. The try/catch only covers exceptions thrown
     * while building or enqueuing the call.
     */
    public void sendStringParam(final String text, String url) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                try {
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .chooseClass(url, text)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * A null or empty map returns before the status check, so nothing is sent even when casting is
     * on.
     */
    public void sendParams(HashMap<String, String> params) {
        if (params == null || params.isEmpty()) return;
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .sendTeachPlan(params)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {

                            }
                        });

            }
        }
    }

    /**
     * Registers the listener only for a non-null owner that is not yet destroyed, and adds an
     * observer that removes it on ON_DESTROY. This keeps the singleton's set from holding a dead
     * screen. If the listener is already in the set, no observer is added, so one added earlier
     * through addListener is not tied to this owner.
     */
    public void bindListener(LifecycleOwner owner, final ProgressListener listener) {
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            removeListener(listener);
                        }
                    }
                });
            }
        }
    }

    /**
     * No lifecycle binding here: the caller must call removeListener or clearListeners, or the
     * singleton keeps the listener for as long as the process lives.
     */
    public void addListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Tolerates a null listener and an empty set, in which case nothing changes.
     */
    public void removeListener(ProgressListener listener) {
        if (listener != null) {
            if (listeners != null && !listeners.isEmpty()) {
                listeners.remove(listener);
            }
        }
    }

    public void clearListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.clear();
        }
    }

    /**
     * Each listener receives the current status value, not a value passed in. When that value is
     * STATUS_OFF the whole prefs file is cleared, dropping the saved cast URL of every account.
     * Context is read only in that case, so it must be non-null whenever the status is off.
     */
    public void notifyStatusListeners(Context context) {
        if (notifying) return;
        notifying = true;
        if (listeners != null && !listeners.isEmpty()) {
            for (ProgressListener listener : listeners) {
                listener.onProgress(status);
            }
        }
        // Runs after the listeners, so a listener that calls loadScreenUrl during onProgress still
        // sees the saved URL.
        if (status == STATUS_OFF) {
            SharedPrefs.clearPrefs(context.getApplicationContext(), PREFS_NAME);
        }
        // Reset only on normal completion; if a listener throws, the flag stays true and every
        // later notification is skipped.
        notifying = false;
    }

    /**
     * Example: text "a", type 2, openInCurrent true gives type 2, opt 1, openInCurrent 1 and urls
     * ["a"]. With type 3 the same call omits openInCurrent. For blank text only type and opt 1
     * remain, with no urls key. A JSONException is printed and whatever was already put is
     * returned.
     */
    public static String buildCastJson(String text, int type, boolean openInCurrent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("opt", 1);
            JSONArray jsonArray = new JSONArray();
            if (!CommonUtils2.isBlank(text)) {
                if (type == 2 && openInCurrent)
                    jsonObject.put("openInCurrent", 1);
                jsonArray.put(text);
                jsonObject.put("urls", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A type of -1 leaves out the type key, and an empty url leaves out url, while opt is always
     * present. For example (5, 0, "") yields only type 5 and opt 0.
     */
    public static String buildTypeJson(int type, int opt, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type != -1)
                jsonObject.put("type", type);
            if (!CommonUtils2.isEmpty(url))
                jsonObject.put("url", url);
            jsonObject.put("opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Acts only on type 2 with a non-empty url, posting jsonData with type 2, opt 0 and the url.
     * Every other type is ignored without a request.
     */
    public void sendTypeWithUrl(int type, String url) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                if (type == 2) {
                    try {
                        if (!CommonUtils2.isEmpty(url)) {
                            String realUrl = ScreenCastUrls.resourceToScreenUrl();
                            Map<String, Object> params = new HashMap<>();
                            params.put("jsonData", buildTypeJson(type, 0, url));

                            ApiClients.createRequest("https://x.example/")
                                    .create(ScreenCastApi.class)
                                    .postToUrl(realUrl, params)
                                    .enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {

                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable throwable) {

                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Passes an empty url, so the jsonData carries only type and opt 0, or just opt when type is
     * -1.
     */
    public void sendTypeControl(int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String realUrl = ScreenCastUrls.resourceToScreenUrl();
                Map<String, Object> params = new HashMap<>();
                params.put("jsonData", buildTypeJson(type, 0, ""));
                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .postToUrl(realUrl, params)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {

                            }
                        });
            }
        }
    }

    /**
     * Sends a form field "data" whose value is a JSON object holding only the "cmd" string shown,
     * exactly as written. The JSONException from put is caught by the surrounding catch.
     */
    public void closePptLiveScreen() {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", "colsePPTLiveScreen");
                    params.put("data", jsonObject.toString());
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .sendCmdToClient(params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Parses data and copies every entry of its inner "data" object into the form as strings,
     * after direction and controlMoveType. A key with the same name therefore overwrites them. For
     * example {"data":{"resType":5}} sends direction plus resType "5".
     */
    public void sendDirectionalControl(String data, int direction, int type) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String url = ScreenCastUrls.scrollUrl();

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("direction", "" + direction);
                    if (type == 2) {
                        params.put("controlMoveType", "1");
                    }
                    // If data is not valid JSON, a JSONException is thrown here. If it has no
                    // "data" object, optJSONObject returns null and keys() on the next line throws
                    // a NullPointerException. Both are caught below, so nothing is sent in either
                    // case.
                    JSONObject jsonObject = new JSONObject(data).optJSONObject("data");
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        params.put(key, jsonObject.optString(key));
                    }
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .postToUrl(url, params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every argument is folded into the request URL by ScreenCastUrls, and no body is built here.
     * The names are passed in the order that builder takes them.
     */
    public void sendPlayControl(String price, String url, int screenUrl, int playTime, int duration) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String realUrl = ScreenCastUrls.courseChapterToScreenUrl(price, url, screenUrl, playTime, duration);

                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .fetchPageUrl(realUrl)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        }
    }

    /**
     * The opt value only shapes the URL that ScreenCastUrls builds, which is then fetched with
     * empty callbacks.
     */
    public void sendCourseChapterOpt(int opt) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                String realUrl = ScreenCastUrls.courseChapterOptUrl(opt);

                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .fetchPageUrl(realUrl)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        }
    }

    /**
     * The native cast player is released before the web control page opens. The page gets the
     * media fields as post data, with mimeType 3 and toolbar type 2, through the hook handler. Any
     * exception, including one from release, is printed and swallowed.
     */
    public void openCastWebPage(Context context, String videoURL, String hd, String sd, String md, String name) {
        try {
            if (status != STATUS_NONE) {
                if (status == STATUS_ON) {
                    ScreenCastPlayer.getInstance().release();

                    String url = ScreenCastUrls.videoControlPageUrl();
                    WebLink webLink = new WebLink();
                    webLink.setUrl(url);
                    webLink.setPostFields(buildMediaParams(videoURL, hd, sd, md, name, 3));
                    webLink.setToolbarType(2);
                    WebHookManager.getInstance().getHookHandler().openLink(context, webLink);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the single video in a one-item list and starts playback at index 0. Exceptions are
     * printed and swallowed.
     */
    public void openMediaPlayer(Context context, String videoURL, String name) {
        try {
            if (status != STATUS_NONE) {
                if (status == STATUS_ON) {
                    List<MediaData> mediaDataList = new ArrayList<>();
                    mediaDataList.add(new MediaData(videoURL, name));
                    ScreenCastPlayer.getInstance().start(context, mediaDataList, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The LinkedHashMap keeps the post fields in insertion order. With an empty name only videoURL
     * and mimeType are sent, so hd, sd and md are dropped even when given.
     */
    private HashMap<String, String> buildMediaParams(String videoURL, String hd, String sd, String md, String name, int mimeType) {
        HashMap<String, String> params = new LinkedHashMap<>();
        if (!CommonUtils2.isEmpty(name)) {
            params.put("videoURL", videoURL);
            params.put("hd", hd);
            params.put("sd", sd);
            params.put("md", md);
            params.put("name", name);
            params.put("mimeType", "" + mimeType);
        } else {
            params.put("videoURL", videoURL);
            params.put("mimeType", "" + mimeType);
        }

        return params;
    }

    /**
     * Same name rule as buildMediaParams without the quality variants: an empty name leaves only
     * videoURL and mimeType.
     */
    private HashMap<String, String> buildSimpleMediaParams(String videoURL, String name, int mimeType) {
        HashMap<String, String> params = new LinkedHashMap<>();
        if (!CommonUtils2.isEmpty(name)) {
            params.put("videoURL", videoURL);
            params.put("name", name);
            params.put("mimeType", "" + mimeType);
        } else {
            params.put("videoURL", videoURL);
            params.put("mimeType", "" + mimeType);
        }

        return params;
    }

    /**
     * The key is the account puid followed by SCREEN_CAST_URL_KEY, so each account keeps its own
     * URL in the shared file. A current account must exist when this is called.
     */
    public void saveScreenUrl(Context context, String url) {
        SharedPrefs.putString(context.getApplicationContext(), PREFS_NAME, AccountManager.getInstance().getAccount().getPuid() + SCREEN_CAST_URL_KEY, url);
    }

    /**
     * Clears the whole prefs file, covering every account, and does so only while the status is
     * STATUS_OFF; in any other state it does nothing.
     */
    public void clearScreenUrl(Context context, String url) {
        if (status == STATUS_OFF) {
            SharedPrefs.clearPrefs(context.getApplicationContext(), PREFS_NAME);
        }
    }

    /**
     * Uses the same puid-based key as saveScreenUrl and returns "" when nothing is stored for the
     * current account.
     */
    public String loadScreenUrl(Context context) {
        return SharedPrefs.getString2(context.getApplicationContext(), PREFS_NAME, AccountManager.getInstance().getAccount().getPuid() + SCREEN_CAST_URL_KEY, "");
    }

    /**
     * The values go to sendImMessageToScreen as separate arguments; only a failure is logged, and
     * a reply is ignored.
     */
    public void sendPanelMessage(Context context, String imChatGUID, int messageType, String sender, long timeData, long atime, int opt) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {
                Map<String, Object> params = new HashMap<>();
                params.put("panelid", imChatGUID);
                params.put("messageType", "" + messageType);
                params.put("puid", sender);
                params.put("timeLong", "" + timeData);
                params.put("atime", "" + atime);
                params.put("opt", opt);

                ApiClients.createRequest("https://x.example/")
                        .create(ScreenCastApi.class)
                        .sendImMessageToScreen(imChatGUID, messageType, sender, timeData, atime, opt)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Logger.debug(ClassCastScreenManager.class.getName(), throwable.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Expects content to be a JSON object. A missing or zero "toScreen" stops without a request,
     * and a missing "toScreenUrl" becomes "". Otherwise it sends "data" as a JSON object with cmd
     * "toScreen" and content {"opt":1,"url":...}. Invalid JSON throws inside the try and is
     * caught, so nothing is sent.
     */
    public void sendToScreen(String content) {
        if (status != STATUS_NONE) {
            if (status == STATUS_ON) {

                try {
                    // Blank content is checked only after the status check, so it returns silently
                    // in every state.
                    if (CommonUtils2.isBlank(content)) return;
                    Map<String, Object> params = new HashMap<>();
                    JSONObject contentObject = new JSONObject(content);
                    int toScreen = contentObject.optInt("toScreen", 0);
                    String toScreenUrl = contentObject.optString("toScreenUrl");
                    if (toScreen == 0) return;
                    JSONObject jsonObject = new JSONObject();
                    JSONObject contentJsonObject = new JSONObject();
                    jsonObject.put("cmd", "toScreen");
                    contentJsonObject.put("opt", 1);
                    contentJsonObject.put("url", toScreenUrl);
                    jsonObject.put("content", contentJsonObject);
                    params.put("data", jsonObject.toString());
                    ApiClients.createRequest("https://x.example/")
                            .create(ScreenCastApi.class)
                            .sendCmdToClient(params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
