/*
 * Resolves a video attachment to playable URLs delivered through LiveData. loadVideo prefers an
 * existing local file; otherwise it passes the object and resource ids to fetchCloudVideo. That
 * method queries the cloud media-info endpoint and maps the reply through buildVideoData or
 * errorData. Successful results go into a shared cache. The loader is a lazily created singleton
 * that clear resets.
 */
package app.attachment.layer.video;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.mobile.player.resource.model.VideoData;

import app.network.Resource2;
import app.network.ApiClients;
import app.util2.CommonUtils2;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.network.converter.ResponseConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class VideoAttachmentLoader {
    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    public static volatile VideoAttachmentLoader instance;
    /**
     * An unsynchronized list that holds only successful results, each stamped with its creation
     * time.
     */
    public List<VideoData> cache = new ArrayList<>();

    public static VideoAttachmentLoader getInstance() {
        if (instance == null) {
            synchronized (VideoAttachmentLoader.class) {
                if (instance == null) {
                    instance = new VideoAttachmentLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The value is posted with postValue, even for a local file, so observers receive it after a
     * main-thread dispatch rather than during this call.
     */
    public LiveData<VideoData> loadVideo(Attachment attachment) {
        MutableLiveData<VideoData> result = new MutableLiveData<>();
        String objectId = "";
        String resId = "";
        AttVideo att_video = attachment.getAtt_video();
        if (att_video != null) {
            att_video = attachment.getAtt_video();
            File file = localFile(att_video);
            if (ClassCastScreenManager.getInstance().getStatus() != 1 &&
                    file != null && file.exists()) {
                String local = "file://" + file.getAbsolutePath();
                VideoData data = new VideoData();
                data.setResult(1);
                data.setHd(local);
                result.postValue(data);
                return result;
            }
            // When the local file is skipped, the cloud lookup uses objectId2 and resid.
            objectId = att_video.getObjectId2();
            resId = att_video.getResid();
            return fetchCloudVideo(objectId, resId);
        }
        if (attachment.getAtt_dalnetia() != null) {
            AttDalneTiaFile disk = attachment.getAtt_dalnetia();
            objectId = disk.getFileId();
            resId = disk.getResid();
            return fetchCloudVideo(objectId, resId);
        }
        // With neither video nor cloud-disk data, both ids are empty, and the returned LiveData
        // never receives a value.
        return fetchCloudVideo(objectId, resId);
    }

    private LiveData<VideoData> fetchCloudVideo(String objectId, String resId) {
        MutableLiveData<VideoData> result = new MutableLiveData<>();
        if (CommonUtils2.isBlank(resId) && CommonUtils2.isBlank(objectId)) return result;
        // Each call builds a client with the token interceptor and a converter that parses the
        // body JSON into a CloudMediaResponse. It then queries with the current account's puid.
        ApiClients.getInstance()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        String data = body.string();
                        return JsonParser.getInstance().fromJson(data, CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://pan.example/")
                .create(DalneTiaApi.class)
                .getMediaInfoLive(AccountManager.getInstance().getAccount().getPuid(), resId, objectId)
                .observeForever(new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> response) {
                        // Only the success and error states post a value; any other state leaves
                        // the result pending.
                        if (response.isSuccess()) {
                            VideoData data = buildVideoData(response.data, objectId, resId);
                            if (data.getResult() == 1) {
                                cache.add(data);
                            }
                            result.postValue(data);
                        } else if (response.isError()) {
                            result.postValue(errorData(""));
                        }
                    }
                });
        return result;
    }

    /**
     * An entry matches on either id. If it is under one hour old (3,600,000 ms) it is returned.
     * Otherwise it is removed and null is returned at once, without checking later entries, so an
     * entry stamped 61 minutes ago causes a miss.
     */
    private VideoData findCached(String objectId, String resId) {
        if (CommonUtils2.isEmpty(objectId) &&
                CommonUtils2.isEmpty(resId)) return null;
        Iterator<VideoData> iterator = cache.iterator();
        while (iterator.hasNext()) {
            VideoData data = iterator.next();
            if (StringUtils3.isEqual(objectId, data.getObjectid())
                    || StringUtils3.isEqual(resId, data.getResId())) {
                if (System.currentTimeMillis() - data.getTimeTag() < (60 * 60 * 1000)) {
                    return data;
                }
                iterator.remove();
                return null;
            }
        }
        return null;
    }

    private VideoData buildVideoData(CloudMediaResponse response, String objectId, String resId) {
        if (response == null) return errorData("");
        CloudVideoObject data = response.getData();
        // Succeeds when at least one of hd, sd or md is non-empty. hd falls back to sd, so a reply
        // that has only md leaves hd holding whatever sd contains.
        if (data != null && (!CommonUtils2.isEmpty(data.getHd()) || !CommonUtils2.isEmpty(data.getSd()) || !CommonUtils2.isEmpty(data.getMd()))) {
            VideoData videoData = new VideoData();
            String hd = CommonUtils2.isEmpty(data.getHd()) ? data.getSd() : data.getHd();
            videoData.setResult(1);
            videoData.setObjectid(objectId);
            videoData.setResId(resId);
            videoData.setHd(hd);
            videoData.setMd(data.getMd());
            videoData.setSd(data.getSd());
            videoData.setTimeTag(System.currentTimeMillis());
            return videoData;
        }
        return errorData(response.getMsg());
    }

    /**
     * Result is not set here, unlike the success paths, which set it to 1. An empty message is
     * replaced by a fixed fallback text.
     */
    private VideoData errorData(String msg) {
        VideoData data = new VideoData();
        data.setMsg(CommonUtils2.isEmpty(msg) ? "暂时无法播放，请稍后再试!" : msg);
        return data;
    }

    /**
     * Returns null for a null video, an empty path, or a missing file.
     */
    private File localFile(AttVideo video) {
        if (video == null) return null;
        String local = video.getFile_path();
        if (!StringUtils3.isEmpty(local)) {
            File file = new File(local);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * The next getInstance call builds a fresh loader.
     */
    public void clear() {
        cache.clear();
        instance = null;
    }

}
