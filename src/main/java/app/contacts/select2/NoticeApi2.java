/*
 * Declares the Retrofit endpoints of the notice service: marking a notice unread, pushing and
 * pulling notices and folders, toggling praise, checking for server-side changes, and managing
 * drafts and folder listings. Methods that return Call are run synchronously with execute() by
 * NoticeSyncTask, while LiveData methods yield a Resource2 that callers observe. Each body is a
 * TData envelope, and callers treat a result of 1 as success.
 */
package app.contacts.select2;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.mobile.notify.bean.TListDraft;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.network.Resource2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface NoticeApi2 {

    /**
     * NoticeSyncTask passes this base address to ApiClients.createInterceptedRequest before
     * creating this interface, and the endpoint paths below are resolved relative to it.
     */
    String NOTICE_BASE_URL = "https://notice.example/";

    /**
     * sid carries the notice's id code, not its numeric id; NoticeSyncTask passes getIdCode()
     * here.
     */
    @GET("apis/notice/setNoticeUnread")
    Call<TData<String>> setNoticeUnread(@Query("puid") String puid, @Query("sid") String noticeID);

    @GET("apis/notice/uploadFolder")
    Call<TData<UploadResult>> uploadFolder(@QueryMap Map<String, String> params);

    @GET("apis/notice/pullFolderData")
    Call<TData<PullFolderData>> pullFolderData(@QueryMap Map<String, String> params);

    @GET("apis/draft/getNoticeDrafts")
    LiveData<Resource2<TData<TListDraft>>> getNoticeDrafts(@QueryMap Map<String, String> params);

    @GET("apis/notice/addOrCancelPraise")
    Call<TData<PraiseResult>> addOrCancelPraise(@QueryMap Map<String, String> params);

    @GET("apis/notice/getDataChangeStatus")
    LiveData<Resource2<TData<SyncDataInfo>>> getDataChangeStatus(@QueryMap Map<String, String> params);

    @GET("apis/notice/uploadNotice")
    Call<TData<UploadResult>> uploadNotice(@QueryMap Map<String, String> params);

    @GET("apis/notice/pullNoticeData")
    Call<TData<PullNoticeData>> pullNoticeData(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/draft/uploadNoticeDraft")
    LiveData<Resource2<TData<String>>> uploadNoticeDraft(@FieldMap Map<String, String> map);

    @GET("apis/draft/deleteNoticeDraft")
    LiveData<Resource2<TData<String>>> deleteNoticeDraft(@QueryMap Map<String, String> params);

    /**
     * Every paging argument is a String, so lastGetId and pageSize reach the server as plain query
     * text.
     */
    @GET("apis/notice/getFolderNotices")
    LiveData<Resource2<TDataList<NoticeInfo>>> getFolderNotices(@Query("puid") String puid, @Query("folderUUID") String folderUUID,@Query("kw") String kw, @Query("lastGetId") String lastGetId, @Query("pageSize") String pageSize);
}
