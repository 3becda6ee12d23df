/*
 * Wraps the server calls for video playback (video info, play reports, alternative lines and
 * subtitles) and stores play records locally. Each network method builds a Retrofit call against
 * ServerUrls.mooc1ApiUrl, attaches a verify parser or interceptor tied to the given owner and
 * callback, enqueues it, and turns the answer into a Result published through LiveData, with
 * status 0 for failures. Subtitle loading shares the resultLiveData field: loadSubtitle resolves
 * the subtitle URL, and checks the cache path from buildLocalPath. It then either publishes the
 * cached file or passes control to downloadToLocal, which writes the file through saveBody before
 * publishing. Record persistence goes through the PlayerDatabase singleton.
 */
package app.video.cache;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.videoplayer.db.PlayerDatabase;
import com.fanzhou.loader.Result;

import app.misavio.AppConstants;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.okhttp.interceptor.ScheduleDao;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.net.http2.StringUtils3;
import app.util2.ErrorMessages;
import app.util2.Md5Utils;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.verify.VerifyInterceptorProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class VideoLoader {
    /**
     * Shared by loadSubtitle and downloadToLocal, so every subtitle request on this instance
     * publishes here; an observer of one call also sees the results of later calls.
     */
    public MutableLiveData<Result> resultLiveData = new MutableLiveData();

    /**
     * The body is parsed by VideoParser.parseQuizList. A non-2xx answer yields status 0 with no
     * message, while a transport failure yields status 0 with a message from ErrorMessages.
     */
    public LiveData<Result> loadVideoInfo(Context context, String url, LifecycleOwner owner, VerifyCallback callback) {
        // A fresh LiveData for each call, so each caller observes only its own request.
        MutableLiveData<Result> liveData = new MutableLiveData<Result>();
        new RequestBuilder()
                .parser(new VerifyBodyParser<Result>(context, owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return VideoParser.parseQuizList(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(VideoApi.class)
                .getVideoInfo(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            // A successful response's body is passed on as it is, whatever status
                            // the parser gave it.
                            Result result = response.body();
                            liveData.setValue(result);
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String errorMsg = ErrorMessages.getErrorMessage(context, t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(errorMsg);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /** GETs the url; the result holds the answer's text (status 1), or the error (status 0). */
    public LiveData<Result> request(Context context, String url, LifecycleOwner owner, VerifyCallback callback) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        // Hits the same reportPlay endpoint as reportPlayTime, but hands the raw body text back to
        // the caller instead of dropping it.
        new RequestBuilder()
                .parser(new VerifyBodyParser<Result>(context, owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        Result result = new Result();
                        result.setStatus(1);
                        result.setData(text);
                        return result;
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(VideoApi.class)
                .reportPlay(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // Unlike loadVideoInfo, a null body on a 2xx answer is also turned into a
                        // status 0 result.
                        Result result = response.isSuccessful() ? response.body() : null;
                        if (result == null) {
                            result = new Result();
                            result.setStatus(0);
                        }
                        liveData.setValue(result);
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(ErrorMessages.getErrorMessage(context, t));
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Fire-and-forget: both callbacks are empty, so neither the answer nor any error reaches the
     * caller. The parser stores the text without setting a status.
     */
    public void reportPlayTime(Context context, String url, LifecycleOwner owner, VerifyCallback callback) {
        new RequestBuilder()
                .parser(new VerifyBodyParser<Result>(context, owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        Result result = new Result();
                        result.setData(text);
                        return result;
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(VideoApi.class)
                .reportPlay(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {

                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {

                    }
                });
    }

    /**
     * Builds its own client instead of the shared default one, adding ScheduleDao(2) and the
     * verify interceptor. The converter below replaces the body parser used elsewhere.
     */
    public LiveData<Result> loadVideoLines(Context context, String originUrl, LifecycleOwner owner, VerifyCallback callback) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        ApiClients.builder()
                .interceptors(new ScheduleDao(2))
                .interceptors(new VerifyInterceptorProvider(context, owner, callback))
                .responseConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        Result result = new Result();
                        // A null body returns a Result whose status was never set, rather than
                        // status 0.
                        if (body == null) {
                            return result;
                        }
                        // string() reads the whole body at once. Empty text means there are no
                        // extra lines, so status 0 carries originUrl as data for the caller to
                        // fall back on; non-empty text goes to rawData with status 1.
                        String otherInfo = body.string();
                        if (StringUtils3.isEmpty(otherInfo)) {
                            result.setStatus(0);
                            result.setData(originUrl);
                        } else {
                            result.setStatus(1);
                            result.setRawData(otherInfo);
                        }
                        return result;
                    }
                })
                .baseUrl(ServerUrls.mooc1ApiUrl)
                .create(VideoApi.class)
                .getLineList(originUrl)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            // A null converted body falls back the same way as empty text: status
                            // 0 with the original URL.
                            if (result == null) {
                                result = new Result();
                                result.setData(originUrl);
                                result.setStatus(0);
                            }
                            liveData.setValue(result);
                        } else {
                            // A non-2xx answer gets a fixed message but, unlike the failure path
                            // below, no originUrl in data.
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String errorMsg = ErrorMessages.getErrorMessage(context, t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(errorMsg);
                        result.setData(originUrl);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Returns resultLiveData, not a per-call LiveData; the value arrives later from this method's
     * callbacks or from downloadToLocal.
     */
    public LiveData<Result> loadSubtitle(Context context, String resid, LifecycleOwner owner, VerifyCallback callback2) {
        // With no resource id, no request is made and the shared LiveData comes back holding
        // whatever an earlier call last set, if anything.
        if (StringUtils3.isEmpty(resid)) {
            return resultLiveData;
        }
        new RequestBuilder()
                .parser(new VerifyBodyParser<Result>(context, owner, callback2) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        // VideoParser.parseVideoUrl is expected to put the subtitle file URL into
                        // data on status 1.
                        return VideoParser.parseVideoUrl(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(VideoApi.class)
                .getSubtitle(resid, "json")
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (result == null) {
                                result = new Result();
                            }
                            // Only status 1 leads to caching or downloading; any other status is
                            // published as it is.
                            if (result.getStatus() == 1) {
                                Object data = result.getData();
                                if (data == null) {
                                    // A missing or empty URL returns without publishing, so
                                    // observers get no update for this request.
                                    return;
                                }
                                // The cast assumes the parser stored a String; any other type
                                // throws ClassCastException inside the callback.
                                String url = (String) data;
                                if (StringUtils3.isEmpty(url)) {
                                    return;
                                }
                                // The same URL always maps to the same file, so a subtitle
                                // downloaded once is served from disk on later calls without a
                                // second download.
                                String localPath = buildLocalPath(url);
                                File file = new File(localPath);
                                boolean exist = file.exists();
                                if (exist) {
                                    result.setData(localPath);
                                    resultLiveData.setValue(result);
                                    return;
                                }
                                // The result is published later by downloadToLocal, once the
                                // download finishes or fails.
                                downloadToLocal(context, url, localPath, owner, callback2);
                            } else {
                                resultLiveData.setValue(result);
                            }
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            resultLiveData.setValue(result);
                        }

                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String errorMsg = ErrorMessages.getErrorMessage(context.getApplicationContext(), t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(errorMsg);
                        resultLiveData.setValue(result);
                    }
                });
        return resultLiveData;
    }

    /**
     * 下载字幕文件并保存在本地
     */
    private void downloadToLocal(Context context, String originUrl, String localPath, LifecycleOwner owner, VerifyCallback callback) {
        // Uses the builder path with only the verify interceptor; downloadBody fetches originUrl,
        // which is the full subtitle URL.
        ApiClients.builder()
                .interceptors(new VerifyInterceptorProvider(context, owner, callback))
                .baseUrl(ServerUrls.mooc1ApiUrl)
                .create(VideoApi.class)
                .downloadBody(originUrl)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            // saveBody deletes the file if writing throws, so the existence check
                            // below is what decides success or failure.
                            saveBody(body, localPath);
                            Result result = new Result();
                            if (new File(localPath).exists()) {
                                result.setStatus(1);
                                result.setData(localPath);
                            } else {
                                result.setStatus(0);
                                result.setMessage("网络异常");
                            }
                            resultLiveData.setValue(result);
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            resultLiveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The application context is passed to ErrorMessages here and in
                        // loadSubtitle, rather than the context given by the caller.
                        String errorMsg = ErrorMessages.getErrorMessage(context.getApplicationContext(), t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(errorMsg);
                        resultLiveData.setValue(result);
                    }
                });
    }

    /**
     * The file name is the MD5 of the whole URL plus everything from the last '.' onward. For
     * example, ".../abc.vtt" ends in ".vtt". A URL with no '.' makes lastIndexOf return -1, and
     * substring then throws.
     */
    private String buildLocalPath(String innerUrl) {
        String md5 = Md5Utils.md5(innerUrl);
        String ext = innerUrl.substring(innerUrl.lastIndexOf("."), innerUrl.length());
        return AppConstants.SUBTITLES_DIR.getAbsolutePath() + File.separator + md5 + ext;
    }

    /**
     * Copies the body to localPath in 1024-byte chunks, overwriting any file already there, since
     * FileOutputStream truncates it.
     */
    private void saveBody(ResponseBody body, String localPath) {
        File file = new File(localPath);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = body.byteStream();
            boolean fileExist = file.exists();
            File parentFile = file.getParentFile();
            // Creates the subtitles directory on first use. getParentFile is never null here
            // because buildLocalPath always puts a separator in the path.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!fileExist) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // Closes both streams on the normal path; the finally block closes them again through
            // closeQuietly, which tolerates a second close.
            if (is != null) {
                is.close();
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The output stream is closed before delete so the partial file is not still held open
            // when it is removed.
            closeQuietly(fos);
            // Removing the partial file means a later loadSubtitle call will not mistake it for a
            // finished cached copy.
            file.delete();
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    /**
     * Ignores null and swallows IOException, so cleanup in finally cannot replace the exception
     * that was already handled.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * fromCallable defers the insert until subscription and runs it on whatever scheduler the
     * subscriber chooses. It emits true, or an error if the DAO throws.
     */
    public Observable<Boolean> saveRecordAsync(Context context, final CoursePlayRecord record) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getDatabase(context).coursePlayRecordDao().insert(record);
                return true;
            }
        });
    }

    /**
     * Same deferred pattern as saveRecordAsync, but calls the DAO's update with the record.
     */
    public Observable<Boolean> updateRecordAsync(Context context, final CoursePlayRecord record) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getDatabase(context).coursePlayRecordDao().update(record);
                return true;
            }
        });
    }


    /**
     * Runs the DAO query directly on the calling thread. The key is job id, user id and object id.
     */
    public CoursePlayRecord queryRecord(Context context, String jobid, String userid, String objectId) {
        return getDatabase(context).coursePlayRecordDao().query(jobid, userid, objectId);
    }

    /**
     * The application context is passed so the database singleton does not keep a reference to a
     * shorter-lived caller such as an Activity.
     */
    public PlayerDatabase getDatabase(Context context) {
        return PlayerDatabase.getInstance(context.getApplicationContext());
    }
}
