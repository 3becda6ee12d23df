/*
 * OkHttp callback that streams a successful response body into a temporary file in dirPath and
 * reports to subclasses. Each report is posted to a main-looper Handler, so onProgress, onSuccess
 * and onError run on the main thread while the copy runs on OkHttp's callback thread. The temp
 * file is renamed to fileName just before onSuccess.
 */
package app.reader.catalog;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class DownloadCallback implements Callback {

    public String dirPath;

    public String fileName;

    public String tempFileName;

    public DownloadCallback(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
        // The body is written under this separate name, and renameTo gives it the final name after
        // the copy.
        this.tempFileName = fileName + ".temp";
        this.handler = new Handler(Looper.getMainLooper());
    }

    public Handler handler;

    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // A non-success status reports an Exception whose message joins the code and message with
        // ::, e.g. 404::Not Found.
        if (response.isSuccessful()) {
            saveResponse(response);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(new Exception(response.code() + "::" + response.message()));
                }
            });
        }
    }

    private void saveResponse(Response response) {
        InputStream inputStream = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        long sum = 0;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File tempFile = new File(dir, tempFileName);
            // A leftover temp file from an earlier attempt is removed before writing.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            final long total = response.body().contentLength();
            inputStream = response.body().byteStream();
            fos = new FileOutputStream(tempFile);
            while ((len = inputStream.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                final long current = sum;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is the percentage of contentLength copied so far: 1024 of 4096
                        // bytes gives 25. current is a final copy of sum because the Runnable runs
                        // later.
                        onProgress((int) (current * 1.0f / total * 100.0f));
                    }
                });
            }
            fos.flush();

            // This post is queued after every progress post, so the rename and onSuccess run after
            // the last progress report.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    File file = new File(dir, DownloadCallback.this.fileName);
                    tempFile.renameTo(file);
                    onSuccess(file);
                }
            });

        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });
        } finally {
            // Closes the response body and both streams on success and on failure; errors while
            // closing are only printed.
            try {
                response.body().close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onError(Exception e);

    public abstract void onSuccess(File file);

    public abstract void onProgress(int progress);
}
