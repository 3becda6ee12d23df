/*
 * Lets a web page edit an image natively and get back the uploaded result. handle parses the JSON
 * request into the colour and format fields. loadImage then either uses a local copy, when
 * PathUtils maps the URL to an existing file, or downloads it through Glide into EditImageTarget.
 * launchEditor starts EditImageActivity with a new output path. When the editor returns an edited
 * file, onActivityResult uploads it with FileUploadTask, and uploadFile reports name, MIME type,
 * objectid and resid to the page under CLIENT_EDIT_IMAGE. The instance fields carry state between
 * these steps, so each new request overwrites the previous one's settings.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.cloud.upload.FileUploadTask;
import app.file.FileNameGenerator;
import app.common.storage.PathUtils;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.util2.Md5Utils;
import app.chat.mediapick.BaseProtocol;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_EDIT_IMAGE")
public class EditImageProtocol extends BaseProtocol {

    public EditImageProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Local source file handed to the editor; set by loadImage, or after a download by
     * SaveBitmapRunnable through setImagePath.
     */
    public String imagePath;
    public String backgroundColor;
    public String canvasColor;
    /**
     * Any value other than 1, including the 0 that optInt yields when the key is missing, gives a
     * .jpg output name.
     */
    public int resultImageType;//1为png，0 为jpg格式
    /**
     * Request code that onActivityResult matches to recognise the editor's reply.
     */
    public int requestCode = 0xFF00;

    @Override
    public void handle(String data) {
        // Blank data, unparsable JSON or a blank imageUrl ends the request silently, with no reply
        // to the page.
        if (StringUtils3.isBlank(data)) {
            return;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(data);
                final String imageUrl = jsonObj.optString("imageUrl");
                if (StringUtils3.isBlank(imageUrl)) {
                    return;
                } else {
                    // Missing colour or type keys fall back to the optString and optInt defaults
                    // and are passed to the editor as they are.
                    backgroundColor = jsonObj.optString("backgroundColor");
                    canvasColor = jsonObj.optString("canvasColor");
                    resultImageType = jsonObj.optInt("resultImageType");
                    loadImage(imageUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this protocol's own request that carries a data intent is
        // handled; the save_file_path and image_is_edit extras decide the rest.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            String imagePath = data.getStringExtra("save_file_path");
            boolean isEdit = data.getBooleanExtra("image_is_edit", false);
            // An unchanged image or a missing output file uploads nothing, so the page gets no
            // callback.
            if (isEdit && !StringUtils3.isBlank(imagePath)) {
                File f = new File(imagePath);
                if (!f.exists()) {
                    return;
                }
                // 上传文件
                uploadEditedImage(imagePath);
            }
        }
    }

    private void loadImage(final String url) {

        // The same mapped path is where a downloaded bitmap is later saved before editing.
        String path = PathUtils.getPath(url);

        // Downloads when there is no local path or nothing exists there yet; otherwise it skips
        // the network and opens the editor directly.
        if (StringUtils3.isBlank(path) || !new File(path).exists()) {
            com.bumptech.glide.Glide.with(activity)
                    .asBitmap()
                    .load(url)
                    .into(new EditImageTarget(this, path));
        } else {
            imagePath = path;
            launchEditor();
        }
    }

    /**
     * Builds the output path by swapping the file name for the MD5 of a freshly generated name
     * plus the chosen extension, in the same directory. For example, /x/a.jpg with resultImageType
     * 1 becomes /x/<md5>.png.
     */
    private void launchEditor() {
        File file = new File(imagePath);
        // A missing source file means the editor is not started and the page gets no reply.
        if (!file.exists()) {
            return;
        }
        String filename = file.getName();
        String prefix = FileNameGenerator.generateName();
        prefix = Md5Utils.md5(prefix);
        String subfix = resultImageType == 1 ? ".png" : ".jpg";
        String newfilename = prefix + subfix;
        String mNewPath = imagePath.replace(filename, newfilename);
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("backgroundcolor", backgroundColor);
        intent.putExtra("backCovercolor", canvasColor);
        intent.putExtra("returnImageType", resultImageType);
        intent.putExtra("file_path", imagePath);
        intent.putExtra("extra_output", mNewPath);
        // Uses this protocol's requestCode so onActivityResult can pick out the editor's result.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Uploads the edited file on the thread pool executor. onStart shows the web client's loading
     * indicator and onResult hides it, each only when a client is present.
     */
    private void uploadEditedImage(final String pathToSave) {
        final ImportFileInfo loadFile = new ImportFileInfo(pathToSave);
        FileUploadTask task = new FileUploadTask(loadFile, activity.getApplicationContext());
        task.setListener(new FileUploadTask.UploadListener() {
            @Override
            public void onResult(Result result) {
                if (getUploadClient() != null) {
                    getSaveClient().hideLoading();
                }
                try {
                    // The raw response must be a JSON object whose boolean result is true and
                    // whose data parses to DalneTiaFile1; otherwise nothing is reported to the
                    // page.
                    if (StringUtils3.isEmpty(result.getRawData())) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    boolean hasResult = jsonObject.optBoolean("result");
                    if (hasResult) {
                        String data = jsonObject.optString("data");
                        DalneTiaFile1 file = JsonParser.getInstance().fromJson(data, DalneTiaFile1.class);
                        if (file != null) {
                            // The cloud object id and resid from the upload response go into the
                            // reply, together with the local file's name.
                            uploadFile(pathToSave, file.getObjectId(), file.getResid());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                if (getStartClient() != null) {
                    getCloseClient().showLoading();
                }
            }

            @Override
            public void onProgress(int position, int total) {
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports the uploaded file as {"file":{name,type,objectid,resid}}. The type is the MIME type
     * looked up from the text after the last dot; for example, edit.png gives png, which maps to
     * image/png.
     */
    private void uploadFile(String filePath, String objectId, String resid) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {
            String name = file.getName();
            JSONObject jsonObj1 = new JSONObject();
            String subfix = name.substring(name.lastIndexOf(".") + 1);
            jsonObj1.put("name", name);
            jsonObj1.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(subfix));
            jsonObj1.put("objectid", objectId);
            jsonObj1.put("resid", resid);
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("file", jsonObj1);
            sendResult("CLIENT_EDIT_IMAGE", jsonObj2.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridges that let SaveBitmapRunnable set the source path and start the editor once a
     * downloaded bitmap is saved.
     */
    static void setImagePath(EditImageProtocol protocol, String path) {
        protocol.imagePath = path;
    }

    static void launchEditorFor(EditImageProtocol protocol) {
        protocol.launchEditor();
    }

    /**
     * All these accessors return the same web client; the upload and download callbacks use them
     * for null checks and loading-indicator calls.
     */
    WebClient getSaveClient() {
        return client;
    }

    WebClient getTaskClient() {
        return client;
    }

    WebClient getEditorClient() {
        return client;
    }

    WebClient getHostClient() {
        return client;
    }

    WebClient getLoadClient() {
        return client;
    }

    WebClient getLoaderClient() {
        return client;
    }

    WebClient getUploadClient() {
        return client;
    }

    WebClient getImportClient() {
        return client;
    }

    WebClient getStartClient() {
        return client;
    }

    WebClient getCloseClient() {
        return client;
    }
}
