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
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.common.storage.PathUtils;
import json.JsonParser;
import app.net.http2.QueryStrings;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.api.ApiUrls2;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.note.store.FileRelationDao;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentPlayer {
    /**
     * Context for the DAO lookups and toasts; loadCloudMedia casts this same object to
     * LifecycleOwner to observe the request, so it must be one.
     */
    public Activity activity;
    /**
     * Receives play URLs and errors; when null, results are dropped and the local-file branch of
     * play falls back to the network lookup.
     */
    public PlayCallback listener;

    public AttachmentPlayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity argument is used only by the dalnetia branch; the video branch uses the
     * activity given to the constructor.
     */
    public void play(FragmentActivity activity, Attachment att) {
        if (att.getAtt_video() != null) {
            AttVideo video = att.getAtt_video();

            FileRelation relation = findOrCreateRelation(video);

            File resolved = resolveLocalFile(relation);

            // A cast-screen status of 1 forces the network lookup even when a local copy exists,
            // as does a missing or nonexistent local file.
            if (ClassCastScreenManager.getInstance().getStatus() == 1 || resolved == null || !resolved.exists()) {
                loadMedia(this.activity, video.getObjectId2(),video.getResid(), relation);
            } else {
                if (listener != null) {
                    // The same file URI fills both url and address, and the two alternates are
                    // empty because a local file has no quality variants.
                    listener.onPlay("file://" + resolved.getAbsolutePath(), "file://" + resolved.getAbsolutePath(), "", "");
                } else {
                    loadMedia(this.activity, video.getObjectId2(),video.getResid(), relation);
                }
            }
        } else if (att.getAtt_dalnetia() != null) {
            loadDalneTiaVideo(activity, att);
        } else if (att.getAtt_noteVideo() != null) {
        }

    }

    /**
     * Requests only when at least one id is non-empty; with both empty nothing happens and the
     * listener is not notified.
     */
    private void loadMedia(Activity activity, String objectId,String resId, FileRelation relation) {
        if (!QueryStrings.isEmpty(resId) || !QueryStrings.isEmpty(objectId)){
            loadCloudMedia(activity,objectId,resId, relation);
        }
    }

    /**
     * Prefers the stored localPath if that file exists, otherwise maps the relation URL to a
     * storage path with PathUtils.getFilePath. It returns null when neither file exists, for
     * example when localPath and url are both empty.
     */
    private File resolveLocalFile(FileRelation relation) {
        if (relation == null) {
            return null;
        } else {
            String localPath = relation.getLocalPath();
            if (!QueryStrings.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    return file;
                }
            }
            if (QueryStrings.isEmpty(relation.getUrl())) {
                return null;
            } else {
                String path = PathUtils.getFilePath(relation.getUrl());
                File file = new File(path);
                return file.exists() ? file : null;
            }
        }
    }

    /**
     * Looks up a stored relation by objectId2, then objectId, then url, returning the first hit. A
     * newly built relation is not stored here; saveRelation inserts it only after a successful
     * cloud fetch.
     */
    private FileRelation findOrCreateRelation(AttVideo video) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);
        FileRelation relation = null;
        if (!QueryStrings.isEmpty(video.getObjectId2())) {
            relation = fileRelationDao.findByObjectId2(video.getObjectId2());
        }

        if (relation != null) {
            return relation;
        }

        if (!QueryStrings.isEmpty(video.getObjectId())) {
            relation = fileRelationDao.findByObjectId(video.getObjectId());
        }
        if (relation != null) {
            return relation;
        }
        if (!QueryStrings.isEmpty(video.getUrl())) {
            relation = fileRelationDao.findByUrl(video.getUrl());
        }
        if (relation != null) {
            return relation;
        }
        relation = new FileRelation();
        relation.setUrl(video.getUrl());
        // With no URL, the attachment's file_path serves as both url and localPath, so
        // resolveLocalFile can find the file directly.
        if (QueryStrings.isEmpty(relation.getUrl())) {
            relation.setUrl(video.getFile_path());
            relation.setLocalPath(video.getFile_path());
        }

        // Field mapping used throughout: crc holds the video's objectId, and objectid holds its
        // objectId2. saveRelation relies on the same mapping.
        relation.setCrc(video.getObjectId());
        relation.setObjectid(video.getObjectId2());

        return relation;
    }


    /**
     * Builds a media URL from the relation's crc and fetches it asynchronously. An HTTP error
     * status or a transport failure calls onError, and a successful response is handed to
     * parseUrlResponse.
     */
    private void fetchUrlByCrc(FileRelation relation) {
        final String url = ApiUrls2.getMediaUrl(relation.getCrc());

        ApiClients
                .createRequest("http://group.yd.example/", true)
                .create(DalneTiaApi.class)
                .getStringByUrl(url)
                .enqueue(new Callback<Resource2<String>>() {
                    @Override
                    public void onResponse(Call<Resource2<String>> call, Response<Resource2<String>> response) {
                        if (response.isSuccessful()) {
                            parseUrlResponse(response, relation);
                        } else {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Resource2<String>> call, Throwable t) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
    }

    /**
     * body.data is itself a JSON string. Only result equal to 1 with a non-blank msg counts as
     * success, and msg is then taken as the playable URL. A null body returns without notifying
     * anyone.
     */
    private void parseUrlResponse(Response<Resource2<String>> response, FileRelation relation) {
        Resource2<String> body = response.body();

        if (body == null) return;
        try {
            JSONObject jsonData = new JSONObject(body.data);
            int result = jsonData.optInt("result");
            if (result == 1) {
                String msg = jsonData.optString("msg");
                if (!QueryStrings.isBlank(msg)) {
                    relation.setUrl(msg);
                    // The relation is saved before dispatch, so a later play call finds this URL
                    // through findOrCreateRelation.
                    saveRelation(relation);
                    dispatchUrls(relation, "", "", "");
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                    ToastUtils2.showToast(activity, "暂时无法播放，请稍后再试!");
                }
            } else {
                if (listener != null) {
                    listener.onError();
                }

                String errorMsg = jsonData.optString("errorMsg");
                if (QueryStrings.isBlank(errorMsg)) {
                    ToastUtils2.showToast(activity, "暂时无法播放，请稍后再试!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
            ToastUtils2.showToast(activity, "暂时无法播放，请稍后再试!");
        }
    }

    /**
     * Uses a token-adding interceptor and a converter that parses the raw body into
     * CloudMediaResponse. It then observes the live result with the activity's lifecycle and
     * passes the success case to onDalneTiaResult. The error state only shows a toast and does not
     * call onError.
     */
    private void loadDalneTiaVideo(FragmentActivity activity, Attachment att) {
        final AttDalneTiaFile dalneTiaFile = att.getAtt_dalnetia();

        ApiClients
                .builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        String content = body.string();
                        return JsonParser.getInstance().fromJson(content, CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://pan-yz.example/")
                .create(DalneTiaApi.class)
                .getMediaInfoLive(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getResid(), dalneTiaFile.getFileId())
                .observe(activity, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> dalneTiaVideoResponse) {
                        // Loading emissions are ignored; the observer stays registered and acts on
                        // the later success or error emission.
                        if (dalneTiaVideoResponse.isLoading()) {
                        } else if (dalneTiaVideoResponse.isSuccess()) {
                            onDalneTiaResult(activity, dalneTiaFile, dalneTiaVideoResponse);
                        } else if (dalneTiaVideoResponse.isError()) {
                            ToastUtils2.showToast(activity, "暂时无法播放，请稍后再试!");
                        }
                    }
                });
    }


    /**
     * Same request as loadDalneTiaVideo, but success saves the relation and error paths also
     * notify the listener. The cast assumes the activity is a LifecycleOwner.
     */
    private void loadCloudMedia(Activity activity,String objectId, String resId, FileRelation relation) {
        // Either resId or objectId may be empty here, because loadMedia only guarantees that at
        // least one is set.
        ApiClients
                .builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        String content = body.string();
                        return JsonParser.getInstance().fromJson(content, CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://pan-yz.example/")
                .create(DalneTiaApi.class)
                .getMediaInfoLive(AccountManager.getInstance().getAccount().getPuid(),resId,objectId)
                .observe((LifecycleOwner) activity, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> dalneTiaVideoResponse) {
                        if (dalneTiaVideoResponse.isLoading()) {
                        } else if (dalneTiaVideoResponse.isSuccess()) {
                            // A success emission without parsed data is handled exactly like the
                            // error state.
                            if (dalneTiaVideoResponse.data!=null)
                                applyMediaResponse(dalneTiaVideoResponse.data, relation);
                            else {
                                ToastUtils2.showToast(AttachmentPlayer.this.activity, "暂时无法播放，请稍后再试!");
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        } else if (dalneTiaVideoResponse.isError()) {
                            ToastUtils2.showToast(AttachmentPlayer.this.activity, "暂时无法播放，请稍后再试!");
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    }
                });
    }

    /**
     * Picks HD, or SD when HD is empty. Example: hd "" and sd "s" give url "s", the relation is
     * saved with url "s", and dispatch calls onPlay("s", "", "s", md). An empty result calls
     * onError and shows the server's msg if present, otherwise a generic toast.
     */
    private void applyMediaResponse(CloudMediaResponse dalneTiaVideoResponse, FileRelation relation) {
        if (dalneTiaVideoResponse!=null){
            CloudVideoObject videoObject = dalneTiaVideoResponse.getData();
            String url = "";
            if (videoObject!=null){
                url = videoObject.getHd();
                if (QueryStrings.isEmpty(url))
                    url = videoObject.getSd();
            }
            if (!QueryStrings.isEmpty(url)){
                relation.setUrl(url);
                saveRelation(relation);
                dispatchUrls(relation, videoObject.getHd(), videoObject.getSd(),videoObject.getMd());
            }else {
                if (listener != null) {
                    listener.onError();
                }
                if (QueryStrings.isEmpty(dalneTiaVideoResponse.getMsg())){
                    ToastUtils2.showToast(activity, "暂时无法播放，请稍后再试!");
                }else {
                    ToastUtils2.showToast(activity, dalneTiaVideoResponse.getMsg());
                }
            }
        }
    }

    /**
     * Plays only when the response flag is true and HD or SD is non-empty. Both fields empty gives
     * a specific empty-address toast, and the listener is never told of failure on this path.
     */
    private void onDalneTiaResult(FragmentActivity activity, AttDalneTiaFile dalneTiaFile, Resource2<CloudMediaResponse> result) {
        if (result != null && result.data != null && result.data.getResult()) {

            if (result != null) {
                CloudVideoObject videoObject = result.data.getData();
                if (videoObject == null || (QueryStrings.isEmpty(videoObject.getHd()) && QueryStrings.isEmpty(videoObject.getSd()))) {
                    ToastUtils2.showToast(activity, "视频播放地址为空！");
                } else {
                    if (listener != null) {
                        // HD fills both url and address, falling back to SD when HD is empty.
                        String playUrl = QueryStrings.isEmpty(videoObject.getHd()) ? videoObject.getSd() : videoObject.getHd();
                        // The third and fourth arguments carry SD and MD, matching the order used
                        // by dispatchUrls on the cloud path.
                        listener.onPlay(playUrl, playUrl, videoObject.getSd(), videoObject.getMd());
                    }
                }
            }

        } else {
            // 没有拿到播放地址
            if (result.data == null || QueryStrings.isEmpty(result.data.getMsg())) {
                ToastUtils2.showToast(activity, "暂时无法播放，请稍后再试!");
            } else {
                // A server-supplied message is shown verbatim in place of the generic text.
                ToastUtils2.showToast(activity, result.data.getMsg());
            }
        }
    }


    /**
     * The relation URL is always the primary url, and the other three strings pass through in
     * order. The local-file and parseUrlResponse paths give empty alternates.
     */
    private void dispatchUrls(FileRelation relation, String address, String hdAddress, String sdAddress) {
        if (listener != null) {
            listener.onPlay(relation.getUrl(), address, hdAddress, sdAddress);
        }
    }

    /**
     * Mirrors the lookup order of findOrCreateRelation: objectid, then crc, then url. It updates
     * the first stored row that matches by that key and inserts only when none match, so each call
     * makes exactly one write.
     */
    private void saveRelation(FileRelation relation) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);
        FileRelation oRelation0 = null;
        if (!QueryStrings.isEmpty(relation.getObjectid())) {
            oRelation0 = fileRelationDao.findByObjectId2(relation.getObjectid());
            if (oRelation0 != null) {
                fileRelationDao.updateByObjectId2(relation);
                return;
            }
        }
        if (!QueryStrings.isEmpty(relation.getCrc())) {
            oRelation0 = fileRelationDao.findByObjectId(relation.getCrc());
            if (oRelation0 != null) {
                fileRelationDao.updateByObjectId(relation);
                return;
            }
        }

        if (!QueryStrings.isEmpty(relation.getUrl())) {
            oRelation0 = fileRelationDao.findByUrl(relation.getUrl());
            if (oRelation0 != null) {
                fileRelationDao.updateByUrl(relation);
                return;
            }
        }
        fileRelationDao.insertRelation(relation);
    }

    /**
     * Asks before playing over a mobile connection. Cancel has no handler and simply closes, while
     * OK sends the relation URL and the given alternates to the listener.
     */
    private void showMobileNetworkDialog(final FileRelation relation, final AttVideo video, final String address, final String hdAddress, final String sdAddress) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPlay(relation.getUrl(), address, hdAddress, sdAddress);
                }
            }
        });
        dialog.show();
    }

    /**
     * Replacing the listener also affects requests already in flight, because their callbacks read
     * the field when the response arrives.
     */
    public void setListener(PlayCallback callback) {
        this.listener = callback;
    }

    /**
     * The last two onPlay arguments are empty for local files and parseUrlResponse, and carry SD
     * and MD on the cloud and dalnetia paths.
     */
    public interface PlayCallback {
        /**
         * 播放回调
         *
         * @param url     url可能是本地Uri地址 或 网络地址
         * @param address url地址第二备选
         */
        void onPlay(String url, String address, String adressSD, String adressLD);

        /**
         * 播放发生错误
         */
        void onError();
    }
}
