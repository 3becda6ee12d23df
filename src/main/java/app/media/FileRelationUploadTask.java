/*
 * Uploads local files as one multipart POST and returns a file-relation record for each input
 * path, in input order. doInBackground first looks up or creates a record per path through
 * VideoUploadHelper.findOrCreateRelation. Only records with neither a URL nor a CRC are sent. The
 * server's list is then matched to those records by position in VideoUploadHelper.bindRelations,
 * which saves them. onPostExecute hands the outcome to the FileRelationCallback on the main
 * thread. Upload progress reaches publishProgress through UploadProgressReporter, which reads the
 * total byte count this task stores before sending.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.FileRelation;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

import app.api.ApiUrls2;
import app.async.DataListTask;
import app.net.http2.StringUtils2;
import app.log.Logger;
import app.net.http2.HttpHelper;
import app.note.store.FileRelationDao;
import json.JsonParser;

public final class FileRelationUploadTask extends AsyncTask<Void, Integer, TDataList<FileRelation>> {

    /**
     * Assigned at the start of doInBackground, so it is null until the task runs; used both for
     * the lookup and for saving bound records.
     */
    private FileRelationDao relationDao;
    private final Context context;
    private final List<String> paths;
    private final VideoUploadHelper.FileRelationCallback callback;
    /**
     * Total multipart body size in bytes; stays 0 until the entity is built, and
     * UploadProgressReporter divides by it.
     */
    private long length = 0;
    /**
     * One record per input path, in the order of paths; this list, mutated in place, is what the
     * callback finally receives.
     */
    private List<FileRelation> relations = new ArrayList<>();
    /**
     * Subset of paths whose records still need uploading, kept in the same relative order as
     * relations so server results can be matched by position.
     */
    private List<String> pendingPaths = new ArrayList<>();

    public FileRelationUploadTask(Context context, List<String> paths, VideoUploadHelper.FileRelationCallback callback) {
        this.context = context;
        this.paths = paths;
        this.callback = callback;
    }

    /**
     * publishProgress is protected in AsyncTask, and length is private, so these static helpers
     * let UploadProgressReporter reach both from outside the subclass.
     */
    static long getTotalLength(FileRelationUploadTask task) {
        return task.length;
    }

    static void publishProgressValues(FileRelationUploadTask task, Integer... values) {
        task.publishProgress(values);
    }

    @Override
    public TDataList<FileRelation> doInBackground(Void... params) {
        relationDao = FileRelationDao.getInstance(context);
        TDataList<FileRelation> resultDataList = null;
        // An empty path list skips all network work and ends up as a success result with an empty
        // list.
        if (!paths.isEmpty()) {
            for (String path : paths) {
                FileRelation relation = VideoUploadHelper.findOrCreateRelation(relationDao, path);
                relations.add(relation);
                // Same test bindRelations uses to pick which records receive server results; the
                // two must stay identical or results shift onto the wrong files.
                if (TextUtils.isEmpty(relation.getUrl()) && TextUtils.isEmpty(relation.getCrc())) {
                    pendingPaths.add(path);
                }
            }

            if (!pendingPaths.isEmpty()) {
                String url = ApiUrls2.uploadMediaUrl(context);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParams = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
                HttpConnectionParams.setSoTimeout(httpParams, 120000);
                HttpProtocolParams.setUserAgent(httpParams, HttpHelper.USER_AGENT);
                BasicHttpContext httpContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(url);
                HttpHelper.addLanguageHeader(httpPost);
                // Sends the WebView cookies stored for the upload URL, so the request carries that
                // session.
                httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(url));

                String ret = null;
                try {
                    ProgressMultipartEntity2 entity = new ProgressMultipartEntity2(new UploadProgressReporter(this));

                    // 只上传还没有上传过的文件，结果按顺序对应
                    for (String path : pendingPaths) {
                        File file = new File(path);
                        entity.addPart("files", new FileBody(file));
                    }
                    // Must be set before execute, because progress callbacks fire while the body
                    // is written and compute percentages from it.
                    length = entity.getContentLength();
                    httpPost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httpPost, httpContext);

                    // Check status
                    int sc = response.getStatusLine().getStatusCode();
                    if (sc == HttpStatus.SC_OK) {
                        ret = EntityUtils.toString(response.getEntity());
                    } else {
                        if (sc != HttpStatus.SC_OK) {
                            Logger.log(this.getClass().toString(), "url:" + url + " status:" + response.getStatusLine());
                        }
                        ret = null;
                        // Draining the error body releases the connection; ret stays null, so the
                        // parse step below returns the empty-data error.
                        if (response.getEntity() != null) {
                            response.getEntity().consumeContent();
                        }
                    }
                } catch (IOException iox) {
                    iox.printStackTrace();
                    httpPost.abort();
                    return DataListTask.buildErrorResult(context, iox, "上传视频失败");
                } finally {
                    // Runs on success, HTTP error and IOException alike; the body has already been
                    // read into ret, so shutting down here does not lose data.
                    httpClient.getConnectionManager().shutdown();
                }
                // Parse data
                if (StringUtils2.isEmpty(ret)) {
                    return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                } else {
                    resultDataList = (TDataList<FileRelation>) JsonParser.getInstance().fromJson(ret, TDataList.getType(FileRelation.class));
                }
            }
        }
        // A parsed server response whose result is not 1 is returned as is, and no records are
        // bound or saved.
        if (resultDataList != null && resultDataList.getResult() != 1) {
            return resultDataList;
        }
        // Reached when nothing needed uploading: a success result with an empty list lets
        // bindRelations run and return the cached records unchanged.
        if (resultDataList == null) {
            resultDataList = new TDataList<>();
            resultDataList.setResult(1);
            TList<FileRelation> list = new TList<>();
            list.setList(new ArrayList<FileRelation>());
            resultDataList.setData(list);
        }
        List<FileRelation> resultList = VideoUploadHelper.bindRelations(relationDao, relations, resultDataList.getData().getList());
        resultDataList.getData().setList(resultList);
        return resultDataList;
    }

    @Override
    public void onPostExecute(TDataList<FileRelation> fileRelationTDataList) {
        // Runs on the main thread; any result other than 1, including the error results built
        // above, goes to onError.
        if (fileRelationTDataList.getResult() == 1) {
            if (callback != null) {
                callback.onSuccess(fileRelationTDataList.getData().getList());
            }
        } else {
            if (callback != null) {
                callback.onError(fileRelationTDataList.getErrorMsg());
            }
        }
    }
}
