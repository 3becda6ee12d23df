package app.cloud.upload;

import android.os.AsyncTask;

import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.fanzhou.loader.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cloud.belrafen.upload.CloudUploadManager;

/**
 * Uploads local files to the cloud disk one after another (CloudUploadManager) and hands back,
 * as the data of a status-1 Result, one ThirdCloudData a file in the order of the paths. Any
 * failed file makes the result status 0 with the server's message.
 */
public class UploadTask extends AsyncTask<String, Integer, Result> {
    public final List<String> paths;
    public UploadTaskListener listener;

    public UploadTask(List<String> paths) {
        this.paths = paths;
    }

    public void setListener(UploadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public Result doInBackground(String... params) {
        Result result = new Result();
        ArrayList<ThirdCloudData> dataList = new ArrayList<>();
        int index = 0;
        for (String path : paths) {
            final File file = new File(path);
            final Result[] fileResult = new Result[1];
            final CountDownLatch latch = new CountDownLatch(1);
            if (file.exists()) {
                CloudUploadManager.getInstance().uploadFile(file, new UploadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int current, int total) {
                    }

                    @Override
                    public void onResult(Result r) {
                        fileResult[0] = r;
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            Result r = fileResult[0];
            if (r == null || r.getStatus() != 1 || !(r.getData() instanceof DalneTiaFile1)) {
                result.setStatus(0);
                result.setMessage(r == null ? null : r.getMessage());
                return result;
            }
            DalneTiaFile1 cloudFile = (DalneTiaFile1) r.getData();
            ThirdCloudData data = new ThirdCloudData();
            data.setObjectid(cloudFile.getObjectId());
            data.setName(file.getName());
            data.setSize(file.length());
            dataList.add(data);
            publishProgress(++index, paths.size());
        }
        result.setStatus(1);
        result.setData(dataList);
        return result;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0], values[1]);
        }
    }

    @Override
    public void onPostExecute(Result result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    public interface UploadTaskListener {
        void onStart();

        void onProgress(int current, int total);

        void onComplete(Result result);
    }
}
