/*
 * Polls the server once a minute to see whether the app version it reports is still enabled. Each
 * tick runs on the io scheduler. If no version is cached, it fetches one with requestVersion, then
 * asks requestStatus for that version's status. A disabled status emits true, and the main-thread
 * observer clears the cached version and calls the callback. start installs the callback and
 * starts polling at most once until stop disposes the subscription and resets the flag.
 */
package app.course.chapter.url;

import com.elnoren.study.account.AccountManager;

import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.misavio.settings.ConfigItem;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.request.RequestBuilder;
import app.verify.VerifyBodyParser;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import retrofit2.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {
    public static final String TAG = "f";
    /**
     * Guards against a second poll; volatile so the fast check outside the lock sees writes from
     * other threads.
     */
    public volatile boolean checking;

    public interface VersionCallback {
        void onVersionOutdated();
    }

    /**
     * Read on the main thread in onNext; stop nulls it so later ticks call nothing.
     */
    public VersionCallback callback;

    /*轮询当前版本*/
    public String serverVersion;

    public Disposable disposable;

    public static VersionChecker instance;


    private void startPolling() {
        // Double-checked so concurrent start calls create one subscription; a later start only
        // swaps the callback.
        if (checking) return;
        synchronized (VersionChecker.class) {
            if (checking) return;
            checking = true;
        }

        Observable.interval(0, 60, TimeUnit.SECONDS, Schedulers.io()).map(new Function<Long, Boolean>() {
            @Override
            public Boolean apply(Long aLong) throws Exception {
                // Emits true only when a version is known and its config says disabled; a missing
                // puid, failed request or bad JSON all give false.
                ConfigItem config = null;

                /*请求版本*/
                if (StringUtils3.isEmpty(serverVersion)) {
                    serverVersion = requestVersion();
                }

                if (!StringUtils3.isEmpty(serverVersion)) {
                    /*请求该版本状态配置*/
                    config = requestStatus(serverVersion);
                    if (config != null && !config.isEnabled) {
                        return true;
                    }
                }
                return false;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return Observable.interval(60, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Boolean b) {
                        // Clearing the cached version makes the next tick ask for the version
                        // again; if the server still reports a disabled version, the callback
                        // fires again each minute.
                        if (Boolean.TRUE == b) {
                            serverVersion = null;
                            if (callback != null) {
                                callback.onVersionOutdated();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(TAG, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private ConfigItem parseStatus(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            ConfigItem config = new ConfigItem();
            // A missing "status" counts as enabled, so only an explicit false can trigger the
            // callback; "mes" goes into the key field.
            config.isEnabled = jsonObject.optBoolean("status", true);
            config.key = jsonObject.optString("mes");
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs a blocking request on the calling io thread; an empty puid returns null without a
     * network call, and a failed request, unsuccessful response or empty body all give null.
     */
    private ConfigItem requestStatus(String serverVersion) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) return null;
        String url = ApiUrls.monitorVersionUrl(puid, serverVersion);
        try {
            Response<ConfigItem> response = new RequestBuilder().setParser(
                    new VerifyBodyParser<ConfigItem>(AppManager.getInstance().getContext(), null, () -> {}) {
                        @Override
                        public ConfigItem parseText(String responseText) throws IOException {
                            return parseStatus(responseText);
                        }
                    }
            ).setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.passportUrl).create(CourseService.class).fetchServerStatus(url)
                    .execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String parseVersion(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or false status gives null; a missing version gives an empty string, which
            // the poll treats as unknown and requests again next tick.
            if (!jsonObject.optBoolean("status", false)) return null;
            return jsonObject.optString("version");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same blocking pattern as requestStatus, against the version URL for the current account.
     */
    private String requestVersion() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) return null;
        String url = ApiUrls.mobileVersionUrl(puid);
        try {
            Response<String> response = new RequestBuilder().setParser(
                    new VerifyBodyParser<String>(AppManager.getInstance().getContext(), null, () -> {}) {
                        @Override
                        public String parseText(String responseText) throws IOException {
                            return parseVersion(responseText);
                        }
                    }
            ).setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.passportUrl)
                    .create(CourseService.class)
                    .fetchVersion(url)
                    .execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lazily creates the single shared checker under the class lock.
     */
    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }
        return instance;
    }

    public void start(VersionCallback callback) {
        this.callback = callback;
        startPolling();
    }

    /**
     * Clears the callback before disposing so a tick already queued for the main thread calls
     * nothing. Resetting checking lets a later start begin a new poll.
     */
    public void stop() {
        this.callback = null;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        checking = false;
        disposable = null;
    }
}
