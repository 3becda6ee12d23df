/*
 * Declares the Retrofit HTTP endpoints the app uses for its cloud storage: token checks, crc
 * lookups, uploads, and the listing, moving, renaming, deleting and sharing of files and folders
 * in the user's own space, in shares and in sarepan spaces. Retrofit builds the implementation
 * from the annotations, and each method maps to exactly one request. Methods returning Call send
 * nothing until the caller executes or enqueues them. The LiveData<Resource2<...>> methods depend
 * on a call adapter factory registered on the Retrofit instance. Several endpoints are declared
 * more than once, once per return style or argument order, so a change of path or key must be made
 * in every twin.
 */
package app.cloud.upload.url;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateFolderResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateShareResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.CloudThirdDataResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.PPTClassResponseResult;
import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.fanzhou.loader.Result;

import app.network.Resource2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit.create builds the implementation. On each abstract method, the annotations fix the HTTP
 * verb, the relative path, and where each argument goes: query, form field, header, body or full
 * URL. Relative paths here have no leading slash, so they resolve beneath the base URL's path
 * rather than replacing it.
 */
public interface DalneTiaApi {
    /**
     * Interface fields are implicitly public static final, so this is a shared constant rather
     * than per-instance state. Retrofit requires a base URL to end with a slash. With this value,
     * a path such as api/delete resolves directly under the host.
     */
    String baseUrl = "https://pan.example/";

    @GET
    Call<Resource2<String>> getStringByUrl(@Url String url);

    /**
     * A Call is only a request handle. execute blocks the calling thread, enqueue runs the request
     * asynchronously, and one Call can run only once, so a retry needs clone. The same endpoint is
     * declared again as getUserTokenLive.
     */
    @GET("api/token/uservalid")
    Call<UserToken> getUserToken();

    /**
     * Retrofit does not support LiveData by itself. This method works only if a LiveData call
     * adapter factory was added to the Retrofit builder; otherwise Retrofit throws
     * IllegalArgumentException when the method is first invoked.
     */
    @GET("api/token/uservalid")
    LiveData<Resource2<UserToken>> getUserTokenLive();

    /**
     * Sends puid and crc as query parameters: puid 7 and crc ab produce
     * api/crcstatus?puid=7&crc=ab. A null argument is left out of the query rather than sent as an
     * empty value.
     */
    @GET("api/crcstatus")
    Call<FileCrcResponse> getCrcStatus(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * Uses the same two query keys as getCrcStatus against a different path. Both decode into
     * FileCrcResponse, so that type must fit either reply.
     */
    @GET("api/crcStorageStatus")
    Call<FileCrcResponse> getCrcStorageStatus(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * Returns DalneTiaFile1. getExtFilesInfoLive, getExtFilesInfoResult and getCloudObjectInfo
     * call the same path with the same three query keys, so the response body must parse as each
     * of those types.
     */
    @GET("api/extfilesInfo")
    Call<DalneTiaFile1> getExtFilesInfo(@Query("resids") String resids,
                                         @Query("puid") String puid,
                                         @Query("objectId") String objectId);

    /**
     * 此方法用于将文件资源添加到自己的网盘
     *
     * @param puid          puid
     * @param fileSize      资源大小
     * @param filenameorgin 上传的文件名
     * @param date          上传文件的修改时间
     * @param crc           上传文件的crc
     */
    @FormUrlEncoded
    @POST("api/crc2fle")
    Call<CloudUploadResponse> createFileByCrc(@Field("puid") String puid,
                                              @Field("fs") long fileSize,
                                              @Field("fnorigin") String filenameorgin,
                                              @Field("date") long date,
                                              @Field("crc") String crc);

    @FormUrlEncoded
    @POST("api/newExtinfoFile")
    Call<CloudBaseResponse> createExtInfoFile(@Field("fldid") String fldid, @Field("puid")
            String puid, @Field("type") String type,
                                              @Field("name") String name, @Field("extinfo") String extinfo);


    /**
     * Unlike createFileByCrc, this sends both fndest and fnorigin plus the target folder fldid. fs
     * and date are primitive longs, so they are always sent as decimal text; a 0 is sent rather
     * than omitted.
     */
    @FormUrlEncoded
    @POST("api/newfle")
    LiveData<Resource2<CloudUploadResponse>> createFileByFolder(@Field("puid") String puid,
                                                                @Field("fs") long fileSize,
                                                                @Field("fndest") String destFileName,
                                                                @Field("fnorigin") String filenameorgin,
                                                                @Field("date") long date,
                                                                @Field("crc") String crc,
                                                                @Field("fldid") String fldid);

    /**
     * 上传文件
     */
    /** Uploads the file body with the given request headers (such as the upload token). */
    @POST("upload")
    Call<String> uploadWithHeaders(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The map entries are appended to upload as query parameters, and the MultipartBody is sent as
     * the request body with its own boundary content type. A null key or value in the map makes
     * Retrofit throw IllegalArgumentException. The request matches uploadBodyWithParams; only the
     * argument order differs.
     */
    @POST("upload")
    Call<String> uploadWithParams(@QueryMap Map<String, String> params,
                                  @Body MultipartBody body);

    /**
     * Posts a multipart body to upload/share with no extra query or headers. The reply comes back
     * as a raw String, which needs a converter on the Retrofit instance that can produce String.
     */
    @POST("upload/share")
    Call<String> uploadToShare(@Body MultipartBody body);

    /**
     * 上传文件
     */
    @POST("upload")
    Call<String> uploadFile(@Body MultipartBody body);

    /**
     * 上传文件
     */
    @POST("upload")
    Call<String> uploadBodyWithParams(@Body MultipartBody body,
                                      @QueryMap Map<String, String> params);


    /**
     * 上传文件
     */
    @POST("upload/sarepan")
    Call<String> uploadSarepanFile(@Body MultipartBody body);

    /**
     * 上传文件
     */
    @POST("upload/uploadfile")
    Call<String> uploadToUploadFile(@Body MultipartBody body);

    /**
     * The Java parameter names differ from the wire keys: resUrl is sent as resourcePath, filename
     * as resourceName, fldId as fldid and userId as topuid. Only the annotation strings reach the
     * server, so renaming parameters is harmless, but editing the strings changes the request.
     */
    @FormUrlEncoded
    @POST("upload/saveUrlResource")
    Call<CloudBaseResponse> saveUrlResource(@Field("puid") String puid,
                                            @Field("resourcePath") String resUrl,
                                            @Field("resourceName") String filename,
                                            @Field("resourcetype") String type,
                                            @Field("fldid") String fldId,
                                            @Field("topuid") String userId);

    @POST("")
    Call<String> uploadToUrl(@Url String url,
                             @QueryMap Map<String, String> params,
                             @Body MultipartBody body);

    /**
     * Builds the same request as uploadToUrl; only the order of the body and map arguments
     * differs.
     */
    @POST("")
    Call<String> uploadToUrlParts(@Url String url,
                                  @Body MultipartBody body,
                                  @QueryMap Map<String, String> params);

    /**
     * 此接口用于更新分享的邀请码
     */
    @GET("api/share/updateincode")
    LiveData<Resource2<DalneTiaFile1>> updateShareCode(@Query("puid") String puid, @Query("shareid") String shareid);


    @GET("api/sarepan/list?showCollect=1")
    LiveData<Resource2<CloudListResponse>> listSarepanFiles(@Query("puid") String puid,
                                                            @Query("fldid") String fldid,
                                                            @Query("page") int page,
                                                            @Query("size") int size,
                                                            @Query("fid") String fid);

    /**
     * Also declared as getMediaInfo returning Call. Both send puid, fleid and objectid to
     * api/media/info, so the two declarations must stay in step.
     */
    @GET("api/media/info")
    LiveData<Resource2<CloudMediaResponse>> getMediaInfoLive(@Query("puid") String puid,
                                                             @Query("fleid") String fleid,
                                                             @Query("objectid") String objectid);

    /**
     * Looks up a file by fleid. getObjectDownloadUrl uses objectid instead, and
     * getShareDownloadUrl adds the share keys. All three decode the reply into DalneTiaFile1.
     */
    @GET("api/getDownloadUrl")
    LiveData<Resource2<DalneTiaFile1>> getDownloadUrl(@Query("puid") String puid,
                                                       @Query("fleid") String fleid);

    /** The file with its thumbnail address. */
    @GET("api/thumbnail")
    LiveData<Resource2<DalneTiaFile1>> getThumbnail(@Query("resid") String resid,
                                                    @Query("puid") String puid,
                                                    @Query("objectid") String objectid);

    /**
     * Sends only puid and objectid; if either is null, it is dropped from the query.
     */
    @GET("api/objectid2DownloadUrl")
    LiveData<Resource2<DalneTiaFile1>> getObjectDownloadUrl(@Query("puid") String puid,
                                                             @Query("objectid") String objectid);

    /**
     * 此方法用于将文件资源添加到自己的网盘
     *
     * @param puid          puid
     * @param fileSize      资源大小
     * @param filenameorgin 上传的文件名
     * @param date          上传文件的修改时间
     * @param crc           上传文件的crc
     */
    @FormUrlEncoded
    @POST("api/crc2fle")
    LiveData<Resource2<CloudUploadResponse>> createFileByCrcLive(@Field("puid") String puid,
                                                                 @Field("fs") long fileSize,
                                                                 @Field("fnorigin") String filenameorgin,
                                                                 @Field("date") long date,
                                                                 @Field("crc") String crc);

    /**
     * 文件列表接口
     */
    /** The folders and files of one of the user's folders (its first page). */
    @GET("api/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listFolderContent(@Query("fldid") String folderId,
                                                             @Query("puid") String puid);

    /** The folders and files of a folder shared with the user. */
    @GET("api/getSharedDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listSharedFiles(@Query("fldid") String resId,
                                                           @Query("puid") String puid);

    /**
     * A paged folder listing. page and size are ints, always sent as decimal text, so a caller
     * cannot omit them the way a null String key is omitted.
     */
    @GET("api/getDirs")
    LiveData<Resource2<CloudListResponse>> listDirs(@Query("puid") String puid,
                                                    @Query("fldid") String parentId,
                                                    @Query("page") int pageNum,
                                                    @Query("size") int pageSize);

    /**
     * 文件列表接口
     */
    @GET("api/sarepan/dirlist")
    LiveData<Resource2<CloudListResponse>> listSarepanDirs(@Query("puid") String puid,
                                                           @Query("fldid") String parentId,
                                                           @Query("page") int pageNum,
                                                           @Query("size") int pageSize,
                                                           @Query("fid") String sarepanFolderId);

    /**
     * showCreator is an int sent as written (1 becomes showCreator=1); the method does not check
     * its range.
     */
    @GET("api/share/userslist")
    LiveData<Resource2<SharePersonListResponse>> listShareUsers(@Query("puid") String puid,
                                                                @Query("shareid") String shareId,
                                                                @Query("page") int pageNum,
                                                                @Query("size") int pageSize,
                                                                @Query("showCreator") int showCreator);

    /**
     * 文件列表接口
     */
    @GET("api/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listMyDirAndFiles(@Query("puid") String puid,
                                                             @Query("fldid") String parentId,
                                                             @Query("page") int pageNum,
                                                             @Query("size") int pageSize,
                                                             @Query("addrec") int addrec,
                                                             @Query("showCollect") int showCollect);


    /**
     * 根据objectid获取文件信息
     */
    @GET("api/extfilesInfo")
    LiveData<Resource2<DalneTiaFile1>> getExtFilesInfoLive(@Query("resids") String resids,
                                                            @Query("puid") String puid,
                                                            @Query("objectId") String objectId);

    /**
     * The reply to the same request is decoded into the generic Result rather than DalneTiaFile1.
     * Which fields survive depends on how the converter maps the body onto Result.
     */
    @GET("api/extfilesInfo")
    LiveData<Resource2<Result>> getExtFilesInfoResult(@Query("resids") String resids,
                                                      @Query("puid") String puid,
                                                      @Query("objectId") String objectId);

    /**
     * A further reading of api/extfilesInfo, decoded into CloudObject. Changing a query key here
     * without changing its twins makes the requests diverge.
     */
    @GET("api/extfilesInfo")
    LiveData<Resource2<CloudObject>> getCloudObjectInfo(@Query("resids") String resids,
                                                        @Query("puid") String puid,
                                                        @Query("objectId") String objectId);

    /**
     * A full-URL GET whose reply is decoded into DalneTiaFile1. Any query string must already be
     * built into the url by the caller.
     */
    @GET("")
    LiveData<Resource2<DalneTiaFile1>> getFileByUrl(@Url String url);

    /**
     * Sends only objectid, with no puid; a null objectid produces a bare api/belonger request.
     */
    @GET("api/belonger")
    LiveData<Resource2<CloudCopyRightResponse>> getBelonger(@Query("objectid") String objectid);

    /**
     * A form POST of objectid, puid and intro. Retrofit URL-encodes intro, so the caller passes
     * plain text.
     */
    @FormUrlEncoded
    @POST("api/belonger/updateSelf")
    LiveData<Resource2<CloudBaseResponse>> updateSelfIntro(@Field("objectid") String objectid,
                                                           @Field("puid") String puid,
                                                           @Field("intro") String intro);

    /**
     * The Java parameter is named fileId but is sent under the key crc, so the caller must pass
     * the crc value. This is the LiveData twin of getCrcStatus.
     */
    @GET("api/crcstatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStatusLive(@Query("puid") String puid,
                                                          @Query("crc") String fileId);

    /**
     * The LiveData twin of getCrcStorageStatus, with the same two keys.
     */
    @GET("api/crcStorageStatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStorageStatusLive(@Query("puid") String puid,
                                                                 @Query("crc") String crc);

    /**
     * All five arguments travel URL-encoded in the query string even though the path ends in save.
     * sourceFldPuid is sent as frompuid, and fld_id as fldid.
     */
    @GET("api/sarepan/save")
    LiveData<Resource2<UnitCloudSaveResponse>> saveSarepanFiles(@Query("puid") String puid,
                                @Query("resids") String resids,
                                @Query("frompuid") String sourceFldPuid,
                                @Query("fldid") String fld_id,
                                @Query("fid") String fid);
    /**
     * 共享文件根目录下获取文件接口
     */
    @GET("api/getSharedDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listSharedDirs(@Query("fldid") String fld_id,
                                                          @Query("puid") String puid);

    /**
     * 获取共享根目录下的共享文件层
     */
    @GET("api/getShareDirs")
    LiveData<Resource2<CloudListResponse>> getShareDirs(@Query("fldid") String fld_id,
                                                        @Query("puid") String puid);

    /**
     * Unlike listDirs and listShareDirs, size comes before page in the argument list. Both are
     * ints, so swapped arguments still compile and simply ask for the wrong page. showCollect=1 is
     * fixed in the path.
     */
    @GET("api/share/content?showCollect=1")
    LiveData<Resource2<CloudListResponse>> listShareContent(@Query("puid") String puid,
                                                            @Query("shareid") String share_id,
                                                            @Query("fldid") String fld_id,
                                                            @Query("size") int pageSize,
                                                            @Query("page") int page);

    /**
     * Here page comes before size, the same order as listDirs and listSarepanDirs.
     */
    @GET("api/share/getDirs")
    LiveData<Resource2<CloudListResponse>> listShareDirs(@Query("puid") String puid,
                                                         @Query("shareid") String shareId,
                                                         @Query("fldid") String parentId,
                                                         @Query("page") int pageNum,
                                                         @Query("size") int pageSize);

    /**
     * 获取文件的下载地址
     */
    @GET("api/share/downloadUrl")
    LiveData<Resource2<DalneTiaFile1>> getShareDownloadUrl(@Query("puid") String puid,
                                                            @Query("sarepuid") String sarepanId,
                                                            @Query("objectid") String objectid,
                                                            @Query("fleid") String fleid);

    /**
     * resids is a single String, so several ids must be joined by the caller in whatever form the
     * server expects before the call.
     */
    @GET("api/share/move")
    LiveData<Resource2<CloudListResponse>> moveShareFiles(@Query("puid") String puid,
                                                          @Query("fldid") String fldid,
                                                          @Query("shareid") String shareid,
                                                          @Query("resids") String resids);

    /**
     * This is the GET form of api/share/create, with pantype, decoded into
     * CloudFolderShareResponse. createShareRecord posts to the same path as a form without pantype
     * and decodes CloudCreateShareResponse.
     */
    @GET("api/share/create")
    LiveData<Resource2<CloudFolderShareResponse>> createShare(@Query("puid") String puid,
                                                              @Query("resids") String resids,
                                                              @Query("type") String type,
                                                              @Query("vt") String vt,
                                                              @Query("pantype") String panType);


    /**
     * The form POST twin of createShare, decoding a different response type; resIds is sent under
     * the key resids.
     */
    @FormUrlEncoded
    @POST("api/share/create")
    LiveData<Resource2<CloudCreateShareResponse>> createShareRecord(@Field("puid") String puid,
                                                                    @Field("resids") String resIds,
                                                                    @Field("type") String type,
                                                                    @Field("vt") String vt);

    /**
     * All seven query keys are Strings, and any null one is dropped from the URL rather than sent
     * empty. For example, a null targetFldid sends no targetFldid key at all.
     */
    @GET("api/share/CopyshareToshare")
    LiveData<Resource2<CloudListResponse>> copyShareToShare(@Query("puid") String puid,
                                                            @Query("resid") String resid,
                                                            @Query("fromshareid") String fromshareid,
                                                            @Query("targetshareid") String targetshareid,
                                                            @Query("frompuid") String frompuid,
                                                            @Query("targetpuid") String targetpuid,
                                                            @Query("targetFldid") String targetFldid);

    @FormUrlEncoded
    @POST("api/share/savefrom")
    LiveData<Resource2<CloudBaseResponse>> saveFromShare(@FieldMap HashMap<String, Object> params);

    /**
     * 获取转码后视频、音频时长
     */
    @FormUrlEncoded
    @POST("api/convert/getMediaDurations")
    LiveData<Resource2<CloudListResponse>> getMediaDurations(@FieldMap Map<String, String> params);

    /**
     * 建立文件夹共享
     */
    @GET("api/checkAndCreateShare")
    LiveData<Resource2<CloudFolderShareResponse>> checkAndCreateShare(@Query("resid") String resid,
                                                                      @Query("puid") String puid,
                                                                      @Query("frompuid") String frompuid,
                                                                      @Query("resids") String fldids,
                                                                      @Query("type") String type,
                                                                      @Query("vt") String vt,
                                                                      @Query("pantype") String pantype);

    /**
     * 解压缩
     */
    @GET("api/unZipAndRar")
    LiveData<Resource2<CloudZipResponse>> unzipArchive(@Query("resid") String resId,
                                                       @Query("puid") String puid,
                                                       @Query("frompuid") String frompuid,
                                                       @Query("parentid") String parentid,
                                                       @Query("visibility") boolean visibility);

    /**
     * 文件或文件夹的移动
     */
    @GET("api/move")
    LiveData<Resource2<CloudListResponse>> moveFiles(@Query("puid") String puid,
                                                     @Query("fldid") String fld_id,
                                                     @Query("resids") String resids);

    /**
     * The sarepan form of moveFiles: the same puid, fldid and resids keys, with fid added to the
     * query.
     */
    @GET("api/sarepan/move")
    LiveData<Resource2<CloudListResponse>> moveSarepanFiles(@Query("puid") String puid,
                                                            @Query("fldid") String fld_id,
                                                            @Query("resids") String resids,
                                                            @Query("fid") String fid);

    /**
     * 重命名文件
     */
    @FormUrlEncoded
    @POST("api/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameFile(@Field("puid") String puid,
                                                              @Field("name") String name,
                                                              @Field("resid") String resid);
    /**
     * 重命名文件
     */
    @FormUrlEncoded
    @POST("api/sarepan/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameSarepanFile(@Field("puid") String puid,
                                                              @Field("name") String name,
                                                              @Field("resid") String resid,
                                                              @Field("fid") String fid);

    /**
     * @param puid        puid
     * @param shareFoldId 被分享的文件夹id
     */
    @FormUrlEncoded
    @POST("api/share/JoinShareFolder")
    LiveData<Resource2<CloudBaseResponse>> joinShareFolder(@Field("puid") String puid,
                                                           @Field("shareId") String shareFoldId,
                                                           @Field("puidRoleArray") String puidRole);


    /**
     * Both this method and getSarepanUserAuth decode into CloudUserAuthResponse, so that type must
     * fit both the share reply and the sarepan reply.
     */
    @GET("api/share/getShareFolderUserRole")
    LiveData<Resource2<CloudUserAuthResponse>> getShareFolderUserRole(@Query("puid") String puid,
                                                                      @Query("shareId") String shareId);

    /**
     * Returns the same response type as getShareFolderUserRole, keyed by puid and fid instead of
     * puid and shareId.
     */
    @GET("api/sarepan/getUserAuth")
    LiveData<Resource2<CloudUserAuthResponse>> getSarepanUserAuth(@Query("puid") String puid,
                                                                      @Query("fid") String fid);

    /**
     * 删除网盘的文件夹文件
     */
    @GET("api/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteFiles(@Query("puid") String puid,
                                                       @Query("resids") String resids);

    /**
     * Like deleteFiles, this is a GET with puid and resids in the query, with fid added.
     */
    @GET("api/sarepan/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteSarepanFiles(@Query("puid") String puid,
                                                       @Query("resids") String resids,
                                                       @Query("fid") String fid);

    /**
     * 删除分享文件夹的目录文件
     */
    @GET("api/share/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteShareFiles(@Query("puid") String puid,
                                                            @Query("shareid") String shareid,
                                                            @Query("resids") String resids);

    /**
     * 将空间成员移除共享
     */
    @GET("api/share/delusers")
    LiveData<Resource2<CloudBaseResponse>> removeShareUsers(@Query("puid") String puid,
                                                            @Query("shareid") String shareid,
                                                            @Query("users") String users);

    /**
     * 从资源库中移除已经加入的共享目录
     */
    @GET("api/share/removeJoinedShares")
    LiveData<Resource2<CloudBaseResponse>> removeJoinedShares(@Query("puid") String puid,
                                                              @Query("shareids") String shareids);


    /**
     * 拷贝资源到分享文件夹中
     */
    @GET("api/share/copyUserRes2Share")
    LiveData<Resource2<CloudListResponse>> copyUserResToShare(@Query("puid") String puid,
                                                              @Query("fldid") String fld_id,
                                                              @Query("shareid") String shareid,
                                                              @Query("resids") String resids);

    /**
     * 创建文件夹
     */
    @FormUrlEncoded
    @POST("api/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createFolder(@Field("puid") String puid,
                               @Field("name") String foldername,
                               @Field("pntid") String new_pntid);

    /**
     * 创建文件夹
     */
    @FormUrlEncoded
    @POST("api/sarepan/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createSarepanFolder(@Field("puid") String puid,
                                                              @Field("name") String foldername,
                                                              @Field("fldid") String pnytId,
                                                              @Field("fid") String fid);

    /**
     * Sends name instead of the fnorigin and fndest pair used by createFileByFolder, plus type and
     * fid. fs and date are primitive longs, so they are always present in the body.
     */
    @FormUrlEncoded
    @POST("api/sarepan/newfle")
    LiveData<Resource2<CloudUploadResponse>> createSarepanFile(@Field("puid") String puid,
                                                               @Field("type") String type,
                                                               @Field("fs") long fileSize,
                                                               @Field("name") String name,
                                                               @Field("date") long date,
                                                               @Field("crc") String crc,
                                                               @Field("fldid") String fldid,
                                                               @Field("fid") String fid);

    /**
     * 创建共享文件夹
     */
    @FormUrlEncoded
    @POST("api/newShareFld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFolder(@Field("puid") String puid,
                                                                     @Field("name") String foldername,
                                                                     @Field("pntid") String pnytId,
                                                                     @Field("shareType") String shareType,
                                                                     @Field("vt") String vt,
                                                                     @Field("puidRoleArray") String pueRoleArray);

    /**
     * 创建共享文件夹
     */
    @FormUrlEncoded
    @POST("api/share/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFolderNew(@Field("puid") String puid,
                                                                        @Field("name") String foldername,
                                                                        @Field("fldid") String pnytId,
                                                                        @Field("shareid") String shareid);

    /**
     * The share variant of createExtInfoFile: the same keys plus shareid, in the argument order
     * fldid, shareid, puid, type, name, extinfo. It returns a plain Call, unlike the LiveData
     * share methods around it.
     */
    @FormUrlEncoded
    @POST("api/share/newExtinfoFile")
    Call<CloudBaseResponse> createShareExtInfoFile(@Field("fldid") String fldid, @Field("shareid")
            String shareid, @Field("puid") String puid,
                                                   @Field("type") String type, @Field("name") String name,
                                                   @Field("extinfo") String extinfo);

    /**
     * 在分享文件夹中创建文件
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> createShareFileRecord(@Field("puid") String puid,
                                                                   @Field("fs") long fs,
                                                                   @Field("fn") String fn,
                                                                   @Field("shareid") String shareid,
                                                                   @Field("crc") String crc,
                                                                   @Field("fldid") String fldid);

    /**
     * Same path and keys as createShareFileRecord, but the argument order is puid, shareid, crc,
     * fs, fn, fldid instead of puid, fs, fn, shareid, crc, fldid. shareid and crc are both
     * Strings, so a mix-up compiles and sends the wrong values.
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> createShareFile(@Field("puid") String puid,
                                                                 @Field("shareid") String shareid,
                                                                 @Field("crc") String crc,
                                                                 @Field("fs") long fs,
                                                                 @Field("fn") String fn,
                                                                 @Field("fldid") String fldid);

    /**
     * A form POST of puid, shareid, target and resids to api/share/save; a null String field is
     * omitted from the body.
     */
    @FormUrlEncoded
    @POST("api/share/save")
    LiveData<Resource2<CloudBaseResponse>> saveShareFiles(@Field("puid") String puid,
                                                          @Field("shareid") String shareid,
                                                          @Field("target") String target,
                                                          @Field("resids") String resids);


    /**
     * 重命名分享文件夹中的文件
     */
    @FormUrlEncoded
    @POST("api/share/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameShareFile(@Field("puid") String puid,
                                                                   @Field("name") String name,
                                                                   @Field("resid") String resid,
                                                                   @Field("shareid") String shareid);

    /**
     * shareids is a single String, so any list of shares must be joined by the caller before the
     * call.
     */
    @FormUrlEncoded
    @POST("api/share/cancel")
    LiveData<Resource2<CloudBaseResponse>> cancelShare(@Field("puid") String puid,
                                                       @Field("shareids") String shareids);

    /**
     * 将外部文件保存到自己的空间
     */

    @FormUrlEncoded
    @POST("api/batchSaveRes")
    LiveData<Resource2<CloudBaseResponse>> batchSaveResources(@FieldMap HashMap<String, Object> params);

    /**
     * As with batchSaveResources and editShareFolderInfo, every key comes from the map, so the
     * caller decides what is sent. A null key or value throws when the request is built.
     */
    @FormUrlEncoded
    @POST("api/share/save2share")
    LiveData<Resource2<CloudBaseResponse>> saveShareCopy(@FieldMap HashMap<String, Object> params);

    /**
     * 编辑分享目录属性
     */

    @FormUrlEncoded
    @POST("api/share/editShareFolderInfo")
    LiveData<Resource2<CloudBaseResponse>> editShareFolderInfo(@FieldMap HashMap<String, Object> params);

    /**
     * 对云盘文件夹进行置顶
     *
     * @param fileinfoId 文件或者文件夹id
     * @param parentId   父文件夹id
     */
    @GET("api/setupTop")
    LiveData<Resource2<CloudBaseResponse>> setupTop(@Query("puid") String puid,
                                                    @Query("fileinfoId") String fileinfoId,
                                                    @Query("parentId") String parentId);

    /**
     * The counterpart to setupTop, with the same three query keys. The path is sent exactly as
     * written in the annotation, whatever the method is called.
     */
    @GET("api/cancalTop")
    LiveData<Resource2<CloudBaseResponse>> cancelTop(@Query("puid") String puid,
                                                     @Query("fileinfoId") String fileinfoId,
                                                     @Query("parentId") String parentId);

    /**
     * 文件夹排序
     *
     * @param parentId    父文件夹id
     * @param fileinfoIds 需要排序的文件或文件夹id
     * @param topsorts    需要排序的id对应的排序号 和fileinfoIds 一一对应
     */
    @FormUrlEncoded
    @POST("api/setupTopSort")
    LiveData<Resource2<CloudBaseResponse>> setupTopSort(@Field("puid") String puid,
                                                        @Field("parentId") String parentId,
                                                        @Field("fileinfoIds") String fileinfoIds,
                                                        @Field("topsorts") String topsorts);

    /**
     * 对个人网盘文件夹进行排序
     *
     * @param parentId    父文件夹id
     * @param fileinfoIds 需要排序的文件或文件夹id
     * @param sorts       需要排序的id对应的排序号 和fileinfoIds 一一对应
     */
    @FormUrlEncoded
    @POST("api/userFileSort")
    LiveData<Resource2<CloudBaseResponse>> sortUserFiles(@Field("puid") String puid,
                                                         @Field("parentId") String parentId,
                                                         @Field("fileinfoIds") String fileinfoIds,
                                                         @Field("sorts") String sorts);

    /**
     * A form POST of puid, fldid, shareid, fromshareid and resids; the argument order matches the
     * key order in the body.
     */
    @FormUrlEncoded
    @POST("api/share/saveShare2Share")
    LiveData<Resource2<CloudBaseResponse>> saveShareToShare(@Field("puid") String puid,
                                                            @Field("fldid") String fldid,
                                                            @Field("shareid") String shareid,
                                                            @Field("fromshareid") String fromshareid,
                                                            @Field("resids") String resids);

    /**
     * 获取用户信息
     */
    @GET("apis/user/getUserByPuid")
    LiveData<Resource2<SharePersonListResponse>> getUserByPuid(@Query("puid") String puid);

    @GET
    LiveData<Resource2<CloudListResponse>> getListByUrl(@Url String url);

    /**
     * Builds the same request and result type as getListByUrl.
     */
    @GET
    LiveData<Resource2<CloudListResponse>> getListFromUrl(@Url String url);

    /**
     * A full-URL GET decoded into the generic Result instead of a cloud response type.
     */
    @GET
    LiveData<Resource2<Result>> getResultByUrl(@Url String url);

    /**
     * The path lies under widget/ rather than api/, but it still resolves against whatever base
     * URL the Retrofit instance was built with.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/cloudPptBeginClass")
    LiveData<Resource2<PPTClassResponseResult>> beginPptClass(@Field("pptData") String pptdata);


    /**
     * Takes no arguments. It returns a Call whose body is decoded straight into Resource2, so
     * Resource2 here is the response shape, not a LiveData wrapper.
     */
    @GET("apis/toScreen/toScreenSwitchStatus")
    Call<Resource2<ScreenCastStatusResponseResult>> getScreenCastStatus();

    /**
     * The Call twin of getMediaInfoLive, sending the same three query keys.
     */
    @GET("api/media/info")
    Call<CloudMediaResponse> getMediaInfo(@Query("puid") String puid,
                                          @Query("fleid") String fleid,
                                          @Query("objectid") String objectid);

    @GET("")
    LiveData<Resource2<MoocFileCrcResponse>> getMoocFileCrcResponse(@Url String baseUrl, @Query("puid") String puid,
                                                                    @Query("crc") String crc);


    /**
     * The Call twin of getMoocFileCrcResponse, with the same url and query rules.
     */
    @GET("")
    Call<MoocFileCrcResponse> getMoocFileCrc(@Url String baseUrl, @Query("puid") String puid,
                                             @Query("crc") String crc);


    /**
     * 此接口用于从第三方应用获取文件到云盘
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<CloudThirdDataResponse>> createThirdData(@Url String url, @Field("name") String fileName);


    /**
     * 用于获取题库等第三方信息
     */
    @GET("")
    LiveData<Resource2<DataModel<QuestionInfo>>> getQuestionInfo(@Url String url,
                                                                 @Query("uid")String puid,
                                                                 @Query("resId")String resid,
                                                                 @Query("objectId")String objectid);
    /** A file of a share as a CloudObject. */
    @GET("api/share/object")
    LiveData<Resource2<CloudObject>> getCloudObject(@Query("resid") String resid, @Query("puid") String puid,
                                                    @Query("shareid") String shareId);

    /** Shares a folder: its id (resid and fldid), the sharing user, the owner, kind, validity and source. */
    @FormUrlEncoded
    @POST("api/share/folder")
    LiveData<Resource2<CloudFolderShareResponse>> shareFolder(@Field("resid") String resid, @Field("puid") String puid,
                                                              @Field("ownerpuid") String ownerPuid, @Field("fldid") String fldid,
                                                              @Field("sharetype") String shareType,
                                                              @Field("validtype") String validType,
                                                              @Field("source") String source);

    /** Saves a file of a share (shareid, resid) into the user's own folder fldid. */
    @FormUrlEncoded
    @POST("api/share/saveToPan")
    LiveData<Resource2<CloudBaseResponse>> saveToShare(@Field("puid") String puid, @Field("shareid") String shareId,
                                                       @Field("fldid") String fldid, @Field("resids") String resid);
}
