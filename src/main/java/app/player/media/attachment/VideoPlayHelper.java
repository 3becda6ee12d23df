package app.player.media.attachment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.note.store.FileRelationDao;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.storage.PathUtils;

import json.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayHelper {

    /**
     * Used for toasts and database access, and as the lifecycle owner when play calls
     * playAttachment for video attachments.
     */
    public Activity activity;
    /**
     * May be null; playUrl and the error branches then drop their results without notice.
     */
    public PlayListener listener;

    public VideoPlayHelper(Activity activity) {
        this.activity = activity;
    }

    private void showMobileDataDialog(final String url, final CloudObject cloudObject) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playUrl(url, cloudObject);
            }
        });
        dialog.show();
    }


    public void play(FragmentActivity activity, Attachment attachment) {
        if (attachment.getAtt_video() != null || attachment.getAtt_noteVideo() != null) {
            FileRelation pFileRelation = findRelation(attachment.getAtt_video(), attachment.getAtt_noteVideo());
            File file = resolveLocalFile(pFileRelation);
            if (ClassCastScreenManager.getInstance().getStatus() != 1) {
                if (file != null && file.exists()) {
                    if (listener != null) {
                        listener.onPlayUrl("file://" + file.getAbsolutePath(), null);
                        return;
                    }
                }
            }
            playAttachment(this.activity, attachment);
        } else if (attachment.getAtt_dalnetia() != null) {
            playAttachment(activity, attachment);
        }
    }

    /**
     * 数据库数据更新
     *
     * @param relation
     */
    private void updateRelation(FileRelation relation) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);
        if (!StringUtils3.isEmpty(relation.getObjectid()) && fileRelationDao.findByObjectId2(relation.getObjectid()) != null) {
            fileRelationDao.updateByObjectId2(relation);
        } else if (!StringUtils3.isEmpty(relation.getCrc()) && fileRelationDao.findByObjectId(
                relation.getCrc()) != null) {
            fileRelationDao.updateByObjectId(relation);
        } else if (!StringUtils3.isEmpty(relation.getUrl()) && fileRelationDao.findByUrl(relation.getUrl()) != null) {
            fileRelationDao.updateByUrl(relation);
        } else {
            fileRelationDao.insertRelation(relation);
        }
    }

    /**
     * Takes the ids from the first non-null part, checked in this order: video, cloud-drive file,
     * note video. The request is skipped only when both ids are blank.
     */
    public void playAttachment(Activity activity, Attachment attachment) {
        String resId = "";
        String objectId = "";
        if (attachment.getAtt_video() != null) {
            AttVideo attVideo = attachment.getAtt_video();
            objectId = attVideo.getObjectId2();
            resId = attVideo.getResid();
        } else if (attachment.getAtt_dalnetia() != null) {
            AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();

            objectId = attDalneTiaFile.getFileId();
            resId = attDalneTiaFile.getResid();
        } else if (attachment.getAtt_noteVideo() != null) {
            AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
            objectId = attNoteVideo.getObjectId2();
            resId = attNoteVideo.getResid();
        }
        if (!StringUtils3.isBlank(resId) || !StringUtils3.isBlank(objectId)) {
            fetchPlayUrl(activity, resId, objectId, false);
        }
    }

    /**
     * Queries the cloud-object endpoint with the resource id, the current account's puid and the
     * object id. The activity is cast to LifecycleOwner, so it must implement that interface.
     * again marks a retry. When a successful reply carries no data, a first attempt falls back to
     * loadMedia, while a retry stops silently.
     */
    private void fetchPlayUrl(final Activity activity, final String resId, final String objectId, final boolean again) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudObject>() {
                    @Override
                    public CloudObject convert(ResponseBody body) throws IOException {
                        String result = body.string();
                        return parseCloudObject(result);
                    }
                })
                .baseUrl("https://files.example/")
                .create(DalneTiaApi.class)
                .getCloudObjectInfo(resId, puid, objectId)
                .observe((LifecycleOwner) activity, new Observer<Resource2<CloudObject>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudObject> stringResource) {
                        // Loading updates are ignored; the observer acts only on success or error.
                        if (stringResource.isLoading()) {
                            // wait for the request to finish
                        } else if (stringResource.isSuccess()) {
                            if(stringResource.data != null){
                                playCloudObject(stringResource.data);
                            } else {
                                if(again){
                                    return;
                                }
                                loadMedia(activity, resId, objectId);
                            }
                        } else if (stringResource.isError()) {
                            ToastUtils2.showShort(VideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                            if(listener != null){
                                listener.onError();
                            }
                        }
                    }
                });
    }

    /**
     * Maps the first element of the top-level data array to a CloudObject. A blank body, a missing
     * or empty array, or any parse failure gives null. For {"data":[A,B]} only A is parsed,
     * because the loop breaks at index 1.
     */
    private CloudObject parseCloudObject(String result) {
        CloudObject httpObject = null;
        if (!StringUtils3.isBlank(result)) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray data = json.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        if (i != 0) {
                            break;
                        }
                        httpObject = JsonParser.getInstance()
                                .fromJson(data.get(i).toString(), CloudObject.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return httpObject;
    }

    /**
     * Plays the HD address and passes the whole object on to the listener as well.
     */
    private void playCloudObject(CloudObject result) {
        if (result != null) {
            String httphd = result.getHttphd();
            playUrl(httphd, result);
        }
    }

    /**
     * Second lookup, through the media-info endpoint, reached when fetchPlayUrl's successful reply
     * had no data. It uses the same token interceptor and LifecycleOwner cast, and the body maps
     * straight to CloudMediaResponse. A success without data and an error both show the default
     * toast and call onError.
     */
    public void loadMedia(Activity activity, String resId, String objectId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        String result = body.string();
                        return JsonParser.getInstance()
                                .fromJson(result, CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://files.example/")
                .create(DalneTiaApi.class)
                .getMediaInfoLive(puid, resId, objectId)
                .observe((LifecycleOwner) activity, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> voidResource) {
                        if (voidResource.isLoading()) {
                            // wait for the request to finish
                        } else if (voidResource.isSuccess()) {
                            if(voidResource.data != null){
                                handleMediaResponse(voidResource.data);
                            } else {
                                ToastUtils2.showShort(VideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                                if(listener != null){
                                    listener.onError();
                                }
                            }
                        } else if (voidResource.isError()) {
                            ToastUtils2.showShort(VideoPlayHelper.this.activity, "暂时无法播放，请稍后再试!");
                            if(listener != null){
                                listener.onError();
                            }
                        }
                    }

                });
    }

    /**
     * Prefers the HD address and falls back to SD when HD is empty. With no data, or with both
     * addresses empty, it calls onError and shows the server's msg, or the default text when msg
     * is empty. The CloudObject passed on is rebuilt from the SD, HD and MD addresses, with SD
     * stored in the plain http field. A null response does nothing.
     */
    private void handleMediaResponse(CloudMediaResponse response) {
        if(response != null){
            String url = "";
            CloudVideoObject data = response.getData();
            if (data != null) {
                url = data.getHd();
                if (StringUtils3.isEmpty(url)) {
                    url = data.getSd();
                }
            }
            if (!StringUtils3.isEmpty(url)) {
                CloudObject cloudObject = new CloudObject();
                cloudObject.setHttp(data.getSd());
                cloudObject.setHttphd(data.getHd());
                cloudObject.setHttpmd(data.getMd());
                playUrl(url, cloudObject);
            } else {
                if(listener != null){
                    listener.onError();
                }
                if(StringUtils3.isEmpty(response.getMsg())){
                    ToastUtils2.showShort(activity, "暂时无法播放，请稍后再试!");
                } else {
                    ToastUtils2.showShort(activity, response.getMsg());
                }
            }
        }
    }

    /**
     * Single exit toward the listener; calls made while no listener is set are dropped.
     */
    private void playUrl(String url, CloudObject cloudObject) {
        if(listener != null){
            listener.onPlayUrl(url, cloudObject);
        }
    }

    /**
     * Looks up a stored relation by objectId2, taking the video's id before the note video's. If
     * none is found, it builds an unsaved relation whose url and localPath both hold the
     * attachment's file_path. resolveLocalFile therefore first tests that path directly on disk.
     */
    private FileRelation findRelation(AttVideo video, AttNoteVideo noteVideo) {
        FileRelationDao dao = FileRelationDao.getInstance(activity);
        String objectId2 = "";
        if (video != null) {
            objectId2 = video.getObjectId2();
        } else if (noteVideo != null) {
            objectId2 = noteVideo.getObjectId2();
        }
        FileRelation relation = null;
        if (!StringUtils3.isEmpty(objectId2)) {
            relation = dao.findByObjectId2(objectId2);
        }
        if(relation != null){
            return relation;
        }
        String url = "";
        if (video != null) {
            url = video.getFile_path();
        } else if (noteVideo != null) {
            url = noteVideo.getFile_path();
        }
        relation = new FileRelation();

        if (!StringUtils3.isEmpty(url)) {
            relation.setUrl(url);
            relation.setLocalPath(url);
        }
        relation.setObjectid(objectId2);
        return relation;
    }

    /**
     * Tries the stored local path first, then the path PathUtils derives from the url, and returns
     * the first one that exists on disk. A null relation, empty paths or missing files give null.
     */
    private File resolveLocalFile(FileRelation relation) {
        if (relation != null) {
            String localPath = relation.getLocalPath();
            File file = null;
            if (!StringUtils3.isEmpty(localPath)) {
                file = new File(localPath);
                if (file != null && file.exists()) {
                    return file;
                }
            }
            if (!StringUtils3.isEmpty(relation.getUrl())) {
                localPath = PathUtils.getLocalFilePath(relation.getUrl());
                file = new File(localPath);
                if (file != null && file.exists()) {
                    return file;
                }
            }
        }
        return null;
    }


    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * onPlayUrl receives a playable address with its CloudObject, which is null for local files;
     * onError follows failed lookups.
     */
    public interface PlayListener {
        void onPlayUrl(String url, CloudObject cloudObject);

        void onError();
    }
}
