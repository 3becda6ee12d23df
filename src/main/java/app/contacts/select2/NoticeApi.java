/*
 * Declares the notice service's HTTP endpoints for Retrofit: notice details, readers, replies and
 * praise, folders and filters, external read logs, managed groups, and sending, editing, recalling
 * and deleting notices. Each method names a path relative to the base URL of the Retrofit instance
 * it is created from. Arguments are sent as query parameters, form fields or a multipart body, and
 * each call returns LiveData wrapping a Resource2 around the parsed response, so the Retrofit
 * instance needs a call adapter that produces that type. Most calls take the user's puid first.
 * The sendNotice and sendNoticeAttachment paths are each declared twice, once with form fields and
 * once with a multipart body.
 */
package app.contacts.select2;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.ReplyLocation;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import app.network.Resource2;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NoticeApi {

    /**
     * Base URL for a Retrofit client of this interface; Retrofit requires a base URL to end with a
     * slash, which lets the slash-less relative paths below append to it.
     */
    String NOTICE_BASE_URL = "https://notice.app.example/";
    /**
     * Second base URL; interface fields are implicitly public static final, so callers read it as
     * NoticeApi.GROUP_BASE_URL when building a client.
     */
    String GROUP_BASE_URL = "https://group.app.example/";
    /**
     * Third base URL; a method called through a client built on it resolves its relative path
     * against this host.
     */
    String SHARE_BASE_URL = "https://share.app.example/";

    // 获取通知详情
    @GET("apis/notice/getNotice")
    LiveData<Resource2<TMsg<NoticeInfo>>> getNotice(
            @Query("puid") String puid,
            @Query("id") String id,
            @Query("sid") String sid,
            @Query("s_noticeId") String sNoticeId,
            @Query("maxW") String maxW,
            @Query("updateTime") String updateTime
    );

    // 获取通知读者列表
    @GET("apis/notice/getReaders_v2")
    LiveData<Resource2<TDataReaderList>> getNoticeReaders(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("s_noticeId") String sNoticeId,
            @Query("isread") String isread,
            @Query("kw") String kw,
            @Query("lastId") String lastId,
            @Query("pageSize") String pageSize
    );

    // 获取通知回复列表
    @GET("apis/notice/getReplys")
    LiveData<Resource2<TDataList<TopicReply>>> getReplies(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid,
            @Query("page") String page,
            @Query("pageSize") String pageSize,
            @Query("order") String order,
            @Query("maxW") String maxW,
            @Query("from") String from
    );

    // 设置通知置顶
    @GET("apis/notice/setNoticeTop")
    LiveData<Resource2<TData<NoticeInfo>>> setNoticeTop(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );

    // 获取所有文件夹
    @GET("apis/notice/getFolders")
    LiveData<Resource2<List<Folders>>> getFolders(@Query("puid") String puid);

    // 获取我管理的所有群
    @GET("apis/circle/myManageCircle")
    LiveData<Resource2<TDataList<Group>>> getManagedCircles(
            @Query("puid") String puid,
            @Query("maxW") int maxW,
            @Query("mems_magnitude") int memsMagnitude,
            @Query("kw") String kw,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    // 获取发通知参数
    @GET("apis/notice/getSendNoticeParams")
    LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getSendNoticeParams(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId
    );

    // 添加文件夹
    @GET("apis/notice/addFolder")
    LiveData<Resource2<TData<Folders>>> addFolder(
            @Query("puid") String puid,
            @Query("folder_name") String folderName,
            @Query("rules") String rules
    );

    // 删除文件夹
    @GET("apis/notice/deleteFolder")
    LiveData<Resource2<TData<Folders>>> deleteFolder(
            @Query("puid") String puid,
            @Query("folder_uuids") String folderUuids,
            @Query("noticeIds") String noticeIds
    );

    // 更新文件夹
    @GET("apis/notice/updateFolder")
    LiveData<Resource2<TData<Folders>>> updateFolder(
            @Query("puid") String puid,
            @Query("folder_uuid") String folderUuid,
            @Query("folder_name") String folderName,
            @Query("top") String top
    );

    // 文件夹排序
    @GET("apis/notice/folderOrder")
    LiveData<Resource2<TData<Folders>>> reorderFolders(
            @Query("puid") String puid,
            @Query("folderOrders") String folderOrders
    );

    // 添加过滤器
    @GET("apis/notice/addFilter")
    LiveData<Resource2<TData<String>>> addFilter(
            @Query("puid") String puid,
            @Query("folderId") String folderId,
            @Query("rules") String rules
    );

    // 删除过滤器
    @GET("apis/notice/deleteFilter")
    LiveData<Resource2<TData<String>>> deleteFilter(
            @Query("puid") String puid,
            @Query("folderId") String folderId,
            @Query("filterId") String filterId
    );

    // 获取过滤器列表
    @GET("apis/notice/getFilters")
    LiveData<Resource2<TData<PullFilter>>> getFilters(
            @Query("puid") String puid,
            @Query("folderId") String folderId,
            @Query("lastId") String lastId
    );

    // 将通知放入文件夹
    @GET("apis/notice/addNoticeToFolder")
    LiveData<Resource2<TData<Folders>>> addNoticeToFolder(
            @Query("puid") String puid,
            @Query("folder_uuid") String folderUuid,
            @Query("noticeIds") String noticeIds
    );

    // 获取外部阅读列表
    @GET("apis/share/readLogTong")
    LiveData<Resource2<TListNewData<ExternalReadListInfo>>> getExternalReadList(
            @Query("type") String type,
            @Query("sid") String sid,
            @Query("needCount") String needCount
    );

    // 获取外部阅读详情
    @GET("apis/share/readLogList")
    LiveData<Resource2<TListNewData<ExternalReadDetailsInfo>>> getExternalReadDetails(
            @Query("type") String type,
            @Query("sid") String sid,
            @Query("browserType") String browserType,
            @Query("offVal") String offVal,
            @Query("pageSize") String pageSize
    );

    // 根据回复id获取回复所在页数据
    @GET("apis/notice/getReplyPageNumber")
    LiveData<Resource2<TData<ReplyLocation>>> getReplyPageNumber(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("replyId") String replyId,
            @Query("from") String from
    );

    // 撤回通知
    @GET("apis/notice/recallNotice")
    LiveData<Resource2<TData<NoticeInfo>>> recallNotice(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );

    // 取消通知置顶
    @GET("apis/notice/cancelNoticeTop")
    LiveData<Resource2<TData<NoticeInfo>>> cancelNoticeTop(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );

    // 获取我的通知列表
    @GET("apis/notice/myNotices_v2")
    LiveData<Resource2<TData<TNoticeData>>> getMyNotices(
            @Query("puid") String puid,
            @Query("lastGetId") String lastGetId,
            @Query("type") String type,
            @Query("notice_type") String noticeType,
            @Query("from") String from,
            @Query("folderId") String folderId,
            @Query("read") String read,
            @Query("kw") String kw,
            @Query("tag") String tag,
            @Query("pageSize") String pageSize,
            @Query("page") String page,
            @Query("mMaxW") String mMaxW,
            @Query("contSize") String contSize
    );

    // 发送通知
    @POST("apis/notice/sendNotice")
    @FormUrlEncoded
    LiveData<Resource2<TData<NoticeInfo>>> sendNotice(
            @Field("puid") String puid, // 用户 puid
            @Field("uuid") String uuid, // 唯一标识
            @FieldMap Map<String, String> fields // 动态参数
    );

    // 发送通知（文件附件）
    @POST("apis/notice/sendNoticeAttachment")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeAttachment(
            @Body MultipartBody requestBody
    );

    // 编辑通知
    @POST("apis/notice/updateNotice")
    @FormUrlEncoded
    LiveData<Resource2<TData<NoticeInfo>>> updateNotice(
            @Field("puid") String puid,
            @FieldMap Map<String, String> params
    );

    // 获取多个通知的阅读明细
    @GET("apis/notice/getNoticeReadDetails")
    LiveData<Resource2<TData<List<NoticeReadInfo>>>> getNoticeReadDetails(
            @Query("puid") String puid,
            @Query("datas") String datas
    );

    // 删除通知回复
    @GET("apis/notice/replyDelete")
    LiveData<Resource2<TData<String>>> deleteReply(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("replyId") String replyId
    );

    // 回复置顶
    @GET("apis/notice/replySetTop")
    LiveData<Resource2<TData<NoticeReplyTopResult>>> setReplyTop(
            @Query("puid") String puid,
            @Query("replyId") String replyId
    );

    // 取消回复置顶
    @GET("apis/notice/replyCancelTop")
    LiveData<Resource2<TData<NoticeReplyTopResult>>> cancelReplyTop(
            @Query("puid") String puid,
            @Query("replyId") String replyId
    );

    // 点赞/取消点赞
    @GET("apis/notice/addOrCancelPraise")
    LiveData<Resource2<TData<PraiseResult>>> togglePraise(
            @Query("puid") String puid,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("isPraise") String isPraise
    );

    // 获取点赞列表
    @GET("apis/notice/getPraises_v2")
    LiveData<Resource2<TDataList<NotePraiseUser>>> getPraises(
            @Query("puid") String puid,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("lastId") String lastId,
            @Query("pageSize") String pageSize,
            @Query("order") String order
    );

    // 获取发送通知权限
    @GET("apis/notice/getNoticeSendAuth")
    LiveData<Resource2<TData<NoticeSendAuthInfo>>> getNoticeSendAuth(
            @Query("puid") String puid,
            @Query("sourceType") String sourceType,
            @Query("noticeId") String noticeId
    );

    // 删除通知
    @GET("apis/notice/deleteNotice")
    LiveData<Resource2<TMsg<String>>> deleteNotice(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sendTag") String sendTag
    );

    // 发送通知提醒
    @GET("apis/notice/sendNoticeRemind")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeRemind(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("send_msg_email") String sendMsgEmail,
            @Query("send_msg_sms") String sendMsgSms,
            @Query("send_msg_voice") String sendMsgVoice,
            @Query("send_msg_app") String sendMsgApp,
            @Query("send_msg_wx") String sendMsgWx,
            @Query("puids") String puids,
            @Query("un_puids") String unPuids
    );

    // 获取其他阅读者列表
    @GET("apis/notice/getOtherReaders")
    LiveData<Resource2<TListData<ContactPersonInfo>>> getOtherReaders(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid,
            @Query("kw") String kw,
            @Query("lastId") String lastId,
            @Query("pageSize") String pageSize
    );

    // 阅读通知
    @GET("apis/notice/readNotice")
    LiveData<Resource2<TData<NoticeReadResult>>> markNoticeRead(
            @Query("puid") String puid,
            @Query("noticeId") String noticeId,
            @Query("sid") String sid
    );

    // 发送通知（data 参数）
    @POST("notice/sendNotice")
    @FormUrlEncoded
    LiveData<Resource2<Result<String>>> sendNoticeData(
            @Field("puid") String puid,
            @Field("data") String data
    );

    // 发布活动通知
    @POST("active/publishActiveNotice")
    @FormUrlEncoded
    LiveData<Resource2<Result<String>>> publishActiveNotice(
            @Field("puid") String puid,
            @Field("data") String data
    );

    // 发送通知附件（表单）
    @POST("apis/notice/sendNoticeAttachment")
    @FormUrlEncoded
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeAttachmentForm(
            @Field("puid") String puid,
            @Field("uuid") String uuid,
            @FieldMap Map<String, String> fielParts
    );

    // 发送通知（Multipart）
    @POST("apis/notice/sendNotice")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeMultipart(
            @Body MultipartBody body
    );
}
