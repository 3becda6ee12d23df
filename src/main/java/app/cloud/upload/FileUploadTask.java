/*
 * Uploads one local file to the cloud drive on a background thread and reports start, progress and
 * result to an UploadListener. doInBackground fetches a drive token, hashes the file with MD5 and
 * asks the server whether that hash is already stored. If it is, the file is registered by hash
 * alone; otherwise a multipart POST streams it through uploadMultipart while
 * TransferProgressListener publishes byte counts. The returned Result has status 1 on success and
 * holds the server response as raw data. The httpClient field is shared by uploadMultipart and
 * shutdownConnections, so a caller can shut down the connection of a running upload.
 */
package app.cloud.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.ProgressMultipartEntity;
import com.fanzhou.loader.Result;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import app.api.ApiUrls2;
import app.log.Logger;
import app.group.dynamic.request.HttpClientHelper;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;

public class FileUploadTask extends AsyncTask<String, Integer, Result> {
    public static final String EMPTY = "";
    public Context context;
    public File file;
    public int index;
    public UploadListener listener;
    public DefaultHttpClient httpClient;

    public FileUploadTask(File file, Context context) {
        this.file = file;
        // Keeps the application context, so the task holds no reference to an activity that may
        // finish during the upload.
        this.context = context.getApplicationContext();
    }

    public FileUploadTask(File file, Context context, int index) {
        this.file = file;
        this.context = context.getApplicationContext();
        // The index is added as an extra form part only when it is greater than zero; the
        // two-argument constructor leaves it at 0.
        this.index = index;
    }

    /**
     * Returns the MD5 hex of the file contents, which is sent to the server as the "crc" value;
     * any read error yields the empty string.
     */
    private String readFileContent() {
        String result = EMPTY;
        String crcValue = EMPTY;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            crcValue = Md5Helper.md5Hex(inputStream);
            result = crcValue;
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils3.isEmpty(crcValue)){
            result = EMPTY;
        }
        return result;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Dropping the listener stops later progress updates from reaching it; for a cancelled
        // task, AsyncTask calls onCancelled instead of onPostExecute.
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    //上传文件
    @Override
    public Result doInBackground(String... params) {
        // A task cancelled before it starts returns null instead of a Result.
        if (isCancelled()) {
            return null;
        }
        Result result = new Result<>();
        try {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            // Status starts at 0, so every early return or caught exception below yields a failed
            // Result.
            result.setStatus(0);
            // Created before the branches so that TransferProgressListener can report bytes as the
            // entity is written; only the full-upload branch sends it.
            ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8), new TransferProgressListener());
            String tokenResult = HttpHelper.fetchString(ApiUrls2.panUservalidTokenUrl());
            // No token response means failure with an empty message.
            if (StringUtils3.isEmpty(tokenResult)) {
                result.setMessage(EMPTY);
                return result;
            }
            JSONObject tokenResponse = new JSONObject(tokenResult);
            // A token response whose result is false skips the whole upload and returns the
            // status-0 Result without a message.
            boolean tokenSuccess = tokenResponse.optBoolean("result");
            if (tokenSuccess) {
                String token = tokenResponse.optString("_token");
                String crcValue = readFileContent();
                // The hash lets the server check whether identical content is already stored for
                // this puid.
                String crcResult = HttpHelper.fetchString(ApiUrls2.getCrcStorageStatusUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), crcValue, token));
                JSONObject crcResponse = new JSONObject(crcResult);
                boolean crcSuccess = crcResponse.optBoolean("result");
                if (crcSuccess) {
                    boolean exist = crcResponse.optBoolean("exist");
                    // Instant upload: only size, timestamp, hash, original name and token are
                    // posted, and no file bytes are sent.
                    if (exist) {
                        //秒传
                        String fileUrl = ApiUrls2.crc2FileUrl();
                        Map<String, String> postData = new HashMap<>();
                        postData.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
                        postData.put("fs", String.valueOf(file.length()));
                        postData.put("date", String.valueOf(System.currentTimeMillis()));
                        postData.put("crc", crcValue);
                        postData.put("fnorigin", file.getName());
                        postData.put("_token", token);

                        String response = HttpHelper.postForm(fileUrl, postData);
                        JSONObject json = new JSONObject(response);
                        // getBoolean throws when "result" is missing; the catch below then returns
                        // the status-0 Result.
                        boolean bResult = json.getBoolean("result");
                        if (bResult) {
                            result.setStatus(1);
                            result.setRawData(response);
                        } else {
                            result.setStatus(0);
                        }
                    } else {
                        String fileUrl = ApiUrls2.panUploadUrl();
                        mpEntity.addPart("puid", new StringBody(puid, Charset.forName(HTTP.UTF_8)));
                        if (index > 0) {
                            mpEntity.addPart("", new StringBody(index + "", Charset.forName(HTTP.UTF_8)));
                        }
                        mpEntity.addPart("file", new FileBody(file));
                        mpEntity.addPart("_token", new StringBody(token, Charset.forName(HTTP.UTF_8)));
                        //上传结果文本
                        String uploadResult = uploadMultipart(fileUrl, mpEntity);
                        boolean uploadSuccess = !StringUtils3.isBlank(uploadResult);
                        if (uploadSuccess) {
                            result.setStatus(1);
                            result.setRawData(uploadResult);
                        } else {
                            result.setStatus(0);
                        }
                    }
                } else {
                    // The server refused the hash lookup, so the task fails with an upload-error
                    // message.
                    result.setStatus(0);
                    result.setMessage("上传文件出错");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the entity with the WebView cookie for the URL and follows redirects; it returns the
     * body on HTTP 200, and null on any other status after logging the body.
     */
    private String uploadMultipart(String multipartUrl, MultipartEntity entity) throws Exception {
        String response = null;
        httpClient = new DefaultHttpClient();
        final HttpPost postMethod = new HttpPost(multipartUrl);
        try {
            postMethod.setEntity(entity);
            final HttpParams httpParams = httpClient.getParams();
            httpParams.setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
            HttpProtocolParams.setUserAgent(httpParams, HttpClientHelper.userAgent);
            postMethod.addHeader("Cookie", CookieManager.getInstance().getCookie(multipartUrl));

            //对重定向的处理
            final String[] urls = new String[]{multipartUrl};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    HttpClientHelper.syncCookies(urls[0], response, false);
                    URI uri = super.getLocationURI(response, context);
                    urls[0] = uri.toString();
                    return uri;
                }
            });

            HttpResponse httpResponse = httpClient.execute(postMethod);// 执行POST方法
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpClientHelper.syncCookies(urls[0], httpResponse, false);
                response = EntityUtils.toString(httpResponse.getEntity()); // 获取响应内容
            } else {
                Logger.debug(EntityUtils.toString(httpResponse.getEntity()));
            }
            // Consuming the entity releases its stream before the connection is torn down.
            if (httpResponse != null && httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
        } finally {
            // Aborting and shutting down the connection manager in finally releases the
            // connections whether the post succeeded, failed or threw, so each client serves one
            // upload.
            if (!postMethod.isAborted()) {
                postMethod.abort();
            }
            ClientConnectionManager conMan = httpClient.getConnectionManager();
            if (conMan != null) {
                conMan.shutdown();
            }
        }
        return response;
    }

    /**
     * Can be called from another thread to close the client of a running upload; before
     * uploadMultipart has run, httpClient is null and nothing happens.
     */
    public void shutdownConnections() {
        try {
            if (httpClient != null) {
                final ClientConnectionManager conMan = httpClient.getConnectionManager();
                if (conMan != null) {
                    conMan.shutdown();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // progress[0] is the number of bytes sent so far and progress[1] is the file length, as
        // published by TransferProgressListener.
        int currentProgress = progress[0];
        int allProgress = progress[1];
        if (listener != null) {
            listener.onProgress(currentProgress, allProgress);
        }
    }

    @Override
    public void onPostExecute(Result result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void setListener(UploadListener uploadListener) {
        this.listener = uploadListener;
    }

    public interface UploadListener {
        void onStart();

        void onProgress(int currentProgress, int allProgress);

        void onResult(Result result);
    }

    public class TransferProgressListener implements ProgressMultipartEntity.ProgressListener {
        @Override
        public void transferred(long transferredBytes) {
            // The count is clamped to the file length because the multipart entity also writes
            // headers and text parts. For example, a 1000-byte file with 1200 bytes written
            // reports 1000 of 1000.
            long currentNum = transferredBytes;
            long allNum = file.length();
            if (currentNum >= allNum) {
                currentNum = allNum;
            }
            if (currentNum <= allNum) {
                publishProgress((int) currentNum, (int) allNum);
            }
        }
    }

    private boolean isLargeFile(File file) {
        // Integer division truncates: 5,242,879 bytes gives 4 and false, while 5,242,880 bytes
        // gives 5 and true.
        long fSize = file.length();
        return fSize / (1024 * 1024) >= 5;
    }
}
