/*
 * Reads stored play records through PlayRecordDao in the background, publishes each one to the
 * optional TaskCallback and ends with the record count. Set the limit and the callback before the
 * task runs; the limit stays 0 unless set.
 */
package opencourse.recommend;

import android.content.Context;

import com.elnoren.download.MyAsyncTask;
import com.elnoren.video.document.VideoPlayRecordInfo;

import app.async.TaskCallback;
import app.mobile.data.dao.PlayRecordDao;

import java.util.List;

/**
 * Reads the open-course play history, newest first, and hands each record to the callback as
 * progress. A limit of 0 or less reads all records.
 */
public class PlayRecordLoadTask extends MyAsyncTask<String, VideoPlayRecordInfo, Integer> {

    private final Context context;
    private int limit;
    private TaskCallback callback;

    public PlayRecordLoadTask(Context context) {
        this.context = context;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPrepare() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    public Integer doInBackground(String... params) {
        // Nothing here catches exceptions or checks cancellation, so every record the query
        // returns is published.
        List<VideoPlayRecordInfo> records = PlayRecordDao.getInstance(context).query(limit);
        for (VideoPlayRecordInfo record : records) {
            publishProgress(record);
        }
        // The count is the list's size, so it always equals the number of records published above.
        return records.size();
    }

    @Override
    public void onProgressUpdate(VideoPlayRecordInfo... values) {
        // Without a callback the records are dropped, and the count in onPostExecute is dropped
        // too.
        if (callback != null) {
            for (VideoPlayRecordInfo record : values) {
                callback.onUpdateProgress(record);
            }
        }
    }

    @Override
    public void onPostExecute(Integer count) {
        if (callback != null) {
            callback.onPostExecute(count);
        }
    }
}
