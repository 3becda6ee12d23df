/*
 * Opens a full-screen image viewer for a list of images sent by the web page, then uploads any
 * edited image the viewer returns and reports it back to the page. `execute` parses the JSON
 * message into `TopicImage` entries, each with a thumbnail URL, a full-size URL and a
 * `PreviewConfig`, and starts the viewer under `REQUEST_CODE_PREVIEW`. `onActivityResult` passes a
 * returned file path to `uploadImportFile`, whose listener calls `reportUploadResult`. That step
 * sends the upload ids to the page and may delete the local file. The `showReview` field is set in
 * `execute` and read later in `reportUploadResult`.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import app.cloud.upload.UploadListener;
import cloud.belrafen.upload.CloudUploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片预览
 */
@Protocol(name = "CLIENT_PREVIEW_IMAGES")
public class ImagePreview extends BaseProtocol {
    /**
     * Written once per image in `execute`, so the last image's value is the one that decides,
     * after the upload, whether the local file is deleted.
     */
    public int showReview;
    public ImagePreview(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Matched in `onActivityResult` to pick out the viewer's result from other activity results
     * routed to this protocol.
     */
    public static final int REQUEST_CODE_PREVIEW = 0xff00;

    @Override
    public void execute(String msg) {
        // A blank message opens nothing.
        if (StringUtils3.isBlank(msg))
            return;
        ArrayList<TopicImage> imageList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // `optInt` gives 0 when `showIndex` is missing, so the viewer then starts at the first
            // image.
            int showIndex = jsonObject.optInt("showIndex");
            String imageKey = "imageUrls";
            JSONArray jsonArray = jsonObject.optJSONArray(imageKey);
            // Matches a slash, digits, an underscore, digits and a slash, so
            // `.../star3/120_80/a.jpg` becomes `.../star3/origin/a.jpg` after the replacement
            // below.
            String matchStr = "/[0-9]*[0-9]_[0-9]*[0-9]/";
            Pattern p = Pattern.compile(matchStr);
            String sReplace = "/origin/";
            // A missing `imageUrls` array leaves `jsonArray` null; the call here then throws, the
            // catch swallows it, and no viewer opens.
            for (int i = 0; i < jsonArray.length(); i++) {
                String originUrl;
                TopicImage topicImage = new TopicImage();
                // A non-object entry gives a null imageJson and aborts the whole list through the
                // catch.
                JSONObject imageJson = jsonArray.optJSONObject(i);
                String imageUrl = imageJson.optString("imageUrl");
                int edit = imageJson.optInt("edit");
                String imageUrlOrigin = imageJson.optString("originUrl");
                int showOpt = imageJson.optInt("resultType");
                int getOriginSize = imageJson.optInt("getOriginSize");
                showReview = imageJson.optInt("showReview");//0-不显示，1-显示,该字段增加处理上传逻辑
                // The full-size URL is the given `originUrl` when present. Otherwise, for a
                // `star3` URL, it is derived by swapping the size segment for `/origin/`.
                if (StringUtils3.isEmpty(imageUrlOrigin)) {
                    if (imageUrl.contains("star3")) {
                        if (!imageUrl.contains("/origin/")) {
                            originUrl = p.matcher(imageUrl).replaceAll(sReplace);
                        } else {
                            // The URL already holds `/origin/`, and `imageUrlOrigin` is empty
                            // here, so the empty-check below falls back to `imageUrl` itself.
                            originUrl = imageUrlOrigin;
                        }
                        if (StringUtils3.isEmpty(originUrl)) {
                            originUrl = imageUrl;
                        }
                    } else {
                        // Neither an `originUrl` nor a `star3` URL: the full-size URL is left
                        // empty.
                        originUrl = imageUrlOrigin;
                    }
                } else {
                    originUrl = imageUrlOrigin;
                }

                PreviewConfig previewConfig = new PreviewConfig();
                previewConfig.setEdit(edit);
                previewConfig.setShowOpt(showOpt);
                previewConfig.setShowReview(showReview);
                previewConfig.setGetOriginSize(getOriginSize);
                topicImage.setConfig(previewConfig);
                // The page's `imageUrl` is shown as the small image, and the derived URL is shown
                // as the full-size image.
                topicImage.setLitimg(imageUrl);
                topicImage.setImgUrl(originUrl);
                imageList.add(topicImage);
            }
            // The viewer opens only if at least one entry was parsed.
            if (!imageList.isEmpty()) {
                TopicImageViewerActivity.startFromFragmentWithWebp(getFragment(), imageList, showIndex, true, false, REQUEST_CODE_PREVIEW);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK && data != null) {     //预览更改后需要先上传服务器再告诉前端
                // The viewer reports the edited image as a file path in this extra; a blank or
                // vanished path ends handling without uploading.
                String path = data.getStringExtra("filePath");
                if (StringUtils3.isBlank(path)) {
                    return;
                }
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                uploadImportFile(path);
            }
        }
    }

    private void uploadImportFile(String path) {
        ImportFileInfo info = new ImportFileInfo(path);
        CloudUploadManager.getInstance().uploadFile(info, new UploadListener() {
            @Override
            public void onResult(Result result) {
                // Only status 1 is acted on; other statuses and the progress callback do nothing.
                switch (result.getStatus()) {
                    case 1:
                        DalneTiaFile1 res = (DalneTiaFile1) result.getData();
                        // The page is told about the upload only when the returned object id is
                        // non-blank.
                        if (res != null && !CommonUtils2.isBlank(res.getObjectId())) {
                            reportUploadResult(path, res.getObjectId(), res.getResid());
                        }
                        break;
                }
            }

            @Override
            public void onStart() {
                ToastUtils2.showToast(hostActivity,"图片正在上传，请稍后");
            }

            @Override
            public void onProgress(int progress, int max) {

            }
        });
    }

    private void reportUploadResult(String path, String objectId, String resId) {

        File file = new File(path);
        // The check is repeated because the upload finishes asynchronously and the file may be
        // gone by then.
        if (!file.exists()) {
            return;
        }
        try {
            String fileName = file.getName();
            JSONArray files = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // The suffix is the text after the last dot, e.g. `edit.jpg` gives `jpg`, which
            // `MimeTypeMap` maps to `image/jpeg`; a name with no dot yields the whole name.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            jsonObject.put("name", fileName);
            jsonObject.put("type", mimeType);
            jsonObject.put("objectid", objectId);
            jsonObject.put("resid", resId);
            files.put(jsonObject);
            JSONObject uploadFiles = new JSONObject();
            uploadFiles.put("files", files);
            // The page receives `{"files":[{"name","type","objectid","resid"}]}` under the same
            // protocol name that opened the preview.
            sendResult("CLIENT_PREVIEW_IMAGES", uploadFiles.toString());
            // 如果需要上传，且直接上传查看，那么上传完需要删除原始文件
            if (showReview == 1) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
