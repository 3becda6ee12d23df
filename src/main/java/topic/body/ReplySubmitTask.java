package topic.body;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.common.AlbumItem;

import app.net.util.HttpHelper;
import app.api.ApiUrls2;
import app.study.mobile.upload.DalneTiaUtil;
import app.net.http2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplySubmitTask implements Runnable {
    private final List albums;
    private final List attachments;
    private final String content;
    private final String atTo;
    private final List atToList;
    private final ReplyEditor editor;

    public ReplySubmitTask(ReplyEditor editor, List albumItems, List attachments, String content, String atTo, List atToList) {
        this.editor = editor;
        this.albums = albumItems;
        this.attachments = attachments;
        this.content = content;
        this.atTo = atTo;
        this.atToList = atToList;
    }

    @Override
    public void run() {
        final HashMap<String, String> fieldsMap = new HashMap<>();
        final HashMap<String, File> filesMap = new HashMap<>();
        final List<AlbumItem> albumItems = new ArrayList<>();
        final List<Attachment> attachmentList = new ArrayList<>();

        try {
            if (editor.hasUploadedItem(this.albums)) {
                // A picture without a server url or a video with a local path blocks the whole
                // submit; the error is posted back to the main thread because this runs on the
                // worker thread.
                ReplyEditor.getHandler(editor).post(new Runnable() {
                    @Override
                    public void run() {
                        if (editor.callback != null) {
                            editor.callback.setProgressVisibility(View.GONE);
                        }

                        editor.onSubmitError("有未完成上传的图片/视频，请稍后再试");
                    }
                });

                return;
            }

            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : (List<Attachment>) attachments) {
                    DalneTiaUtil dalneTiaUtil = DalneTiaUtil.getInstance();
                    if (dalneTiaUtil.isVideo(attachment.getAtt_dalnetia())
                            || dalneTiaUtil.isImage(attachment.getAtt_dalnetia())) {
                        // The token is fetched once and cached on the editor, so later attachments
                        // in the same or later submits reuse it.
                        if (StringUtils3.isEmpty(ReplyEditor.getToken(editor))) {
                            String jsonToken = HttpHelper.get(ApiUrls2.getTokenUrl());
                            JSONObject jsonObj = new JSONObject(jsonToken);
                            if (jsonObj.optBoolean("result")) {
                                ReplyEditor.setTokenOf(editor, jsonObj.optString("_token"));
                            }
                        }

                        String txt = HttpHelper.get(ApiUrls2.getCloudFileInfoUrl(attachment.getAtt_dalnetia().getResid(), ReplyEditor.getToken(editor)));
                        String duration = null;
                        long length = 0;
                        String http = null;
                        String thumbnail = null;
                        if (!StringUtils3.isEmpty(txt)) {
                            JSONObject response = new JSONObject(txt);
                            if (response.optBoolean("result")) {
                                String data = response.optString("data");
                                if (!StringUtils3.isEmpty(data)) {
                                    JSONArray ja = new JSONArray(data);
                                    if (ja.length() > 0) {
                                        String itemJson = ja.getString(0);
                                        JSONObject o = new JSONObject(itemJson);
                                        length = o.optLong("duration");
                                        thumbnail = o.optString("screenshot");
                                        http = o.optString("http");
                                        duration = o.optString("size");
                                    }
                                }
                            }
                        }

                        // A cloud video is turned into a video attachment only when the info call
                        // gave both a positive duration and a screenshot; otherwise the original
                        // cloud attachment is sent unchanged.
                        if (dalneTiaUtil.isVideo(attachment.getAtt_dalnetia())) {
                            if (length > 0 && !StringUtils3.isEmpty(thumbnail)) {
                                Attachment video = ReplyEditor.videoFromCloudOf(editor, attachment, length, thumbnail);
                                attachmentList.add(video);
                            } else {
                                attachmentList.add(attachment);
                            }
                        } else if (dalneTiaUtil.isImage(attachment.getAtt_dalnetia())) {
                            // Without both a url and a size, the cloud picture stays an attachment
                            // instead of becoming an album item.
                            if (StringUtils3.isEmpty(http) || StringUtils3.isEmpty(duration)) {
                                attachmentList.add(attachment);
                            } else {
                                int w = 0;
                                int h = 0;
                                // "size" holds the picture dimensions as WIDTHxHEIGHT
                                if (!StringUtils3.isEmpty(duration) && duration.contains("x")) {
                                    String[] ss = duration.split("x");
                                    w = Integer.parseInt(ss[0]);
                                    h = Integer.parseInt(ss[1]);
                                }

                                // For w=640, h=480 and a file size of "2048" the url gets
                                // "?rw=640&rh=480&_fileSize=2048&_orientation=1" appended.
                                String suffix = "?rw=%d&rh=%d&_fileSize=%s&_orientation=1";
                                suffix = String.format(suffix, w, h, attachment.getAtt_dalnetia().getSize());
                                AlbumItem item = new AlbumItem();
                                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                item.setFromServer(true);
                                item.setMediaUrl(http + suffix);
                                albumItems.add(item);
                            }
                        }
                    } else {
                        attachmentList.add(attachment);
                    }
                }
            }

            // Album videos become video attachments while pictures stay album items, so pictures
            // and videos go to different request fields.
            if (albums != null && !albums.isEmpty()) {
                for (AlbumItem item : (List<AlbumItem>) albums) {
                    if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                        Attachment videoAttachment = ReplyEditor.toVideoAttachmentOf(editor, item);
                        attachmentList.add(videoAttachment);
                    } else {
                        albumItems.add(item);
                    }
                }
            }

            ReplyEditor.putAlbumFieldsOf(editor, fieldsMap, filesMap, albumItems);
            ReplyEditor.putContentFieldsOf(editor, fieldsMap, this.content, this.atTo);
            ReplyEditor.putAttachmentFieldsOf(editor, fieldsMap, attachmentList);
        } catch (Exception e) {
            e.printStackTrace();
            ReplyEditor.getHandler(editor).post(new Runnable() {
                public void run() {
                    editor.onSubmitError("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
                }
            });

            return;
        }

        // The loader must be started on the main thread, so the prepared maps are handed over
        // through the handler.
        ReplyEditor.getHandler(editor).post(new Runnable() {
            public void run() {
                Bundle args = new Bundle();
                args.putString("url", editor.getSubmitUrl());
                editor.loaderManager.initLoader(ReplyEditor.LOADER_REPLY_SUBMIT, args, editor.new ReplyLoaderCallback(fieldsMap, filesMap, content, atToList, attachmentList));
            }
        });
    }
}
