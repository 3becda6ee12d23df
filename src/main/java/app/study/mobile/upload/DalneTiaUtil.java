package app.study.mobile.upload;

import android.os.AsyncTask;

import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileUploadTask2;
import app.cloud.upload.UploadListener;
import app.net.http2.StringUtils3;
import json.JsonParser;

/**
 * Cloud disk helper of the reply editor: tells pictures and videos among cloud attachments and
 * uploads a file (a recorded voice) into the cloud disk's upload folder; the listener gets a
 * Result with status 1 and the stored file as a DalneTiaFile1, or status 0.
 */
public class DalneTiaUtil {

    private static final DalneTiaUtil INSTANCE = new DalneTiaUtil();

    public static DalneTiaUtil getInstance() {
        return INSTANCE;
    }

    public boolean isVideo(AttDalneTiaFile file) {
        return file != null && DalneTiaUtils.isVideoAttachment(file);
    }

    public boolean isImage(AttDalneTiaFile file) {
        return file != null && DalneTiaUtils.isImageAttachment(file);
    }

    public void upload(File file, Map<String, String> params, final UploadListener listener) {
        FileUploadTask2 task = new FileUploadTask2(file, "\\Upload-Files", null);
        task.setListener(new FileUploadTask2.UploadListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onResult(Result result) {
                Result out = new Result();
                out.setStatus(0);
                String data = result.getRawData();
                if (result.getStatus() == 1 && !StringUtils3.isBlank(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.optBoolean("result")) {
                            JSONObject fileJson = object.optJSONObject("data");
                            out.setData(JsonParser.getInstance().fromJson((fileJson != null ? fileJson : object).toString(), DalneTiaFile1.class));
                            out.setStatus(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listener.onResult(out);
            }

            @Override
            public void onProgress2(int progress, int total) {
                listener.onProgress(progress, total);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
