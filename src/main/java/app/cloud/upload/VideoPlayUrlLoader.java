/*
 * Resolves a playable URL for an attachment video on a background task and delivers the Result to
 * a lifecycle-bound callback. requestPlayUrl chooses the lookup by the ids the video carries. With
 * neither resid nor objectId2, it queries the media endpoint by objectId and applyRawData reads
 * the answer; otherwise it fetches a drive token, queries the media-info endpoint and
 * parseResponse reads the answer. The Result starts as a failure with a retry message, so each
 * path only has to set status 1 and the URL on success.
 */
package app.cloud.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

public class VideoPlayUrlLoader {
    public Context context;
    public AttVideo video;

    public VideoPlayUrlLoader(Context context, AttVideo video) {
        this.video = video;
        this.context = context;
    }

    public void loadPlayUrl(LifecycleOwner owner, TaskCallback<Result> callback) {
        // requestPlayUrl runs off the main thread, and its Result reaches the callback through the
        // observed task tied to owner.
        TaskExecutor.getDefault().execute(new BackgroundTask<Result>() {
            @Override
            public Result doInBackground() {
                //真实的请求  后台请求
                Result result = requestPlayUrl();//请求的结果，包含url
                return result;
            }
        }).observe(owner, callback);
    }

    //请求的结果，包含url
    public Result requestPlayUrl() {
        Result result = new Result<>();
        result.setStatus(0);
        result.setMessage("暂时无法播放，请稍后再试….");
        try {
            if (video != null) {
                String resid = video.getResid();//资源uuid
                // Cloud ids take priority: if either resid or objectId2 is present, the drive
                // lookup is used, and objectId is consulted only when both are empty.
                if (StringUtils3.isEmpty(resid) && StringUtils3.isEmpty(video.getObjectId2())) {
                    if (!StringUtils3.isEmpty(video.getObjectId())) {
                        String responseStr = app.net.http2.HttpHelper.fetchTextWithCookies(ApiUrls2.getMediaUrl(video.getObjectId()));
                        result.setRawData(responseStr);
                        applyRawData(result);
                    } else {
                        // The video has none of the three ids, so the default failure stands.
                        result.setStatus(0);
                        result.setMessage("暂时无法播放，请稍后再试….");
                    }
                } else {
                    String tokenResult = HttpHelper.fetchString(ApiUrls2.panUservalidTokenUrl());
                    // A missing token, or a token response whose result is false, returns the
                    // default failure Result unchanged.
                    if (StringUtils3.isEmpty(tokenResult)) {
                        return result;
                    }
                    JSONObject tokenResponse = new JSONObject(tokenResult);
                    boolean tokenSuccess = tokenResponse.optBoolean("result");
                    if (tokenSuccess) {
                        String token = tokenResponse.optString("_token");
                        if (StringUtils3.isEmpty(token)) {
                            return result;
                        }
                        String responseResult = HttpHelper.fetchString(ApiUrls2.getMediaInfoUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), resid, video.getObjectId2(), token));
                        //用返回的数据填充
                        result = parseResponse(result, responseResult);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the objectId response. Result code 1 with a non-empty msg gives status 1, with msg as
     * the URL. Otherwise the message becomes the server's errorMsg or a retry text and the status
     * stays 0, and unparseable JSON also just sets the retry text.
     */
    private void applyRawData(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getRawData());
            int code = json.optInt("result");
            if (code == 1) {
                String playUrl = json.optString("msg");
                if (!StringUtils3.isEmpty(playUrl)) {
                    result.setData(playUrl);
                    result.setStatus(1);
                } else {
                    result.setMessage("暂时无法播放，请稍后再试!");
                }
            } else {
                String errorMessage = json.optString("errorMsg");
                if (StringUtils3.isEmpty(errorMessage)) {
                    result.setMessage("暂时无法播放，请稍后再试!");
                } else {
                    result.setMessage(errorMessage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.setMessage("暂时无法播放，请稍后再试!");
        }
    }

    /**
     * A true result sets status 1 with the URL taken from the data object, or status 0 when that
     * value is empty. A false result keeps status 0 and replaces the message with the server's
     * msg, and JSON errors propagate to requestPlayUrl.
     */
    private Result parseResponse(Result result, String responseStr) throws JSONException {
        JSONObject responseJson = new JSONObject(responseStr);
        boolean success = responseJson.optBoolean("result");
        if (success) {
            JSONObject data = responseJson.optJSONObject("data");
            String videoUrl = data.optString("");
            if (StringUtils3.isEmpty(videoUrl)) {
                String objectId2Url = data.optString("");
                if (StringUtils3.isEmpty(objectId2Url)) {
                    result.setStatus(0);
                } else {
                    result.setStatus(1);
                    result.setData(objectId2Url);
                }
            } else {
                result.setStatus(1);
                result.setData(videoUrl);
            }
        } else {
            String msg = responseJson.optString("msg");
            result.setMessage(msg);
        }
        return result;
    }
}
