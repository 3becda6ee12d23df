/*
 * Downloads a file through the series API into a local directory and reports the saved path to an
 * ApiCallback<Result>. queryResult first asks the server for a Result whose data is the real
 * download URL, then passes that URL and the same callback on to downloadToDir. download only
 * picks the directory through DownloadDirHelper before doing the same. downloadToDir fetches the
 * raw body, names the file from the MD5 of the URL plus its extension, writes it with writeToFile,
 * and answers with a status-1 Result holding the path. Request errors, non-success HTTP codes and
 * write errors are reported through callback.onFailure.
 */
package app.player.series.loader;

import android.content.Context;
import android.net.Uri;

import com.elnoren.library.exception.MessageException;
import com.fanzhou.loader.Result;

import app.player.common.DownloadDirHelper;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.callback.ApiCallback;
import app.network.converter.ResponseConverter;
import app.player.series.parser.ResultParser;
import app.util2.Md5Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesFileDownloader {

    /**
     * On status 1 the callback gets nothing here; it is answered later by downloadToDir with the
     * saved-file Result. Any other status passes response.body() itself, not the fallback Result,
     * so the callback may receive null.
     */
    public void queryResult(String queryUrl, final String saveDir, final ApiCallback<Result> callback) {
        try {
            ApiClients.builder()
                    .setConverter(new ResponseConverter<Result>() {
                        @Override
                        public Result convert(ResponseBody body) throws IOException {
                            // Reads the whole body into memory as text before
                            // ResultParser.parseFirstUrl turns it into a Result.
                            String res = body.string();
                            return ResultParser.parseFirstUrl(res);
                        }
                    }).setBaseUrl(ServerUrls.MOOC1_API_URL)
                    .create(SeriesApi.class)
                    .fetchResult(queryUrl)
                    .enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            if (response.isSuccessful()) {
                                Result result = response.body();
                                if (result == null) {
                                    // A missing body is replaced so that getStatus below can be
                                    // called without a null check.
                                    result = new Result<>();
                                }
                                if (result.getStatus() == 1) {
                                    // With status 1 the data is expected to be the URL string; the
                                    // cast assumes that.
                                    String realUrl = (String) result.getData();
                                    downloadToDir(realUrl, saveDir, callback);
                                } else {
                                    callback.onResponse(response.body());
                                }
                            } else {
                                callback.onFailure(new MessageException("网络异常"));
                            }
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable throwable) {
                            callback.onFailure(throwable);
                        }
                    });
        } catch (Exception e) {
            // Only errors raised while building or enqueuing the request land here; errors from
            // the asynchronous call arrive through onFailure instead.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    public void download(Context context, final String url, final ApiCallback<Result> callback) {
        String saveDir = DownloadDirHelper.getDownloadDir(context);
        downloadToDir(url, saveDir, callback);
    }

    /**
     * saveDir is joined to the file name by plain concatenation, so it must already end with a
     * path separator.
     */
    public void downloadToDir(final String url, final String saveDir, final ApiCallback<Result> callback) {
        try {
            ApiClients.createRequest(ServerUrls.MOOC1_API_URL)
                    .create(SeriesApi.class)
                    .fetchRaw(url)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                // file name: hash of the url plus the url's extension
                                String fileNameKey = Md5Utils.md5(url);
                                String lastSegment = Uri.parse(url).getLastPathSegment();
                                String ext = lastSegment != null && lastSegment.lastIndexOf(".") >= 0
                                        ? lastSegment.substring(lastSegment.lastIndexOf(".")) : "";
                                String savePath = saveDir + fileNameKey + ext;
                                // writeToFile wraps every error in a RuntimeException; catching it
                                // here reports the failure and returns before a success Result is
                                // sent.
                                try {
                                    writeToFile(response.body(), savePath);
                                } catch (RuntimeException e) {
                                    callback.onFailure(e);
                                    return;
                                }
                                Result result = new Result<>();
                                result.setStatus(1);
                                result.setData(savePath);
                                callback.onResponse(result);
                            } else {
                                callback.onFailure(new MessageException("网络异常"));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                            callback.onFailure(throwable);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Copies the body stream into the file in 1024-byte chunks, creating missing parent
     * directories first and removing an existing file so FileOutputStream writes it afresh.
     */
    private void writeToFile(ResponseBody body, String file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = body.byteStream();
            File target = new File(file);
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            if (!target.exists()) {
                target.createNewFile();
            } else {
                target.delete();
            }
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // The streams are closed here on success and again in finally; the second close goes
            // through closeQuietly, which ignores the IOException.
            if (inputStream != null) {
                inputStream.close();
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping the checked exception lets downloadToDir catch a single RuntimeException
            // type.
            throw new RuntimeException(e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Accepts null so it can run in finally even when a stream was never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
