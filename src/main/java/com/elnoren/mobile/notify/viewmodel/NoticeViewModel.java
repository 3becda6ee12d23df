/*
 * Exposes notice operations to screens by forwarding arguments to the shared NoticeRepository and
 * returning its LiveData unchanged, so no result is cached here. loadFolders is different: it
 * pipes one folder request into the long-lived foldersLiveData. getNoticeInfoLive is also
 * different, as it reads from NoticeInfoLoader instead of the repository. Many method names do not
 * match the repository call they make, so check the target call before relying on a name.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import app.network.Resource2;
import notice.repository.NoticeRepository;
import notice.repository.NoticeInfoLoader;

import java.util.List;
import java.util.Map;

public class NoticeViewModel extends AndroidViewModel {
    /**
     * Singleton instance shared by every NoticeViewModel.
     */
    public NoticeRepository repository = NoticeRepository.getInstance();
    /**
     * Written only by loadFolders, and keeps its last successful list across reloads.
     */
    public MediatorLiveData<List<Folders>> foldersLiveData = new MediatorLiveData<List<Folders>>();
    public NoticeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Read-only view of foldersLiveData, filled by calling loadFolders.
     */
    public LiveData<List<Folders>> getFoldersLiveData() {
        return foldersLiveData;
    }

    public LiveData<Resource2<TData<NoticeInfo>>> topNotice(String sessionid, String noticeId) {
        return repository.setNoticeTop(sessionid, noticeId);
    }

    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getNoticeReplyTop(String url) {
        return repository.setReplyTop(url);
    }

    public LiveData<Resource2<TMsg<String>>> deleteNotice(String sessionid, String noticeId) {
        return repository.deleteNotice(sessionid, noticeId);
    }


    /**
     * Despite its name, this goes to the repository's sendNoticeData with the url.
     */
    public LiveData<Resource2<Result<String>>> getResultString(String url) {
        return repository.sendNoticeData(url);
    }

    public LiveData<Resource2<TData<NoticeSendAuthInfo>>> getSendAuthInfo(String sessionid, String id) {
        return repository.getNoticeSendAuth(sessionid, id);
    }

    public LiveData<Resource2<TData<ReplyLocation>>> getReplyLocation(String id, String atnoticeuid) {
        return repository.getReplyPageNumber(id, atnoticeuid);
    }

    /**
     * The name suggests a read, but the target is the repository's markNoticeRead.
     */
    public LiveData<Resource2<TData<NoticeReadResult>>> getNoticeReadResult(String id, String atnoticeuid) {
        return repository.markNoticeRead(id, atnoticeuid);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> cancelTopNotice(String sessionid, String noticeId) {
        return repository.cancelNoticeTop(sessionid, noticeId);
    }

    /**
     * Despite its name, this goes to the repository's deleteReply with url and body.
     */
    public LiveData<Resource2<TData<String>>> getDataString(String url, String body) {
        return repository.deleteReply(url, body);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> recallNotice(String key, String value) {
        return repository.recallNotice(key, value);
    }

    public void loadFolders() {
        final LiveData<Resource2<List<Folders>>> folders = repository.getFolders();
        // The source is observed only while foldersLiveData has an active observer, so the result
        // is applied only once something observes getFoldersLiveData.
        foldersLiveData.addSource(folders, new Observer<Resource2<List<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Folders>> listResource2) {
                // Loading emissions are skipped, so the source stays attached until a final result
                // arrives.
                if (listResource2.isLoading()) {
                    return;
                }
                // The source is detached at the first final result, so later emissions from that
                // request are ignored. A failure leaves the previous list in place.
                foldersLiveData.removeSource(folders);
                if (listResource2.isSuccess()) {
                    foldersLiveData.setValue(listResource2.data);
                }

            }
        });
    }

    /**
     * Despite its name, this sends the params map to the repository's sendNoticeAttachmentForm.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfoByParams(Map<String, String> params) {
        return repository.sendNoticeAttachmentForm(params);
    }

    /**
     * Despite its name, this passes the query map to the repository's updateNotice.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfoByQuery(Map<String, String> querys) {
        return repository.updateNotice(querys);
    }

    /**
     * Despite its name, this goes to the repository's deleteFilter with the key and value.
     */
    public LiveData<Resource2<TData<String>>> getDataStringByPair(String key, String value) {
        return repository.deleteFilter(key, value);
    }

    /**
     * Despite its name, this goes to the repository's cancelReplyTop.
     */
    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getNoticeReplyTopByKey(String value) {
        return repository.cancelReplyTop(value);
    }

    public LiveData<Resource2<TData<PullFilter>>> getPullFilter(String sessionid, String noticeId) {
        return repository.getFilters(sessionid, noticeId);
    }

    /**
     * Despite its name, this goes to the repository's getSendNoticeParams.
     */
    public LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getNoticeDetailsPersonnel(String noticeId) {
        return repository.getSendNoticeParams(noticeId);
    }

    /**
     * Despite its name, this goes to the repository's publishActiveNotice.
     */
    public LiveData<Resource2<Result<String>>> getResultStringByKey(String value) {
        return repository.publishActiveNotice(value);
    }

    public LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeMsg(String productid, String uid, String groupId, String resourceUid, long att_elnoren_file_id) {
        return repository.getNotice(productid, uid, groupId, resourceUid, att_elnoren_file_id);

    }

    public LiveData<Resource2<TDataList<NotePraiseUser>>> getNotePraiseUsers(String interval, String key, String notENamePath, String url) {
        return repository.getPraises(interval, key, notENamePath, url);
    }

    public LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeMsgDefault(String productid, String uid, String groupId, String resourceUid) {
        // The default variant passes 0L as att_elnoren_file_id.
        return repository.getNotice(productid,uid,groupId,resourceUid,0L);
    }

    /**
     * Despite its name, this goes to the repository's sendNoticeRemind, with all eight strings
     * passed in the same order.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfoData(String url, String s, String getnotice_folder_id, String unfold, String user_activated, String oneForemost, String offset, String noticeId) {
        return repository.sendNoticeRemind(url, s, getnotice_folder_id, unfold, user_activated, oneForemost, offset, noticeId);
    }

    /**
     * Not a repository call: the notice is loaded from the NoticeInfoLoader singleton by folder id
     * and notice id.
     */
    public LiveData<NoticeInfo> getNoticeInfoLive(int folderId, int id) {
        return NoticeInfoLoader.getInstance().loadNotice(folderId,id);
    }

    public LiveData<Resource2<TData<Folders>>> createFolder(String url, String s) {
        return repository.addFolder(url, s );
    }

    /**
     * Despite its name, this sends the params map to the repository's sendNotice.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfoByMap(Map<String, String> params) {
        return repository.sendNotice(params);
    }

    public LiveData<Resource2<TDataList<TopicReply>>> getTopicReplies(String att_active_noticeid, String sessionid, String type, String pageSize, String pageNumber, String extension, String order) {
        return repository.getReplies(att_active_noticeid,sessionid,type,pageSize,pageNumber,extension,order);
    }

    /**
     * Despite its name, this goes to the repository's togglePraise.
     */
    public LiveData<Resource2<TData<PraiseResult>>> getPraiseResult(String id, String uid, String interval) {
        return repository.togglePraise(id, uid, interval);
    }

    public LiveData<Resource2<TDataReaderList>> getReaderList(String id, String cpi, String uid, String xxtUid, String type, String att_active_noticeid) {
        return repository.getNoticeReaders(id, cpi, uid, xxtUid, type, att_active_noticeid);
    }

    public LiveData<Resource2<TListData<ContactPersonInfo>>> getContactPersons(String id, String courseId, String clazzId, String uid, String pageNumber) {
        return repository.getOtherReaders(id, courseId, clazzId, uid, pageNumber);
    }

    public LiveData<Resource2<TDataList<Group>>> getGroups(int nBar, int size, String session, int status, int id) {
        return repository.getManagedCircles(nBar,size,session,status,id);
    }

    /**
     * ueid and ueid2 are separate arguments, passed on in this order.
     */
    public LiveData<Resource2<TData<TNoticeData>>> getTNoticeData(String url, String id, String ueid, String pageNumber, String flag, String ueid2, String creater_id, String att_active_noticeid) {
        return repository.getMyNotices(url, id, ueid, pageNumber, flag, ueid2, creater_id,  att_active_noticeid);
    }

    /**
     * Despite its name, this goes to the repository's addFilter with url and enc.
     */
    public LiveData<Resource2<TData<String>>> getStringData(String url, String enc) {
        return repository.addFilter(url, enc);
    }

    public LiveData<Resource2<TData<List<NoticeReadInfo>>>> getNoticeReadInfos(String token) {
        return repository.getNoticeReadDetails(token);
    }
}
