/*
 * Runs BookUtils.parseUploadResult on the first url in the background, publishes each record it
 * collected one at a time, and returns the page it parsed. The TaskCallback, if one is set, hears
 * the start, each record and the result.
 */
package app.core.api.upload;

import com.elnoren.download.MyAsyncTask;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

import app.async.TaskCallback;
import app.capture.task.BookUtils;
import app.model.PageResult;

/**
 * Loads one page of the user's uploaded records (the url): each record is reported as progress,
 * then the page (null when it could not be read).
 */
public class UploadTask extends MyAsyncTask<String, UploadFileInfo, PageResult> {

    private final TaskCallback callback;

    public UploadTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    public PageResult doInBackground(String... urls) {
        List<UploadFileInfo> records = new ArrayList<>();
        // Only urls[0] is read, and the parser fills records.
        PageResult page = BookUtils.parseUploadResult(urls[0], records);
        for (UploadFileInfo record : records) {
            // Cancelling stops the remaining records from being published; the parsed page is
            // still returned.
            if (isCancelled()) {
                break;
            }
            publishProgress(record);
        }
        return page;
    }

    @Override
    public void onProgressUpdate(UploadFileInfo... values) {
        if (callback != null) {
            for (UploadFileInfo value : values) {
                callback.onUpdateProgress(value);
            }
        }
    }

    @Override
    public void onPostExecute(PageResult result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
