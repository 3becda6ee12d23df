/*
 * Uploads one file to the cloud drive as an AsyncTask, taking a shortcut when the server already
 * holds identical content. doInBackground takes an MD5 hex digest of the file, fetches a token,
 * and asks whether content with that digest exists for the account's puid. It then either
 * registers the file by form post or sends the bytes as multipart through postMultipart. Multipart
 * progress flows through UploadProgressListener and publishProgress to the listener's onProgress2,
 * with onStart and onResult bracketing the run. The listener must be set before execute, since
 * onPreExecute reads it.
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiUrls2;
import app.log.Logger;
import app.net.http2.HttpClientUtils;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;

/**
 * The execute parameters are unused: everything comes from the fields set in the constructor.
 */
public class FileUploadTask2 extends AsyncTask<String, Integer, Result> {
    public File file;
    public Context context;
    public String folderId;
    /**
     * Holds the client of the latest postMultipart call; it is replaced on each call and its
     * connection manager is shut down when that call ends.
     */
    public DefaultHttpClient httpClient;
    public UploadListener listener;
    public static String DEVICE_TYPE = "phone";
    private boolean isUploadable(File file) {
    	return true;
    }

    public FileUploadTask2(File file,String folderId,Context context) {
        this.file = file;
        this.folderId = folderId;
        this.context = context;
    }

    /**
     * Dropping the listener here means a cancelled task delivers no further callbacks to it.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (listener != null)
            listener = null;
        this.cancel(true);
    }

    @Override
    public void onPreExecute() {
        if (listener != null) listener.onStart();
    }
    @Override
    public Result doInBackground(String... params) {
    	// Status starts at 0 and becomes 1 only after an upload request has been sent; every early
    	// exit or caught exception leaves it at 0.
    	Result result = new Result();
        result.setStatus(0);
        // Created before any request so the progress listener is attached; it is only filled and
        // sent on the multipart branch.
        MultipartEntity meEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"),new UploadProgressListener());
        try {
        		// Named uuid but holds the MD5 hex digest from computeCrc, used both for the
        		// existence check and as the crc form parameter.
        		String uuid = computeCrc();

        		String tResult = HttpHelper.fetchString(ApiUrls2.panUservalidTokenUrl());
        		if (StringUtils3.isEmpty(tResult)) {
        			//mark 获取Token值错误，停止上传
        			result.setMessage("token验证出错");
        			return result;
        		}
        		JSONObject jsonObject;
        		try {
        			jsonObject = new JSONObject(tResult);
        			// The token reply must be JSON whose boolean "result" is true; otherwise
        			// status stays 0 with no message.
        			if (jsonObject.optBoolean("result")) {
        				String token = jsonObject.optString("_token");
        				//Step 2：检测服务器是否已存储相同文件源
        				String storageResponse = HttpHelper.fetchString(ApiUrls2.getCrcStorageStatusUrl(AccountManager.getInstance().getAccount().getPuid(), uuid, token));
        				jsonObject = new JSONObject(storageResponse);
        				if (jsonObject.optBoolean("result")) {
        					if (jsonObject.optBoolean("exist")) {
        						//Step 3B：存储相同文件源（即为秒传）
        						String uploadUrl = ApiUrls2.newFileUrl();
        						Map<String, String> parms = new HashMap<String, String>();
        						parms.put("puid", AccountManager.getInstance().getAccount().getPuid());
        						parms.put("fndest", file.getName());
        						parms.put("fnorigin", file.getName());
        						parms.put("fs", String.valueOf(file.length()));
        						parms.put("date", String.valueOf(System.currentTimeMillis()));
        						parms.put("crc", uuid);
        						// Uses the same folder id as the multipart branch, so both paths
        						// file into the same folder.
        						parms.put("fldid",folderId);
        						parms.put("_token", token);
        						String uploadResult = HttpHelper.postForm(uploadUrl, parms);


        						// Status 1 only means a reply was requested; the listener still
        						// has to parse the raw body to tell success, as AttachmentUploader
        						// does with its "result" field.
        						result.setStatus(1);
        						result.setRawData(uploadResult);
        					} else {
        						//Step 3A：不存储相同文件源
        						String uploadUrl = ApiUrls2.uploadFileUrl();
        						// FileBody streams the file, while ProgressMultipartEntity reports
        						// the bytes written to UploadProgressListener.
        						meEntity.addPart("file", new FileBody(file));
        						meEntity.addPart("fldid", new StringBody(folderId, Charset.forName("UTF-8")));
        						meEntity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
        						meEntity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));

        						String uploadResult = postMultipart(uploadUrl, meEntity);

        						result.setStatus(1);
        						result.setRawData(uploadResult);
        					}
        				} else {
        					result.setStatus(0);
        					result.setMessage("上传文件出错");
        				}
        			} else {
        				result.setStatus(0);
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the entity as a POST. On HTTP 200 it returns the response body; otherwise it logs the
     * body and returns null. Cookies from the WebView CookieManager for the URL go out with the
     * request, and cookies from every redirect hop and the final response are saved back through
     * HttpClientUtils.saveCookies.
     */
    private String postMultipart(String uri, MultipartEntity multipartContent) throws Exception {
        String rlt = null;

        httpClient = new DefaultHttpClient();

        HttpPost method = new HttpPost(uri);
        try {
            method.setEntity(multipartContent);

            HttpParams params = httpClient.getParams();
            params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName("UTF-8"));
            HttpProtocolParams.setUserAgent(params, HttpClientUtils.userAgent);

            method.addHeader("Cookie", CookieManager.getInstance().getCookie(uri));

            // 记录跳转后的地址，用于保存对应的 Cookie
            final String[] urls = new String[] { uri };
            // The one-element array lets the anonymous handler replace the current URL, so each
            // response's cookies are saved under the address that produced it. For example, a 302
            // from uri saves cookies for uri and moves urls[0] to the Location target.
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {

                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    HttpClientUtils.saveCookies(urls[0], response);
                    URI location = super.getLocationURI(response, context);
                    urls[0] = location.toString();
                    return location;
                }
            });

            HttpResponse res = httpClient.execute(method);
            int stateCode = res.getStatusLine().getStatusCode();

            if (stateCode == HttpStatus.SC_OK) {
                HttpClientUtils.saveCookies(urls[0], res);
                rlt = EntityUtils.toString(res.getEntity());
            } else {
                String message = EntityUtils.toString(res.getEntity());
                Logger.debug(message);
            }

            if (res != null && res.getEntity() != null) {
                res.getEntity().consumeContent();
            }
        } finally {
            // Runs even when execute throws: aborting the request and shutting down the manager
            // releases the connection of this one-shot client.
            if (!method.isAborted()) {
                method.abort();
            }
            ClientConnectionManager manager = httpClient.getConnectionManager();
            if (manager != null) {
                manager.shutdown();
            }
        }

        return rlt;
    }

    @Override
    public void onProgressUpdate(Integer... transfered) {
        // Values arrive as [bytes transferred, file length] from UploadProgressListener.
        int progress = transfered[0];
        int total = transfered[1];
        if (listener != null) listener.onProgress2(progress,total);
    }
    @Override
    public void onPostExecute(Result result) {
        if (listener != null) listener.onResult(result);
    }
	/**
	 * Returns the MD5 hex digest of the whole file; if opening or reading throws, the exception is
	 * printed and the initial value is returned instead.
	 */
	private String computeCrc() {
		  String uuid = "";
			String endFingerPrint = "";
			try {
			FileInputStream stream = new FileInputStream(file);
			endFingerPrint = Md5Helper.md5Hex(stream);
			stream.close();
			} catch (Exception e) {
			e.printStackTrace();
			}
		if (!StringUtils3.isEmpty(endFingerPrint))
			uuid = endFingerPrint;
		return uuid;
	}

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }
    /**
     * Inner (non-static) so it can read the enclosing task's file length and call its
     * publishProgress.
     */
    public class UploadProgressListener implements ProgressMultipartEntity.ProgressListener{

        @Override
        public void transferred(long transfered) {
            // Clamped to the file length, e.g. 10500 bytes reported for a 10000-byte file are
            // published as 10000 of 10000; both values are cast to int when published.
            long total = file.length();
            //防止返回的进度超过总大小
            transfered = transfered >= total ? total : transfered;

            if(transfered <= total)
                FileUploadTask2.this.publishProgress(new Integer[]{(int)transfered,(int)(total)});
        }
    }
    /**
     * Each method is invoked on the main thread from the matching AsyncTask hook.
     */
    public interface UploadListener{
        void onStart();
        void onResult(Result result);
        void onProgress2(int progress,int total);
    }
}
