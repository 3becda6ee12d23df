/*
 * Wraps each notice-related server endpoint in one method that builds a request client, creates
 * the NoticeApi interface and calls the endpoint. Most methods return the resulting LiveData of
 * Resource2; the four folder-editing methods attach the caller's observer to it instead. Each
 * endpoint call reads the current account's puid from AccountManager at call time and passes it as
 * the first argument, so an account must already be present. Most calls go to the notice host;
 * sendNoticeData and publishActiveNotice go to the mobile-learn host, and getManagedCircles goes
 * to the group host. getNotice and getFolders supply their own body converters.
 */
package notice.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.ReplyLocation;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.contacts.select2.NoticeApi;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the shared instance, and each endpoint method builds a fresh client and
 * API object per call, so calls from different threads share nothing here.
 */
public class NoticeRepository {

    /**
     * Set once during class initialisation, so getInstance needs no locking and simply returns
     * whatever this field holds.
     */
    public static NoticeRepository instance = new NoticeRepository();

    public static NoticeRepository getInstance() {
        return instance;
    }

    public LiveData<Resource2<Result<String>>> sendNoticeData(String url) {
        // Uses the single-argument createRequest on the mobile-learn host, unlike most methods
        // here, which pass true on the notice host. The caller's url is forwarded unchanged as the
        // endpoint's second argument.
        return ApiClients.createRequest("https://mobilelearn.example/")
                .create(NoticeApi.class)
                .sendNoticeData(AccountManager.getInstance().getAccount().getPuid(), url);
    }

    //获取通知
    public LiveData<Resource2<TMsg<NoticeInfo>>> getNotice(String folderId, String noticeId, String dataId, String tag, long timestamp) {
        // The custom converter reads the body text and builds the TMsg by hand. optInt makes a
        // missing result read as 0, and optString makes a missing errorMsg read as an empty
        // string. Only a result of 1 causes msg to be parsed into NoticeInfo. For example,
        // {"result":0,"errorMsg":"denied"} yields result 0, errorMsg "denied" and no msg. The
        // timestamp is sent as its decimal string through string concatenation.
        return ApiClients.interceptedBuilder()
                .withConverter(new ResponseConverter<TMsg<NoticeInfo>>() {
                    @Override
                    public TMsg<NoticeInfo> convert(ResponseBody responseBody) throws IOException {
                        String jsonString = responseBody.string();
                        if (jsonString != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                TMsg<NoticeInfo> stringTMsg = new TMsg<NoticeInfo>();
                                int result = jsonObject.optInt("result");
                                stringTMsg.setResult(result);
                                stringTMsg.setErrorMsg(jsonObject.optString("errorMsg"));
                                if (result == 1) {
                                    JSONObject object = jsonObject.optJSONObject("msg");
                                    // A result of 1 with no msg object still returns a TMsg that
                                    // carries result and errorMsg but no NoticeInfo.
                                    if (object != null) {
                                        NoticeInfo noticeInfo = JsonParser.getGson().fromJson(object.toString(), NoticeInfo.class);
                                        //缺少isread字段时视为已读
                                        if (noticeInfo != null && !object.has("isread")) {
                                            noticeInfo.setIsread(1);
                                        }
                                        stringTMsg.setMsg(noticeInfo);
                                    }

                                }
                                return stringTMsg;
                            } catch (JSONException e) {
                                // Malformed JSON makes the converter return null instead of
                                // throwing an exception out of convert.
                                return null;
                            }

                        }
                        return null;
                    }
                })
                .baseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .getNotice(AccountManager.getInstance().getAccount().getPuid(), folderId, noticeId, dataId, tag, timestamp + "");
    }


    //发布通知
    public LiveData<Resource2<TData<NoticeInfo>>> sendNotice(Map<String, String> params) {
        // A new random UUID string is generated on every call and sent alongside the params map,
        // so two calls never carry the same value.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .sendNotice(AccountManager.getInstance().getAccount().getPuid(), UUID.randomUUID().toString(), params);
    }

    //通知信息详情回复
    public LiveData<Resource2<TDataList<TopicReply>>> getReplies(String nid, String sendTag,
                                                                 String pid, String fid, String pos, String count, String order) {
        // The paging values pos, count and order are all strings and are passed through exactly as
        // the caller gives them.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getReplies(AccountManager.getInstance().getAccount().getPuid(), nid, sendTag, pid, fid, pos, count, order);
    }

    //通知信息详情点赞
    public LiveData<Resource2<TDataList<NotePraiseUser>>> getPraises(String nid, String nidTag, String pid, String pidTag) {
        // The second endpoint argument is always the literal "0"; only the notice id, its tag and
        // the pid values come from the caller.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getPraises(AccountManager.getInstance().getAccount().getPuid(), "0", nid, nidTag, pid, pidTag);
    }

    //切换赞状态
    public LiveData<Resource2<TData<PraiseResult>>> togglePraise(String nid, String nidTag, String pidTag) {
        // Unlike getPraises, no pid is sent here, only the notice id and the two tag values.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .togglePraise(AccountManager.getInstance().getAccount().getPuid(), nid, nidTag, pidTag);
    }

    //获取已读未读接口
    public LiveData<Resource2<TDataReaderList>> getNoticeReaders(String nid, String sendTag, String pid, String fid, String pos, String count) {
        // Returns a TDataReaderList wrapper, while getOtherReaders below returns a TListData of
        // contacts.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getNoticeReaders(AccountManager.getInstance().getAccount().getPuid(), nid, sendTag, pid, fid, pos, count);
    }

    public LiveData<Resource2<TListData<ContactPersonInfo>>> getOtherReaders(String nid, String sendTag, String pid, String fid, String pos) {
        // Takes the same identifiers as getNoticeReaders but no count argument, and returns
        // contacts rather than a reader list.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getOtherReaders(AccountManager.getInstance().getAccount().getPuid(), nid, sendTag, pid, fid, pos);
    }

    //获取我的通知列表
    public LiveData<Resource2<TData<TNoticeData>>> getMyNotices
    (String sort, String key, String noticeCodeId, String opentype, String sendtag, String gid, String replybycurrent, String type) {
        // The caller's eight filter values are followed by four fixed string arguments that stay
        // the same on every call and cannot be changed through this method.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getMyNotices(AccountManager.getInstance().getAccount().getPuid(), sort, key, noticeCodeId, opentype, sendtag, gid, replybycurrent, type,
                        "20", "0", "10", "30");
    }

    //获取我的管理的圈子
    public LiveData<Resource2<TDataList<Group>>> getManagedCircles
    (int doraemonTest, int noticeCodeId, String notAllowCreatePermission, int isPublicMyNotice, int iscreateonly) {
        // Goes to the group host through interceptedRequest, and passes its flags as ints rather
        // than strings like the notice calls do.
        return ApiClients.interceptedRequest("https://groupyd.example/")
                .create(NoticeApi.class)
                .getManagedCircles(AccountManager.getInstance().getAccount().getPuid(), doraemonTest, noticeCodeId, notAllowCreatePermission, isPublicMyNotice, iscreateonly);
    }

    //已读未读详情
    public LiveData<Resource2<TData<List<NoticeReadInfo>>>> getNoticeReadDetails(String noticeId) {
        // Uses interceptedRequest on the notice host, as do addFilter, getFilters, deleteFilter
        // and addFolder; the other notice-host calls use createRequest with true.
        return ApiClients.interceptedRequest("https://notice.example/")
                .create(NoticeApi.class)
                .getNoticeReadDetails(AccountManager.getInstance().getAccount().getPuid(), noticeId);
    }

    //发送通知提示
    public LiveData<Resource2<TData<String>>> addFilter(String name, String type) {
        return ApiClients.interceptedRequest("https://notice.example/")
                .create(NoticeApi.class)
                .addFilter(AccountManager.getInstance().getAccount().getPuid(), name, type);
    }

    //获取提示列表
    public LiveData<Resource2<TData<PullFilter>>> getFilters(String type, String puid) {
        // Sends both the current account's puid and the caller's puid argument, so the two may
        // name different users.
        return ApiClients.interceptedRequest("https://notice.example/")
                .create(NoticeApi.class)
                .getFilters(AccountManager.getInstance().getAccount().getPuid(), type, puid);
    }

    //删除提示
    public LiveData<Resource2<TData<String>>> deleteFilter(String tipId, String puid) {
        // Like getFilters, this sends the caller's puid separately from the account puid, together
        // with the tip id to remove.
        return ApiClients.interceptedRequest("https://notice.example/")
                .create(NoticeApi.class)
                .deleteFilter(AccountManager.getInstance().getAccount().getPuid(), tipId, puid);
    }

    //发布已开课直播通知
    public LiveData<Resource2<Result<String>>> publishActiveNotice(String courseId) {
        // Goes to the mobile-learn host with the single-argument createRequest, the same way
        // sendNoticeData does.
        return ApiClients.createRequest("https://mobilelearn.example/")
                .create(NoticeApi.class)
                .publishActiveNotice(AccountManager.getInstance().getAccount().getPuid(), courseId);
    }

    //通知回复置顶
    public LiveData<Resource2<TData<NoticeReplyTopResult>>> setReplyTop(String noticeReplyId) {
        // setReplyTop and cancelReplyTop take only the reply id and return the same
        // NoticeReplyTopResult wrapper; only the endpoint differs.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .setReplyTop(AccountManager.getInstance().getAccount().getPuid(), noticeReplyId);
    }

    //通知回复取消置顶
    public LiveData<Resource2<TData<NoticeReplyTopResult>>> cancelReplyTop(String noticeReplyId) {
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .cancelReplyTop(AccountManager.getInstance().getAccount().getPuid(), noticeReplyId);
    }

    //新建通知置顶
    public LiveData<Resource2<TData<NoticeInfo>>> setNoticeTop(String nid, String sendtag) {
        // setNoticeTop and cancelNoticeTop take identical notice id and sendtag arguments and both
        // return a NoticeInfo wrapper.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .setNoticeTop(AccountManager.getInstance().getAccount().getPuid(), nid, sendtag);
    }

    //通知取消置顶
    public LiveData<Resource2<TData<NoticeInfo>>> cancelNoticeTop(String nid, String sendtag) {
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .cancelNoticeTop(AccountManager.getInstance().getAccount().getPuid(), nid, sendtag);
    }

    //删除通知
    public LiveData<Resource2<TMsg<String>>> deleteNotice
    (String id, String name) {
        // Returns a TMsg rather than a TData, so its result and error fields come from a different
        // wrapper type than recallNotice's.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .deleteNotice(AccountManager.getInstance().getAccount().getPuid(), id, name);
    }

    //撤回通知
    public LiveData<Resource2<TData<NoticeInfo>>> recallNotice
    (String id, String name) {
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .recallNotice(AccountManager.getInstance().getAccount().getPuid(), id, name);
    }

    //通知已读
    public LiveData<Resource2<TData<NoticeReadResult>>> markNoticeRead(String id, String name) {
        // The id and name pair is passed unchanged, and the result is read as a NoticeReadResult
        // wrapper.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .markNoticeRead(AccountManager.getInstance().getAccount().getPuid(), id, name);
    }

    //回复删除接口
    public LiveData<Resource2<TData<String>>> deleteReply(String id, String name) {
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .deleteReply(AccountManager.getInstance().getAccount().getPuid(), id, name);
    }

    //获取回复定位接口
    public LiveData<Resource2<TData<ReplyLocation>>> getReplyPageNumber(String id, String name) {
        // The literal "replyTo" is always appended as the fourth argument after the caller's id
        // and name.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getReplyPageNumber(AccountManager.getInstance().getAccount().getPuid(), id, name, "replyTo");
    }

    //获取通知发送到用户的详情
    public LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getSendNoticeParams(String noticeId) {
        // Only the notice id comes from the caller; the puid is added as in every other call.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getSendNoticeParams(AccountManager.getInstance().getAccount().getPuid(), noticeId);
    }

    //更新通知的接口
    public LiveData<Resource2<TData<NoticeInfo>>> updateNotice(Map<String, String> params) {
        // Unlike sendNotice, no random UUID is sent here, only the account puid and the params
        // map.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .updateNotice(AccountManager.getInstance().getAccount().getPuid(), params);
    }

    //发送通知提醒
    public LiveData<Resource2<TData<NoticeInfo>>> sendNoticeRemind(String nid, String tag, String uid, String sentTag, String pnid, String listId, String cpi, String ncId) {
        // All eight caller values are passed through unchanged, in the same order as this method's
        // parameters.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .sendNoticeRemind(AccountManager.getInstance().getAccount().getPuid(), nid, tag, uid, sentTag, pnid, listId, cpi, ncId);
    }

    /**
     * Returns null for a null or empty body, for a body whose data key is missing or is not an
     * array, and when parsing throws. An empty data array gives an empty list. For example,
     * {"data":[]} yields an empty list, while {"data":{}} yields null, because optJSONArray
     * returns null for a non-array value.
     */
    private List<Folders> parseFolders(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        List<Folders> res = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray foldersJSONArray = jsonObject.optJSONArray("data");
            if (foldersJSONArray != null) {
                // An anonymous subclass of TypeToken is used so that the generic List<Folders> type is
                // kept at runtime for the parser.
                res = JsonParser.getGson().fromJson(foldersJSONArray.toString(), new TypeToken<List<Folders>>() {
                }.getType());
            }
        } catch (Exception e) {
            // Catching Exception rather than only JSONException also covers Gson failures when the
            // data elements do not match Folders, so this method never throws.
            e.printStackTrace();
        }
        return res;
    }

    //获取所有文件夹列表
    public LiveData<Resource2<List<Folders>>> getFolders() {
        // The converter hands the raw body text to parseFolders, so the LiveData carries the bare
        // folder list. It holds null for any unparseable body rather than a wrapper with status
        // fields.
        return ApiClients.interceptedBuilder()
                .withConverter(new ResponseConverter<List<Folders>>() {
                    @Override
                    public List<Folders> convert(ResponseBody responseBody) throws IOException {
                        return parseFolders(responseBody.string());
                    }
                })
                .baseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .getFolders(AccountManager.getInstance().getAccount().getPuid());
    }

    //创建文件夹
    public LiveData<Resource2<TData<Folders>>> addFolder(String name, String parentId) {
        // Sends the new folder name and its parent id, and returns the created folder wrapped in
        // TData.
        return ApiClients.interceptedRequest("https://notice.example/")
                .create(NoticeApi.class)
                .addFolder(AccountManager.getInstance().getAccount().getPuid(), name, parentId);
    }

    //删除文件夹
    public void deleteFolder(LifecycleOwner owner, String pid, String folderInfo, Observer<Resource2<TData<Folders>>> observer) {
        // Returns nothing; the response reaches the caller only through the observer. LiveData
        // ties that observer to the owner's lifecycle, delivering while the owner is started and
        // removing it once the owner is destroyed.
        ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .deleteFolder(AccountManager.getInstance().getAccount().getPuid(), pid, folderInfo)
                .observe(owner, observer);
    }

    //修改文件夹名字
    public void updateFolder(LifecycleOwner owner, String pid, String folderName, String folderInfo, Observer<Resource2<TData<Folders>>> observer) {
        // Same observe-on-owner pattern as deleteFolder, sending the new folder name together with
        // the folder info.
        ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .updateFolder(AccountManager.getInstance().getAccount().getPuid(), pid, folderName, folderInfo)
                .observe(owner, observer);
    }

    //添加通知到文件夹
    public void addNoticeToFolder(LifecycleOwner owner, String resInfo, String nid, Observer<Resource2<TData<Folders>>> observer) {
        // Same observe-on-owner pattern; resInfo and nid are forwarded unchanged to the endpoint.
        ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .addNoticeToFolder(AccountManager.getInstance().getAccount().getPuid(), resInfo, nid)
                .observe(owner, observer);
    }

    //调整文件夹排序
    public void reorderFolders(LifecycleOwner owner, String nidWithFId, Observer<Resource2<TData<Folders>>> observer) {
        // Same observe-on-owner pattern; the whole new order travels in the single nidWithFId
        // string.
        ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .reorderFolders(AccountManager.getInstance().getAccount().getPuid(), nidWithFId)
                .observe(owner, observer);
    }

    //获取发送通知权限列表
    public LiveData<Resource2<TData<NoticeSendAuthInfo>>> getNoticeSendAuth(String nid, String sendtag) {
        // Returns the send-permission info for one notice, identified by its id and sendtag.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .getNoticeSendAuth(AccountManager.getInstance().getAccount().getPuid(), nid, sendtag);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> sendNoticeAttachmentForm(Map<String, String> params) {
        // Same request shape as sendNotice, including a fresh random UUID on each call, but calls
        // the attachment-form endpoint instead.
        return ApiClients.createRequest("https://notice.example/", true)
                .create(NoticeApi.class)
                .sendNoticeAttachmentForm(AccountManager.getInstance().getAccount().getPuid(), UUID.randomUUID().toString(), params);
    }
}
