/*
 * Implements the VoicePlayer contract by delegating to the VoiceHelper, AudioPlayerController and
 * VoicePlayManager singletons, and holds no state of its own. Listener registration,
 * current-attachment queries, the queue and seeking pass straight through to those singletons.
 * setCurrent and play act only when the given attachment matches the one VoiceHelper reports as
 * current. playWithCallback is the one asynchronous path. It asks the cloud media endpoint for the
 * attachment's media info, then dispatchAudioUrl turns the reply into a URL or an error message
 * for the PlaybackListener.
 */
package app.bridge.impl;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.study.account.AccountManager;

import app.network.ApiClients;
import app.attachment.VoicePlayManager;
import common.app.mobile.player.AttachmentManager;
import app.audio.AudioStateCallback;
import app.bridge.api.VoicePlayer;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import json.gson.GsonProvider;
import app.net.http2.StringUtils3;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

/**
 * 音频附件桥接实现：封装 VoiceHelper 与 AudioPlayerController 的调用
 */
public class AudioAttachmentBridge implements VoicePlayer {

    @Override
    public void observe(@NonNull LifecycleOwner owner, AttachmentManager manager) {
        VoiceHelper.getInstance().bindListener(owner, manager);
    }

    @Override
    public void setCurrent(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        // compareTo is used here as a boolean match test, not an ordering, so a different
        // attachment leaves playback untouched.
        Attachment playing = VoiceHelper.getInstance().getCurrentAttachment();
        // 与当前附件相同时暂停播放
        if (playing != null && playing.compareTo(attachment)) {
            VoiceHelper.getInstance().pausePlayback();
        }
    }

    @Override
    public void addListener(AttachmentManager manager) {
        // Attaches the manager to VoiceHelper so it receives playback updates.
        VoiceHelper.getInstance().lifecycleListeners.add(manager);
    }

    @Override
    public int getCount() {
        // Returns the index VoiceHelper reports as playing, not the number of items in getQueue.
        return VoiceHelper.getInstance().getPlayingIndex();
    }

    // 从云盘API获取音频播放地址
    private void requestAudioUrl(Attachment attachment, PlaybackListener listener) {
        // The attachment must be non-null and carry an AttVideo, because the object id is read
        // without a check and a null throws before any request is made.
        final AttVideo att_video = attachment.getAtt_video();
        // A new client is built on every call, with TokenInterceptor installed and a converter
        // that parses the body with Gson into CloudMediaResponse. The request also needs a
        // logged-in account, since its puid is read directly.
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        return GsonProvider.fromJson(body.string(), CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://cloud-disk.example/")
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), "", att_video.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // Only an HTTP success reaches dispatchAudioUrl. A non-success status and
                        // a network failure both give the listener the same error text through
                        // onPath.
                        if (response.isSuccessful()) {
                            dispatchAudioUrl(response, listener);
                        } else {
                            if (listener != null) {
                                listener.onPath("获取音频地址出错！");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudMediaResponse> c, Throwable t) {
                        if (listener != null) {
                            listener.onPath("获取音频地址出错！");
                        }
                    }
                });
    }

    @Override
    public void removeStateListener(AudioStateCallback listener) {
        VoiceHelper.getInstance().removePlayerObserver(listener);
    }

    @Override
    public List<PlayVoiceAttachment> getQueue() {
        return VoicePlayManager.getInstance().getVoiceList();
    }

    /**
     * The seconds value is multiplied as a long and then narrowed to int for the controller, so 90
     * becomes 90000.
     */
    @Override
    public void seekTo(long position) {
        // position 单位为秒，转换为毫秒
        AudioPlayerController.getInstance().seekTo((int) (position * 1000L));
    }

    @Override
    public void addStateListener(AudioStateCallback listener) {
        VoiceHelper.getInstance().addPlayerObserver(listener);
    }

    @Override
    public Attachment getCurrent() {
        return VoiceHelper.getInstance().getCurrentAttachment();
    }

    @Override
    public void play(Attachment attachment) {
        if (attachment == null) {return;}
        // Nothing starts playing here. A matching attachment only brings up the floating window,
        // and any other attachment is ignored.
        Attachment attachment1 = VoiceHelper.getInstance().getCurrentAttachment();
        if (attachment1 != null && attachment1.compareTo(attachment)) {
            AudioPlayerController.getInstance().showFloatWindows();
        }
    }

    @Override
    public void playWithCallback(Attachment attachment, PlaybackListener listener) {
        // Returns at once; the listener hears back only after the request completes.
        requestAudioUrl(attachment, listener);
    }

    private void dispatchAudioUrl(Response<CloudMediaResponse> response, PlaybackListener listener) {
        CloudMediaResponse cloudResponse = response.body();
        // A missing body, a false result flag and a missing data object all end in the same error
        // message.
        if (cloudResponse == null || !cloudResponse.getResult() || cloudResponse.getData() == null) {
            if (listener != null) {
                listener.onPath("获取音频地址出错！");
            }
            return;
        }

        CloudVideoObject videoObject = cloudResponse.getData();
        // The hd URL is preferred, and sd is used only when hd is empty. For example, an empty hd
        // with sd set yields sd, while both empty falls through to the error.
        String videoUrl = videoObject.getHd();
        if (CommonUtils2.isEmpty(videoUrl)) {
            videoUrl = videoObject.getSd();
        }

        // 有可用地址时交给 listener
        if (!StringUtils3.isEmpty(videoUrl)) {
            if (listener != null) {
                // A found URL is handed out through onTitle, while every error path uses onPath.
                listener.onTitle(videoUrl);
            }
            return;
        }
        if (listener != null) {
            listener.onPath("获取音频地址出错！");
        }
    }
}
