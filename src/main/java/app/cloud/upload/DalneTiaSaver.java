/*
 * Saves content into a cloud drive folder for the current account: a local file, a batch of
 * attachments, a single attachment of one of several kinds, or a micro-course item. Each request
 * builds its own DalneTiaApi client with a TokenInterceptor. It then either observes a LiveData of
 * Resource2 through the Context cast to LifecycleOwner, or, for multipart uploads, enqueues a
 * Retrofit Call. A local file is first hashed and looked up on the server, and the answer decides
 * between registering a record by checksum and uploading the bytes. Where a route is chosen
 * between a folder endpoint and a share endpoint, DalneTiaUtils.isOwnedShare decides it, applied
 * to an optional second entry when that is non-null and otherwise to the target folder. Outcomes
 * reach the caller through SaveCallback as FAILED (0) or SUCCEEDED (1) with a message, and a
 * FileSaveCallback also gets the parsed file after a multipart upload.
 */
package app.cloud.upload;

import app.course.list.ResourceAdapter2;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import json.JsonParser;
import app.net.http2.StringUtils3;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.widget.ToastUtils2;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import app.course.list.ResourceCatalog;

/**
 * The class has no instance fields, so an instance built directly and the shared one behave alike.
 * Results depend on the arguments, the current account from AccountManager and the server replies.
 */
public class DalneTiaSaver {

    /**
     * Set lazily by getInstance and read without a lock on the fast path. It is public, so code
     * outside getInstance can also read or replace it.
     */
    public static DalneTiaSaver instance;

    /**
     * Double-checked locking on the class object. The first null test avoids taking the lock once
     * the instance exists, and the second test inside the lock keeps two racing first callers from
     * each creating an instance.
     */
    public static DalneTiaSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (DalneTiaSaver.class) {
                if (instance == null) {
                    instance = new DalneTiaSaver();
                }
            }
        }
        return instance;
    }

    /**
     * Result codes passed as the first argument of onSaveResult and onFileSaved. Most paths pass
     * the literals 0 and 1 directly, which match these values, so changing the constants would not
     * change those calls.
     */
    public static final int FAILED = 0;
    public static final int SUCCEEDED = 1;

    /**
     * Receives the outcome of a request path. Several paths end with no call at all, such as a
     * null attachment payload or, on most LiveData routes, a success reply with null data, so a
     * caller cannot count on one call per request.
     */
    public interface SaveCallback {
        void onSaveResult(int result, String msg);
    }

    /**
     * Subtype whose onFileSaved is invoked only from dispatchUploadResult, before onSaveResult.
     * That happens when a multipart upload reply has result true and a parseable data object;
     * other paths treat it as a plain SaveCallback.
     */
    public interface FileSaveCallback extends SaveCallback {
        void onFileSaved(int result, DalneTiaFile1 dalneTiaFile);
    }

    /**
     * Entry point for a local file. shareFile may be null, in which case selectedFile alone
     * decides the route. The rest runs asynchronously once the file hash has been computed on the
     * calling thread.
     */
    public void saveFile(Context context, File file, DalneTiaFile1 selectedFile, DalneTiaFile1 shareFile, SaveCallback callback) {

        uploadWithCrcCheck(context, file, selectedFile, shareFile, callback);
    }

    /**
     * Asks the server to copy a shared entry into a share folder. fileInfo is the source and gives
     * its share id and resid. selectedFile is the destination and gives its share id and the resid
     * from its share info's rw entry. selectedFile.getShareInfo().getRw() and
     * fileInfo.getShareInfo() must be non-null because they are dereferenced directly.
     */
    public void copySharedFile(Context context, DalneTiaFile1 fileInfo, DalneTiaFile1 selectedFile, SaveCallback callback) {
        // A fresh client is built per call. The converter reads the whole body once with
        // body.string() and parses it as CloudBaseResponse, and that parsed object becomes
        // response.data in the observer.
        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveShareToShare(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                selectedFile.getShareInfo().getRw().getResid(),
                selectedFile.getShareInfo().getShareid(),
                fileInfo.getShareInfo().getShareid(),
                fileInfo.getResid());

        // The Context must implement LifecycleOwner or this cast throws ClassCastException. The
        // observer is tied to that owner, so if the owner is destroyed before the reply arrives,
        // LiveData drops the observer and no callback follows.
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                // Loading emissions are skipped, so only terminal states reach the callback. A
                // success whose data is null falls through both branches and reports nothing.
                if (response.isLoading()) {
                    return;
                }

                // On success the server's own message is passed with SUCCEEDED; on error the
                // message of response.error is passed with FAILED. The callback is optional on
                // each branch.
                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    }
                } else if (response.isError()) {
                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }

                }
            }
        });



    }

    /**
     * Batch entry point. The list goes to saveAttachmentList with selectedFile as the destination
     * folder and object as the source data for resources built from other attachment kinds.
     */
    public void saveAttachments(Context context, List<Attachment> attachmentList, SourceData object, DalneTiaFile1 selectedFile,DalneTiaFile1 currentFile,  SaveCallback callback) {
        saveAttachmentList(context, attachmentList, object, selectedFile, callback);
    }

    /**
     * First step of the local-file path. It looks up the file's MD5 hex for the current account,
     * then hands the reply to saveFileByCrc. Only a success with non-null data continues; a
     * null-data success or an error ends with FAILED.
     */
    private void uploadWithCrcCheck(Context context, File file, DalneTiaFile1 selectedFile, DalneTiaFile1 shareFile, SaveCallback saveCallBack) {
        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, FileCrcResponse.class);
                    }

                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        // The hash is computed here, synchronously, before the request is made, so a large file is
        // read in full on the calling thread. If reading fails, the empty string is sent as the
        // checksum.
        String crc = readFileHash(file);
        LiveData<Resource2<FileCrcResponse>> liveData = client.getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), crc);

        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                // A null response.data ends the chain here with FAILED and a fixed message, so
                // saveFileByCrc always receives a non-null FileCrcResponse.
                if (response.isSuccess()) {
                    if (response.data != null) {
                        saveFileByCrc(context, response.data, AccountManager.getInstance().getCurrentAccount(), file, selectedFile, shareFile, saveCallBack);
                    } else {
                        if (saveCallBack != null) {
                            saveCallBack.onSaveResult(0, "保存文件失败");
                        }
                    }
                } else if (response.isError()) {
                    if (saveCallBack != null) {
                        saveCallBack.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Returns the hex digest that Md5Helper.md5Hex computes over the file's contents. It returns
     * the empty string when opening or reading throws or the digest is blank. Exceptions are
     * printed and not passed on.
     */
    private String readFileHash(File file) {

        String crc = "";

        try {
            // try-with-resources closes the stream even when hashing throws. The outer catch then
            // leaves crc at its initial empty value.
            try (FileInputStream fis = new FileInputStream(file)) {
                crc = Md5Helper.md5Hex(fis);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return StringUtils3.isBlank(crc) ? "" : crc;

    }

    /**
     * Second step of the local-file path. A null file ends here with no callback; otherwise the
     * server's exist flag selects a checksum registration or a byte upload.
     */
    private void saveFileByCrc(Context context, FileCrcResponse crcResponse, Account account, File file, DalneTiaFile1 selectedFile, DalneTiaFile1 shareFile, SaveCallback saveCallBack) {
        if (file != null) {
            // Content already known to the server is registered by its checksum; otherwise the file is uploaded
            if (crcResponse.isExist()) {
                saveFileWithCrc(context, crcResponse, AccountManager.getInstance().getCurrentAccount(), file, selectedFile, shareFile, saveCallBack);
            } else {
                chooseSaveMode(context, file, selectedFile, shareFile, saveCallBack);
            }
        }
    }

    /**
     * Picks the multipart route for bytes the server does not hold. The ownership test runs on
     * shareFile when it is non-null and on selectedFile otherwise, but the upload target is
     * selectedFile in each case. Example: shareFile null and selectedFile owned leads to
     * uploadFileDirect, which sends no share id. shareFile given and not owned leads to
     * uploadFileToFolder, which sends selectedFile's share id.
     */
    private void chooseSaveMode(Context context, File file, DalneTiaFile1 selectedFile, DalneTiaFile1 shareFile, SaveCallback saveCallBack) {

        if (shareFile == null) {
            if (DalneTiaUtils.isOwnedShare(selectedFile)) {
                uploadFileDirect(context, file, selectedFile, saveCallBack);
            } else {
                uploadFileToFolder(context, file, selectedFile, saveCallBack);
            }
        } else {
            if (DalneTiaUtils.isOwnedShare(shareFile)) {
                uploadFileDirect(context, file, selectedFile, saveCallBack);
            } else {
                uploadFileToFolder(context, file, selectedFile, saveCallBack);
            }
        }

    }

    /**
     * Same selection rule as chooseSaveMode, for content the server already holds. An owned entry
     * leads to uploadNewFile (createFileByFolder) and any other to uploadExistingFile
     * (createShareFileRecord). Neither sends the file bytes, only the size, the name and the
     * checksum the server returned.
     */
    private void saveFileWithCrc(Context context, FileCrcResponse crcResponse, Account account, File file, DalneTiaFile1 selectedFile, DalneTiaFile1 shareFile, SaveCallback saveCallBack) {

        if (shareFile == null) {
            if (DalneTiaUtils.isOwnedShare(selectedFile)) {
                uploadNewFile(context, crcResponse, file, selectedFile, saveCallBack);
            } else {
                uploadExistingFile(context, crcResponse, file, selectedFile, saveCallBack);
            }
        } else {
            if (DalneTiaUtils.isOwnedShare(shareFile)) {
                uploadNewFile(context, crcResponse, file, selectedFile, saveCallBack);
            } else {
                uploadExistingFile(context, crcResponse, file, selectedFile, saveCallBack);
            }
        }

    }

    /**
     * Registers the file in a share folder by checksum. crcResponse.getData() and
     * selectedFile.getShareInfo() must be non-null, as both are dereferenced while the request is
     * built.
     */
    private void uploadExistingFile(Context context, FileCrcResponse crcResponse, File file, DalneTiaFile1 selectedFile, SaveCallback saveCallback) {
        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudUploadResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        // Arguments in order: account puid, byte length, file name, the folder's share id, the
        // checksum echoed by the server (not the local hash), and the folder resid.
        LiveData<Resource2<CloudUploadResponse>> liveData = client.createShareFileRecord(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                file.length(),
                file.getName(),
                selectedFile.getShareInfo().getShareid(),
                crcResponse.getData().getCrc(),
                selectedFile.getResid()
        );

        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                // Only result true in the parsed reply gives SUCCEEDED. Result false, null data
                // and a transport error all give FAILED with the same fixed text, so the server's
                // own message does not reach the caller on this path.
                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (response.data.getResult()) {
                            if (saveCallback != null) {
                                saveCallback.onSaveResult(1, "保存成功");
                            }
                        } else {
                            if (saveCallback != null) {
                                saveCallback.onSaveResult(0, "保存文件失败");
                            }
                        }
                    } else {
                        if (saveCallback != null) {
                            saveCallback.onSaveResult(0, "保存文件失败");
                        }
                    }
                } else if (response.isError()) {
                    if (saveCallback != null) {
                        saveCallback.onSaveResult(0, "保存文件失败");
                    }
                }
            }
        });
    }

    /**
     * Registers the file in an owned folder by checksum via createFileByFolder. The file name
     * fills two argument positions, and System.currentTimeMillis() supplies a device-side time
     * taken when the request is built.
     */
    private void uploadNewFile(Context context, FileCrcResponse crcResponse, File file, DalneTiaFile1 selectedFile, SaveCallback saveCallback) {

        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudUploadResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudUploadResponse>> liveData = client.createFileByFolder(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                file.length(),
                file.getName(),
                file.getName(),
                System.currentTimeMillis(),
                crcResponse.getData().getCrc(),
                (selectedFile.getResid())
        );

        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                // Outcome mapping matches uploadExistingFile: only result true reports SUCCEEDED,
                // and every failure carries the same fixed text.
                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (response.data.getResult()) {
                            if (saveCallback != null) {
                                saveCallback.onSaveResult(1, "保存成功");
                            }
                        } else {
                            if (saveCallback != null) {
                                saveCallback.onSaveResult(0, "保存文件失败");
                            }
                        }
                    } else {
                        if (saveCallback != null) {
                            saveCallback.onSaveResult(0, "保存文件失败");
                        }
                    }
                } else if (response.isError()) {
                    if (saveCallback != null) {
                        saveCallback.onSaveResult(0, "保存文件失败");
                    }
                }
            }
        });

    }

    /**
     * Uploads the bytes as a multipart form into a folder reached through a share, adding the
     * share id that uploadFileDirect leaves out. The reply arrives through an enqueued Call rather
     * than a LiveData observer, so no LifecycleOwner is involved.
     */
    private void uploadFileToFolder(Context context, File file, DalneTiaFile1 selectedFile, SaveCallback saveCallback) {
        // 创建RequestBody
        ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
            }
        });


        // Form fields: the file part named "file" with the file's own name, the folder resid as
        // fldid, the account puid, and the share id. selectedFile.getShareInfo() must be non-null.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("fldid", selectedFile.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid())
                .addFormDataPart("shareid", selectedFile.getShareInfo().getShareid());

        // This client adds no converter of its own and raises the read and write timeouts to
        // Integer.MAX_VALUE. The LiveData clients in this class keep the builder's defaults.
        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .readTimeout(Integer.MAX_VALUE)
                .writeTimeout(Integer.MAX_VALUE)
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        Call<String> call = client.uploadToShare(
                bodyBuilder.build()
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // On this route, a non-2xx response or an empty body reports FAILED.
                if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                    dispatchUploadResult(response, saveCallback);
                } else if (saveCallback != null) {
                    saveCallback.onSaveResult(0, "保存失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Transport failures such as a timeout or a lost connection pass the throwable's
                // message, which can be null.
                if (saveCallback != null) {
                    saveCallback.onSaveResult(0, t.getMessage());
                }
            }
        });

    }

    /**
     * Multipart upload into an owned folder. It sends the same form as uploadFileToFolder minus
     * the share id, to the uploadFile endpoint.
     */
    private void uploadFileDirect(Context context, File file, DalneTiaFile1 selectedFile, SaveCallback saveCallback) {
        // 创建RequestBody
        ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
            }
        });


        // Form fields here are the file part, the folder resid as fldid and the account puid.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("fldid", selectedFile.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());


        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .readTimeout(Integer.MAX_VALUE)
                .writeTimeout(Integer.MAX_VALUE)
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        Call<String> call = client.uploadFile(
                bodyBuilder.build()
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // On this route a non-2xx response reports FAILED with "网络异常", and an empty 2xx
                // body reports FAILED too.
                if (response.isSuccessful()) {
                    // An empty 2xx body never reaches dispatchUploadResult, so that method can
                    // assume a body string to parse.
                    if (!StringUtils3.isEmpty(response.body())) {
                        dispatchUploadResult(response, saveCallback);
                    } else if (saveCallback != null) {
                        saveCallback.onSaveResult(0, "保存失败");
                    }
                } else {
                    if (saveCallback != null) {
                        saveCallback.onSaveResult(0, "网络异常");
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (saveCallback != null) {
                    saveCallback.onSaveResult(0, t.getMessage());
                }
            }

        });

    }

    /**
     * Parses a multipart upload reply twice. In the first pass, with org.json, a "result" of true
     * sends the "data" object, mapped by Gson to DalneTiaFile1, to onFileSaved(1, file) when the
     * callback is a FileSaveCallback. The second pass parses the same body as CloudBaseResponse
     * and reports onSaveResult with SUCCEEDED or FAILED by its getResult(). A FileSaveCallback can
     * therefore get two calls for one upload: onFileSaved, then onSaveResult.
     */
    private void dispatchUploadResult(Response<String> response, SaveCallback saveCallback) {
        try {
            String content = response.body();
            // Any exception from here on, including a body that is not a JSON object, goes to the
            // catch below and reports FAILED. An onFileSaved call already made is not undone.
            JSONObject jsonObject = new JSONObject(content);

            // optBoolean yields false when the key is missing or cannot be read as a boolean. Such
            // replies skip onFileSaved and go straight to the second parse.
            if (jsonObject.optBoolean("result")) {
                JSONObject jData = jsonObject.optJSONObject("data");
                // optJSONObject gives null when "data" is missing or not an object.
                // jData.toString() then throws NullPointerException and the catch reports FAILED,
                // so neither onFileSaved nor the second parse runs. Example: a body of
                // {"result":true} alone ends in FAILED.
                DalneTiaFile1 dalneTiaFile1 = GsonProvider.fromJson(jData.toString(), DalneTiaFile1.class);

                // A plain SaveCallback fails the instanceof test and receives only the
                // onSaveResult call below.
                if (saveCallback != null && saveCallback instanceof FileSaveCallback) {
                    FileSaveCallback fileSaveCallback = (FileSaveCallback) saveCallback;
                    fileSaveCallback.onFileSaved(1, dalneTiaFile1);
                }

            }

            // response.body() returns the String Retrofit already holds, so this second parse does
            // not fetch anything again.
            CloudBaseResponse cloudBaseResponse = JsonParser.getInstance().fromJson(response.body(), CloudBaseResponse.class);
            if (cloudBaseResponse.getResult()) {

                if (saveCallback != null) {
                    saveCallback.onSaveResult(1, "保存成功");
                }

            } else {
                if (saveCallback != null) {
                    saveCallback.onSaveResult(0, "保存失败");
                }

            }
        } catch (Exception e) {
            if (saveCallback != null) {
                saveCallback.onSaveResult(0, "保存失败");
            }
            e.printStackTrace();

        }

    }

    /**
     * Saves a shared entry into an owned folder. When called from saveToFolder, fileInfo is the
     * attachment's folder and supplies the share id and resid, and selectedFile is the destination
     * whose resid is sent. fileInfo.getShareInfo() must be non-null.
     */
    public void saveSharedFileInfo(Context context, DalneTiaFile1 fileInfo, DalneTiaFile1 selectedFile, SaveCallback callback) {

        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveToShare(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                fileInfo.getShareInfo().getShareid(),
                selectedFile.getResid(),
                fileInfo.getResid()
        );
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                // Success passes the server's message. A success with null data reports nothing.
                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    }
                } else if (response.isError()) {
                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Public entry point for one attachment. fileInfo is the destination folder. selectedFile is
     * an optional entry whose ownership, when it is non-null, decides the route instead of
     * fileInfo's.
     */
    public void saveAttachment(Context context, Attachment attachment, DalneTiaFile1 fileInfo, DalneTiaFile1 selectedFile, SaveCallback callback) {

        // Dispatch is by attachment type code. Type 18 reads getAtt_dalnetia, 38 reads
        // getAtt_cloudFolder, 41 goes to the micro-course path, and every other code goes to
        // saveAttachmentFile.
        if (18 == attachment.getAttachmentType()) {
            AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
            // A missing payload for type 18 returns without calling the callback.
            if (dalneTiaFile == null) {
                return;
            }
            saveDalneTiaFile(context, AccountManager.getInstance().getCurrentAccount(), dalneTiaFile, fileInfo, selectedFile, callback);

        } else if (38 == attachment.getAttachmentType()) {
            // The folder payload is converted to DalneTiaFile1 by a Gson round trip, so the two
            // types must share JSON field names.
            DalneTiaFile1 dalneTiaFile = GsonProvider.fromJson(GsonProvider.toJson(attachment.getAtt_cloudFolder()), DalneTiaFile1.class);
            // A null result of the round trip also returns without a callback.
            if (dalneTiaFile == null) {
                return;
            }

            saveToFolder(context, AccountManager.getInstance().getCurrentAccount(), dalneTiaFile, fileInfo, selectedFile, callback);

        } else if (41 == attachment.getAttachmentType()) {

            // Only fileInfo is passed on; the micro-course path takes no part of selectedFile.
            saveMicroCourse(context, attachment, fileInfo, callback);
        } else {
            // This includes types with no handling of their own. saveAttachmentFile acts on codes
            // 29 and 26 and does nothing for the rest.
            saveAttachmentFile(context, AccountManager.getInstance().getCurrentAccount(), attachment, fileInfo, selectedFile, callback);
        }

    }

    /**
     * Resolves the object id to save for a video (29) or voice (26) attachment. When the payload's
     * objectId is empty, its existing objectId2 is used as it is. Otherwise objectId is looked up
     * through getCrcStorageStatusLive, and the server's objectid becomes objectId2. Example: any
     * other type leaves both ids empty and calls setAttachmentObjectId with "", which matches
     * neither code, so the request ends with no callback. A null video or voice payload also
     * returns silently.
     */
    private void saveAttachmentFile(Context context, Account account, Attachment attachment, DalneTiaFile1 fileInfo, DalneTiaFile1 selectedFile, SaveCallback saveCallback) {

        String objectId = "";
        String objectId2 = "";


        if (29 == attachment.getAttachmentType()) {

            AttVideo video = attachment.getAtt_video();
            if (video == null) {
                return;
            }
            objectId = video.getObjectId();
            objectId2 = video.getObjectId2();
        } else if (26 == attachment.getAttachmentType()) {

            AttVoice audio = attachment.getAtt_voice();
            if (audio == null) {
                return;
            }
            objectId = audio.getObjectId();
            objectId2 = audio.getObjectId2();
        }

        // An objectId of "" takes the local branch with no network call.
        if (StringUtils3.isEmpty(objectId)) {
            setAttachmentObjectId(context, objectId2, account, attachment, fileInfo, selectedFile, saveCallback);
        } else {
            DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                    .addConverter(new ResponseConverter<FileCrcResponse>() {
                        @Override
                        public FileCrcResponse convert(ResponseBody body) throws IOException {
                            String responseText = body.string();
                            return JsonParser.getInstance().fromJson(responseText, FileCrcResponse.class);
                        }

                    })
                    .baseUrl("https://dalnetia.example/")
                    .create(DalneTiaApi.class);


            // objectId is passed in the checksum position of the same lookup that local files use.
            LiveData<Resource2<FileCrcResponse>> liveData = client.getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), objectId);

            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            liveData.observe(lifecycleOwner, new Observer<Resource2<FileCrcResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<FileCrcResponse> response) {
                    if (response.isLoading()) {
                        return;
                    }

                    if (response.isSuccess()) {
                        if (response.data != null) {
                            // A reply without a data object reports FAILED with the server's
                            // message. A null reply body reports FAILED with a fixed message.
                            if (response.data.getData() != null) {
                                setAttachmentObjectId(context, response.data.getData().getObjectid(), AccountManager.getInstance().getCurrentAccount(), attachment, fileInfo, selectedFile, saveCallback);

                            } else {
                                if (saveCallback != null) {
                                    saveCallback.onSaveResult(0, response.data.getMsg());
                                }
                            }
                        } else {
                            if (saveCallback != null) {
                                saveCallback.onSaveResult(0, "保存失败");
                            }
                        }
                    } else if (response.isError()) {

                        if (saveCallback != null) {
                            saveCallback.onSaveResult(0, response.error.getMessage());
                        }
                    }
                }
            });
        }

    }

    /**
     * Writes objectId2 into the attachment's video or voice payload, which changes the caller's
     * Attachment object, then routes the save. The ownership test uses selectedFile when it is
     * non-null and fileInfo otherwise, and fileInfo is the destination in each case. Owned leads
     * to saveVideoToFolder or saveVoiceToFolder (saveFromShare); not owned leads to copyVideo or
     * copyVoice (saveShareCopy).
     */
    private void setAttachmentObjectId(Context context, String objectId2, Account account, Attachment attachment, DalneTiaFile1 fileInfo, DalneTiaFile1 selectedFile, SaveCallback callback) {
        if (29 == attachment.getAttachmentType()) {
            AttVideo video = attachment.getAtt_video();
            if (video == null) {
                return;
            }
            // The save and copy methods read the id back with getObjectId2, so this write must
            // happen before they run.
            video.setObjectId2(objectId2);

            if (selectedFile == null) {
                if (DalneTiaUtils.isOwnedShare(fileInfo)) {
                    saveVideoToFolder(context, account, video, fileInfo, callback);
                } else {
                    copyVideo(context, account, video, fileInfo, callback);
                }
            } else {
                if (DalneTiaUtils.isOwnedShare(selectedFile)) {
                    saveVideoToFolder(context, account, video, fileInfo, callback);
                } else {
                    copyVideo(context, account, video, fileInfo, callback);
                }
            }

        } else if (26 == attachment.getAttachmentType()) {
            AttVoice audio = attachment.getAtt_voice();
            if (audio == null) {
                return;
            }
            audio.setObjectId2(objectId2);

            if (selectedFile == null) {
                if (DalneTiaUtils.isOwnedShare(fileInfo)) {
                    saveVoiceToFolder(context, account, audio, fileInfo, callback);
                } else {
                    copyVoice(context, account, audio, fileInfo, callback);
                }
            } else {
                if (DalneTiaUtils.isOwnedShare(selectedFile)) {
                    saveVoiceToFolder(context, account, audio, fileInfo, callback);
                } else {
                    copyVoice(context, account, audio, fileInfo, callback);
                }
            }

        }

    }

    /**
     * Saves a voice object into an owned folder through saveFromShare, sending puid, folder resid,
     * objectId2 and a file name. Null ids are replaced by empty strings in the body map.
     */
    private void saveVoiceToFolder(Context context, Account account, AttVoice audio, DalneTiaFile1 selectedFile, SaveCallback callback) {

        String fileTile = audio.getFileTitle();

        String fileName;
        // A non-blank title without a dot gets "." and the voice type appended; a title with a
        // dot, or a blank one, is sent unchanged. Example: "memo" with type "amr" gives
        // "memo.amr", while "memo.mp3" stays "memo.mp3" even though the type differs.
        if (!StringUtils3.isBlank(fileTile) && fileTile.lastIndexOf(".") == -1) {
            fileName = fileTile + "." + audio.getType();
        } else {
            fileName = fileTile;

        }
        HashMap<String, Object> bodyParam = new HashMap<String, Object>();
        bodyParam.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bodyParam.put("fldid", (selectedFile.getResid() == null ? "" : selectedFile.getResid()));
        bodyParam.put("objectid", (audio.getObjectId2() == null ? "" : audio.getObjectId2()));
        bodyParam.put("fn", fileName);

        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveFromShare(bodyParam);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                // Success passes the server's message. A success with null data reports nothing on
                // this path.
                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (response.data != null) {
                            if (callback != null) {
                                callback.onSaveResult(1, response.data.getMsg());
                            }
                        } else {
                            if (callback != null) {
                                callback.onSaveResult(0, "文件不存在！");
                            }
                        }
                    }
                } else if (response.isError()) {

                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Copies a voice object into a folder reached through a share, via saveShareCopy. The share id
     * comes from selectedFile.getShareInfo(), which must be non-null; a null share id inside it is
     * sent as "". Unlike saveVoiceToFolder, no file name is sent.
     */
    private void copyVoice(Context context, Account account, AttVoice audio, DalneTiaFile1 selectedFile, SaveCallback callback) {

        HashMap<String, Object> bodyParam = new HashMap<String, Object>();

        bodyParam.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bodyParam.put("fldid", (selectedFile.getResid() == null ? "" : selectedFile.getResid()));
        bodyParam.put("shareid", (selectedFile.getShareInfo().getShareid() == null ? "" : selectedFile.getShareInfo().getShareid()));
        bodyParam.put("objectid", (audio.getObjectId2() == null ? "" : audio.getObjectId2()));

        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveShareCopy(bodyParam);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    }
                } else if (response.isError()) {

                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Video counterpart of saveVoiceToFolder with the same naming rule. It also sends an empty
     * "sarepuid" and the video resid as "fleid". Unlike the voice version, a success with null
     * data reports FAILED with a fixed message.
     */
    private void saveVideoToFolder(Context context, Account account, AttVideo video, DalneTiaFile1 selectedFile, SaveCallback callback) {


        String fileTile = video.getFileTitle();

        String fileName;
        if (!StringUtils3.isBlank(fileTile) && fileTile.lastIndexOf(".") == -1) {
            fileName = fileTile + "." + video.getType();
        } else {

            fileName = fileTile;

        }

        HashMap<String, Object> bodyParam = new HashMap<String, Object>();
        bodyParam.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bodyParam.put("fldid", (selectedFile.getResid() == null ? "" : selectedFile.getResid()));
        // saveDalneTiaFileToFolder fills this key with the source owner's puid on the same
        // saveFromShare endpoint; for a video it is sent empty.
        bodyParam.put("sarepuid", "");
        bodyParam.put("objectid", (video.getObjectId2() == null ? "" : video.getObjectId2()));
        bodyParam.put("fleid", (video.getResid() == null ? "" : video.getResid()));
        bodyParam.put("fn", fileName);

        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveFromShare(bodyParam);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    } else {
                        if (callback != null) {
                            callback.onSaveResult(0, "文件不存在！");
                        }
                    }
                } else if (response.isError()) {

                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });


    }

    /**
     * Video counterpart of copyVoice, adding the video resid as "fleid".
     * selectedFile.getShareInfo() must be non-null.
     */
    private void copyVideo(Context context, Account account, AttVideo video, DalneTiaFile1 selectedFile, SaveCallback callback) {

        HashMap<String, Object> bodyParam = new HashMap<String, Object>();

        bodyParam.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bodyParam.put("fldid", (selectedFile.getResid() == null ? "" : selectedFile.getResid()));
        bodyParam.put("shareid", (selectedFile.getShareInfo().getShareid() == null ? "" : selectedFile.getShareInfo().getShareid()));
        bodyParam.put("fleid", (video.getResid() == null ? "" : video.getResid()));
        bodyParam.put("objectid", (video.getObjectId2() == null ? "" : video.getObjectId2()));

        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveShareCopy(bodyParam);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    }
                } else if (response.isError()) {

                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Routes a cloud-folder attachment. The arguments shift when passed on: dalneTiaFile, the
     * attachment's folder, becomes the fileInfo (source) parameter, and fileInfo, the destination,
     * becomes the selectedFile parameter of both saveSharedFileInfo and copySharedFile. The
     * ownership test uses selectedFile when it is non-null and fileInfo otherwise.
     */
    private void saveToFolder(Context context, Account account, DalneTiaFile1 dalneTiaFile, DalneTiaFile1 fileInfo, DalneTiaFile1 selectedFile, SaveCallback callback) {

        if (selectedFile == null) {
            if (DalneTiaUtils.isOwnedShare(fileInfo)) {
                saveSharedFileInfo(context, dalneTiaFile, fileInfo, callback);
            } else {
                copySharedFile(context, dalneTiaFile, fileInfo, callback);
            }
        } else {
            if (DalneTiaUtils.isOwnedShare(selectedFile)) {
                saveSharedFileInfo(context, dalneTiaFile, fileInfo, callback);
            } else {

                copySharedFile(context, dalneTiaFile, fileInfo, callback);
            }
        }

    }

    /**
     * Saves a cloud-drive file attachment into an owned folder through saveFromShare. The body
     * names the destination folder (fldid), the source owner's puid (sarepuid), the file id as
     * objectid, the resid (fleid) and the name (fn). Null values are sent as "".
     */
    private void saveDalneTiaFileToFolder(Context context, Account account, AttDalneTiaFile dalneTiaFile, DalneTiaFile1 selectedFile, SaveCallback callback) {
        HashMap<String, Object> bodyParam = new HashMap<String, Object>();
        bodyParam.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bodyParam.put("fldid", (selectedFile.getResid() == null ? "" : selectedFile.getResid()));
        bodyParam.put("sarepuid", (dalneTiaFile.getPuid() == null ? "" : dalneTiaFile.getPuid()));
        bodyParam.put("objectid", (dalneTiaFile.getFileId() == null ? "" : dalneTiaFile.getFileId()));
        bodyParam.put("fleid", (dalneTiaFile.getResid() == null ? "" : dalneTiaFile.getResid()));
        bodyParam.put("fn", (dalneTiaFile.getName() == null ? "" : dalneTiaFile.getName()));

        // extinfo and type are added together, and only when the attachment carries ext info.
        // DalneTiaUtils derives both from it.
        if (dalneTiaFile.getExtinfo() != null) {
            bodyParam.put("extinfo", DalneTiaUtils.parseExtInfo(dalneTiaFile.getExtinfo()));
            bodyParam.put("type", DalneTiaUtils.getExtInfoType(dalneTiaFile.getExtinfo()));
        }

        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveFromShare(bodyParam);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    }
                } else if (response.isError()) {

                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Copies a cloud-drive file attachment into a folder reached through a share, via
     * saveShareCopy. Here the source owner's puid goes under "frompuid" rather than "sarepuid".
     * fileInfo.getShareInfo() must be non-null.
     */
    private void copyDalneTiaFile(Context context, Account account, AttDalneTiaFile dalneTiaFile, DalneTiaFile1 fileInfo, SaveCallback callback) {
        HashMap<String, Object> bodyParam = new HashMap<String, Object>();

        bodyParam.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bodyParam.put("fldid", (fileInfo.getResid() == null ? "" : fileInfo.getResid()));
        bodyParam.put("shareid", (fileInfo.getShareInfo().getShareid() == null ? "" : fileInfo.getShareInfo().getShareid()));
        bodyParam.put("fleid", (dalneTiaFile.getResid() == null ? "" : dalneTiaFile.getResid()));
        bodyParam.put("frompuid", (dalneTiaFile.getPuid() == null ? "" : dalneTiaFile.getPuid()));
        bodyParam.put("objectid", (dalneTiaFile.getFileId() == null ? "" : dalneTiaFile.getFileId()));

        if (dalneTiaFile.getExtinfo() != null) {
            bodyParam.put("extinfo", DalneTiaUtils.parseExtInfo(dalneTiaFile.getExtinfo()));
            bodyParam.put("type", DalneTiaUtils.getExtInfoType(dalneTiaFile.getExtinfo()));
        }


        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        LiveData<Resource2<CloudBaseResponse>> liveData = client.saveShareCopy(bodyParam);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    }
                } else if (response.isError()) {

                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same routing rule as saveToFolder, for a cloud-drive file attachment: the ownership test
     * uses selectedFile when it is non-null and fileInfo otherwise. fileInfo is the destination of
     * both calls.
     */
    private void saveDalneTiaFile(Context context, Account account, AttDalneTiaFile dalneTiaFile, DalneTiaFile1 fileInfo, DalneTiaFile1 selectedFile, SaveCallback callback) {


        if (selectedFile == null) {
            if (DalneTiaUtils.isOwnedShare(fileInfo)) {
                saveDalneTiaFileToFolder(context, account, dalneTiaFile, fileInfo, callback);
            } else {
                copyDalneTiaFile(context, account, dalneTiaFile, fileInfo, callback);
            }
        } else {
            if (DalneTiaUtils.isOwnedShare(selectedFile)) {
                saveDalneTiaFileToFolder(context, account, dalneTiaFile, fileInfo, callback);
            } else {
                copyDalneTiaFile(context, account, dalneTiaFile, fileInfo, callback);
            }
        }

    }

    /**
     * Saves many attachments with one batchSaveResources request. Each attachment adds at most one
     * JSON entry, chosen by the first non-null payload in this order: cloud-drive file (resType
     * 1), cloud folder (resType 2), video (resType 1), voice (resType 1), and otherwise a Resource
     * built by ForwardHeader, whose catalog id becomes resType. An entry that throws while being
     * built, or for which no Resource is built, is left out rather than failing the batch.
     * attachments must be non-null.
     */
    private void saveAttachmentList(Context context, List<Attachment> attachments, SourceData sourceData, DalneTiaFile1 selectedFile, SaveCallback callback) {

        HashMap<String, Object> bodyParam = new HashMap<String, Object>();
        JSONArray jsonArray = new JSONArray();

        for (Attachment attachment : attachments) {
            JSONObject jsonObject = new JSONObject();

            if (attachment.getAtt_dalnetia() != null) {
                AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();

                try {
                    jsonObject.put("srcPuid", dalneTiaFile.getPuid());
                    jsonObject.put("srcResid", dalneTiaFile.getResid());
                    jsonObject.put("resType", 1);
                    jsonObject.put("resName", dalneTiaFile.getName());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (attachment.getAtt_cloudFolder() != null) {
                // Same Gson round trip as in saveAttachment. File and folder entries carry the
                // source puid and resid instead of an object id.
                DalneTiaFile1 dalneTiaFile = GsonProvider.fromJson(GsonProvider.toJson(attachment.getAtt_cloudFolder()), DalneTiaFile1.class);

                try {
                    jsonObject.put("srcPuid", dalneTiaFile.getPuid());
                    jsonObject.put("srcResid", dalneTiaFile.getResid());
                    jsonObject.put("resType", 2);
                    jsonObject.put("resName", dalneTiaFile.getName());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (attachment.getAtt_video() != null) {
                AttVideo video = attachment.getAtt_video();
                try {
                    // Video and voice entries carry objectId2 and no source puid or resid. The id
                    // used is whatever objectId2 holds now, because this path does no lookup as
                    // saveAttachmentFile does.
                    jsonObject.put("objectId", video.getObjectId2());
                    jsonObject.put("resType", 1);
                    jsonObject.put("resName", video.getFileTitle());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (attachment.getAtt_voice() != null) {
                AttVoice voice = attachment.getAtt_voice();
                try {
                    jsonObject.put("objectId", voice.getObjectId2());
                    jsonObject.put("resType", 1);
                    String type = voice.getType();
                    String fileName = voice.getFileTitle();
                    // This extension rule differs from saveVoiceToFolder: the type is appended
                    // whenever the text after the last dot differs from it. Example with type
                    // "amr": "memo" gives "memo.amr", "memo.amr" stays, and "memo.mp3" gives
                    // "memo.mp3.amr". A null title throws here, and the catch of Exception drops
                    // the entry.
                    if (voice.getFileTitle().lastIndexOf(".") != -1) {
                        String fileTypeName = fileName.substring(fileName.lastIndexOf(".") + 1);
                        if (!Objects.equals(type, fileTypeName)) {
                            fileName = fileName + "." + type;
                        }
                    } else {
                        fileName = fileName + "." + type;

                    }
                    jsonObject.put("resName", fileName);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // Fallback for other attachment kinds. resName comes from ResourceAdapter2.nameOf,
                // and extInfo holds the whole Resource serialized as JSON.
                Resource resource = ForwardHeader.buildAttachmentResource(attachment, sourceData);
                if (resource != null) {
                    try {
                        jsonObject.put("resType", resource.getCataid());
                        jsonObject.put("resName", ResourceAdapter2.nameOf(resource));
                        jsonObject.put("extInfo", GsonProvider.toJson(resource));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        // An empty array, from an empty list or from every entry being dropped, reports FAILED
        // before any request. callback is used here without a null test, so this entry point needs
        // a non-null callback.
        if (jsonArray.length() < 1) {
            callback.onSaveResult(0, "保存失败");
            return;
        }

        // destPuid is the destination entry's puid, which can differ from the current account sent
        // as puid. resArray is sent as a JSON string, not a nested structure.
        bodyParam.put("destPuid", selectedFile.getPuid());
        bodyParam.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bodyParam.put("destFolderId", (selectedFile.getResid() == null ? "" : selectedFile.getResid()));
        bodyParam.put("resArray", jsonArray.toString());


        DalneTiaApi client = ApiClients.builder().addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class);

        // One reply covers the whole batch, with no result per entry. A success with null data
        // reports nothing.
        LiveData<Resource2<CloudBaseResponse>> liveData = client.batchSaveResources(bodyParam);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
        liveData.observe(lifecycleOwner, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                }

                if (response.isSuccess()) {
                    if (response.data != null) {
                        if (callback != null) {
                            callback.onSaveResult(1, response.data.getMsg());
                        }
                    }
                } else if (response.isError()) {

                    if (callback != null) {
                        callback.onSaveResult(0, response.error.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Saves a micro-course attachment by passing a Resource built by toResource to
     * DalneTiaRepository.saveFile, with fileInfo as the destination. A missing payload reports
     * FAILED when a callback is present.
     */
    private void saveMicroCourse(Context context, Attachment attachment, DalneTiaFile1 fileInfo, SaveCallback callback) {

        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) {
            if (callback != null) {
                callback.onSaveResult(FAILED, "速课信息有误！");
            }
            return;
        }


        DalneTiaRepository dalneTiaRepository = DalneTiaRepository.getInstance(context);
        // Inside this result handler, callback is used without a null test, so micro-course saves
        // need a non-null callback. A toast is shown through context after the callback for either
        // outcome.
        dalneTiaRepository.saveFile(context, toResource(microCourse), fileInfo, new DalneTiaRepository.ResultCallback2() {
            @Override
            public void onResult(int result, String content) {

                // Only result 1 counts as success, and SUCCEEDED is sent with an empty message.
                // Any other value forwards the repository's content text with FAILED.
                if (result == 1) {
                    callback.onSaveResult(DalneTiaSaver.SUCCEEDED, "");
                    ToastUtils2.showToast(context, "速课保存到云盘成功");
                } else {
                    callback.onSaveResult(DalneTiaSaver.FAILED, content);
                    ToastUtils2.showToast(context, "速课保存到云盘失败");
                }
            }
        });
    }

    /**
     * Wraps a MicroCourse as a generic Resource. Six fields are copied into a ResMicroCourse,
     * which is serialized to JSON as the content. The key is the course uuid, and the catalog id
     * is a fixed code whose display name is looked up in ResourceCatalog.cataNames.
     */
    private Resource toResource(MicroCourse microCourse) {
        ResMicroCourse resource = new ResMicroCourse();
        resource.setCover(microCourse.getCover());
        resource.setInsertTime(microCourse.getInsertTime());
        resource.setPuid(microCourse.getPuid());
        resource.setTitle(microCourse.getTitle());
        resource.setUrl(microCourse.getUrl());
        resource.setUuid(microCourse.getUuid());

        Resource res = new Resource();
        res.setCataid("100000026");
        res.setCataName(ResourceCatalog.cataNames.get("100000026"));
        res.setKey(resource.getUuid());
        res.setContent(JsonParser.getInstance().toJson(resource));
        return res;
    }
}
