/*
 * Finds a download address for a cloud file, then fetches the file to local storage and reports
 * the result through DownloadCallback. download picks one of four server lookups, based on whether
 * the current account owns the file and which of resid, objectId and parent path it carries. Each
 * lookup's converter writes the address into the file's downUrl. On success, downloadFile reads
 * the address back from that same object and starts an okdownload task into a per-object folder
 * under AppConstants.baseDir. Lookups observe their results with the context cast to
 * LifecycleOwner, and the parent-path lookup needs the static baseUrl to be set first.
 */
package cloud.zendezo;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import json.JsonParser;
import app.net.http2.HttpHelper;
import app.net.http2.QueryStrings;
import app.network.ApiClients;
import app.network.NetworkManager;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.misavio.AppConstants;
import app.api.ApiUrls2;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDownloadManager {
    public static CloudDownloadManager instance;
    /**
     * Root passed to ApiUrls2.cloudStatusUrl by fetchParentPathDownloadUrl. It is not assigned in
     * this class, so it must be set from outside before that lookup runs.
     */
    public static String baseUrl;



    /**
     * onProgress carries the current and total bytes, onDownloaded carries the finished file, and
     * onError carries a message that may be null.
     */
    public interface DownloadCallback{
        void onProgress(long progress, long total);
        void onDownloaded(File file);
        void onUrlReady(String url);
        void onError(String message);
    }

    /**
     * Created lazily. The check inside the lock keeps two racing threads from each building an
     * instance.
     */
    public static CloudDownloadManager getInstance(){
        if(instance==null){
            synchronized (CloudDownloadManager.class){
                if(instance==null){
                    instance=new CloudDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads file.getDownUrl() to baseDir/cloud/<objectId>/<name>; for example, objectId 42 and
     * name a.pdf give .../cloud/42/a.pdf. The task starts only when that folder does not exist
     * yet, the name is not blank and both path checks pass. In every other case the method returns
     * without any callback.
     */
    private void downloadFile(Context context, DalneTiaFile1 file, DownloadCallback callback){
        File cloudDir = new File(AppConstants.baseDir + "/cloud/");
        File dirFile = new File(AppConstants.baseDir + "/cloud/" +  file.getObjectId() + "/");
        // Rejects object ids that resolve outside the cloud folder, such as one containing ../,
        // before any folder is created.
        if (!isInsideDir(cloudDir, dirFile)) {
            return;
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            if(!QueryStrings.isBlank(file.getName())){
                File imageFileInfo = new File(dirFile, file.getName());
                // Applies the same check to the file name, so a name like ../../x cannot place the
                // file outside the object's folder.
                if (!isInsideDir(dirFile, imageFileInfo)) {
                    return;
                }
                // okdownload takes each header value as a list, so the user agent and the system
                // language each go in a one-element list.
                Map<String,List<String>> extraHeaders=new HashMap<>();
                List<String> agent =new ArrayList<>();
                agent.add(HttpHelper.userAgent);
                List<String> language=new ArrayList<>();
                language.add(NetworkManager.getSystemLanguage());
                extraHeaders.put("User-Agent",agent);
                extraHeaders.put("Accept-Language", language);
                // Progress is reported at most every 30 ms. A task that already completed earlier
                // is downloaded again rather than skipped.
                new DownloadTask.Builder(file.getDownUrl(), imageFileInfo)
                        .setFilename(file.getName())
                        .setHeaderMapFields(extraHeaders)
                        .setMinIntervalMillisCallbackProcess(30)
                        .setPassIfAlreadyCompleted(false)
                        .build()
                        .enqueue(new DownloadListener1() {
                            @Override
                            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {

                            }

                            @Override
                            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                            }

                            @Override
                            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                                callback.onProgress(currentOffset,totalLength);
                            }

                            @Override
                            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                                // Only COMPLETED counts as success, and then only when the file is
                                // on disk; a COMPLETED task whose file is absent produces no
                                // callback. Every other end cause reports the underlying
                                // exception's message, or null when there is none.
                                if(cause== EndCause.COMPLETED){
                                    if(imageFileInfo!=null&&imageFileInfo.exists()){
                                        callback.onDownloaded(imageFileInfo);
                                    }
                                }else{
                                    callback.onError(realCause != null ? realCause.getMessage() : null);
                                }
                            }

                            @Override
                            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                            }
                        });
            }
        }
    }

    /**
     * Tests whether target lies strictly below base after canonicalization, which resolves ..
     * segments and symbolic links. The separator is appended to base first, so /data/cloud2/x is
     * not taken as inside /data/cloud, and base itself is not inside. A path that cannot be
     * canonicalized counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Owner lookup by objectId. The converter stores the returned url in file and yields it, or
     * yields null, which the observer reports as an error.
     */
    private void fetchObjectDownloadUrl(Context context, DalneTiaFile1 file, DownloadCallback callback){
        ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody body) throws IOException {
                        String text=body.string();
                        return parseJsonDownloadUrl(text,file);
                    }
                })
                .baseUrl("https://disk.example/")
                .create(DalneTiaApi.class)
                .getObjectDownloadUrl(file.getPuid(),file.getObjectId())
                .observe((LifecycleOwner) context, new Observer<Resource2<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DalneTiaFile1> response) {
                        if(!response.isLoading()){
                            if(response.isSuccess()){
                                if(response.data!=null){
                                    // response.data is the same file object the converter updated,
                                    // so downloadFile finds the new url in file.
                                    downloadFile(context,file,callback);
                                }else{
                                    callback.onError("获取下载地址出错");
                                }
                            }else if(response.isError()){
                                callback.onError("获取下载地址出错");
                            }
                        }
                    }
                });
    }

    /**
     * Lookup by parent path. The path is URL-encoded as UTF-8 and put into a full address built by
     * ApiUrls2.cloudStatusUrl from the static baseUrl. The reply is read as a CloudObject, whose
     * download field becomes the url.
     */
    private void fetchParentPathDownloadUrl(Context context, DalneTiaFile1 file, DownloadCallback callback){
        try {
            String url=ApiUrls2.cloudStatusUrl(baseUrl, URLEncoder.encode(file.getParentPath(), "utf-8"));
            ApiClients.builder()
                    .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                    .responseConverter(new ResponseConverter<DalneTiaFile1>() {
                        @Override
                        public DalneTiaFile1 convert(ResponseBody body) throws IOException {
                            String text=body.string();
                            return parseCloudObjectUrl(text,file);
                        }
                    })
                    .baseUrl("https://disk.example/")
                    .create(DalneTiaApi.class)
                    .getFileByUrl(url)
                    .observe((LifecycleOwner) context, new Observer<Resource2<DalneTiaFile1>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DalneTiaFile1> response) {
                            if(!response.isLoading()){
                                if(response.isSuccess()){
                                    if(response.data!=null){
                                        downloadFile(context,file,callback);
                                    }else{
                                        callback.onError("获取下载地址出错");
                                    }
                                }else if(response.isError()){
                                    callback.onError("获取下载地址出错");
                                }
                            }
                        }
                    });


        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Owner lookup by resid. The reply is parsed by parseJsonDownloadUrl.
     */
    private void fetchResidDownloadUrl(Context context,DalneTiaFile1 file, DownloadCallback callback){
        ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody body) throws IOException {
                        String text=body.string();
                        return parseJsonDownloadUrl(text,file);
                    }
                })
                .baseUrl("https://disk.example/")
                .create(DalneTiaApi.class)
                .getDownloadUrl(file.getPuid(),file.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DalneTiaFile1> response) {
                        if(!response.isLoading()){
                            if(response.isSuccess()){
                                if(response.data!=null){
                                    downloadFile(context,file,callback);
                                }else{
                                    callback.onError("获取下载地址出错");
                                }
                            }else if(response.isError()){
                                callback.onError("获取下载地址出错");
                            }
                        }
                    }
                });
    }

    /**
     * A reply without a download address gives null, which the callers report as an error.
     */
    private DalneTiaFile1 parseCloudObjectUrl(String response,DalneTiaFile1 file){
        if(!QueryStrings.isEmpty(response)) {
            CloudObject dalneTiaObject = JsonParser.getInstance().fromJson(response,CloudObject.class);
            if (dalneTiaObject != null && !QueryStrings.isEmpty(dalneTiaObject.getDownload())) {
                file.setDownUrl(dalneTiaObject.getDownload());
                return file;
            }
        }
        return null;
    }

    /**
     * Routing: an owner's file with a resid goes to fetchResidDownloadUrl, one with only an
     * objectId goes to fetchObjectDownloadUrl, and one with neither uses the parent path when
     * present. For another user's file, any resid or objectId goes to fetchUrlByFileId, and only a
     * file with neither falls back to the parent path. A file with nothing to look up gets no
     * callback.
     */
    public void download(Context context, DalneTiaFile1 file, DownloadCallback callback){
        // The file counts as the user's own only when the current account has a puid and that puid
        // matches the file's.
        if(!QueryStrings.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid())&&QueryStrings.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(),file.getPuid())) {
            if (file!=null&&!QueryStrings.isEmpty(file.getResid())) {
                fetchResidDownloadUrl(context, file,callback);
            } else if(file!=null&&!QueryStrings.isEmpty(file.getObjectId())){
                fetchObjectDownloadUrl(context,file,callback);
            }else if(!QueryStrings.isEmpty(file.getParentPath())){
                fetchParentPathDownloadUrl(context,file,callback);
            }
        }else{
            String resid=file.getResid();
            // Any resid that QueryStrings.isEmpty rejects is replaced by the empty string before
            // it is sent as the share file id.
            resid = QueryStrings.isEmpty(resid)?"":resid;
            if (QueryStrings.isEmpty(resid) && QueryStrings.isEmpty(file.getObjectId())) {
                if(!QueryStrings.isEmpty(file.getParentPath())) {
                    fetchParentPathDownloadUrl(context,file,callback);
                }
            } else {
                fetchUrlByFileId(context,resid, file,callback);
            }
        }
    }

    public void startDownload(Context context, DalneTiaFile1 file, DownloadCallback callback){
        download(context,file,callback);
    }

    /**
     * Lookup for a file shared by another user. It sends the current account's puid, the owner's
     * puid, the objectId and fileId, and reads the reply through parseJsonDownloadUrl.
     */
    private void fetchUrlByFileId(Context context, String fileId, DalneTiaFile1 file, DownloadCallback callback){
        ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody body) throws IOException {
                        String text=body.string();
                        return parseJsonDownloadUrl(text,file);
                    }
                })
                .baseUrl("https://disk.example/")
                .create(DalneTiaApi.class)
                .getShareDownloadUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),file.getPuid(),file.getObjectId(),fileId)
                .observe((LifecycleOwner) context, new Observer<Resource2<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DalneTiaFile1> response) {
                        if(!response.isLoading()){
                            if(response.isSuccess()){
                                if(response.data!=null){
                                    downloadFile(context,file,callback);
                                }else{
                                    callback.onError("获取下载地址出错");
                                }
                            }else if(response.isError()){
                                callback.onError("获取下载地址出错");
                            }
                        }
                    }
                });
    }

    /**
     * The URL is applied only when result is true and a url is given; otherwise (also for empty or
     * malformed JSON) null is returned, which the callers report as an error.
     */
    private DalneTiaFile1 parseJsonDownloadUrl(String response,DalneTiaFile1 file){
        if (QueryStrings.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives an empty string for a missing url, which the check below treats the
            // same as a false result.
            String url = jsonObject.optString("url");
            if (jsonObject.optBoolean("result") && !QueryStrings.isEmpty(url)) {
                file.setDownUrl(url);
                return file;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
