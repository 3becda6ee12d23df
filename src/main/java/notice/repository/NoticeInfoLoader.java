/*
 * Loads one stored notice from the local NoticeDao on a background thread and turns its JSON
 * string columns into typed fields before publishing it through LiveData. loadNotice returns the
 * LiveData at once, and the value arrives later through postValue. That value is null when the id
 * is not positive, when no row matches, or when any step throws. The token classes supply the
 * generic list types the parser needs for each column.
 */
package notice.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import app.attachment.parse.GsonHelper;
import app.lifecycle.AppManager;
import json.JsonParser;
import notice.db.NoticeDao;

import java.util.ArrayList;
import java.util.List;

public class NoticeInfoLoader {

    public static volatile NoticeInfoLoader instance;

    /**
     * Lazily created with double-checked locking; the volatile field lets other threads see a
     * fully constructed loader once the inner null check has assigned it.
     */
    public static NoticeInfoLoader getInstance() {
        if (instance == null) {
            synchronized (NoticeInfoLoader.class) {
                if (instance == null) {
                    instance = new NoticeInfoLoader();
                }
            }
        }
        return instance;
    }

    public LiveData<NoticeInfo> loadNotice(int noticeId, int sendTag) {
        MutableLiveData<NoticeInfo> liveData = new MutableLiveData<>();
        // An id of zero or below skips both the thread and the database and posts null straight
        // away.
        if (noticeId <= 0) {
            liveData.postValue(null);
            return liveData;
        }
        new Thread(() -> {
            try {
                Context context = AppManager.getInstance().getApp();
                final NoticeInfo noticeInfo = NoticeDao.getInstance(context).getNoticeByIdAndSendTag(noticeId, sendTag);
                if (noticeInfo != null) {
                    // Each string column is parsed with its own token type and stored through the
                    // matching setter. The to-names list uses JsonParser's Gson, while the other
                    // columns use GsonHelper's.
                    List<TopicImage> imgs = GsonHelper.getGson().fromJson(noticeInfo.getImgStr(), new TopicImageListToken(this).getType());
                    noticeInfo.setImgs(imgs);
                    ArrayList<NoticeInfo> replies = GsonHelper.getGson().fromJson(noticeInfo.getReplyStr(), new NoticeListToken(this).getType());
                    noticeInfo.setReply(replies);
                    List<String> tonames = JsonParser.getGson().fromJson(noticeInfo.getToNameStr(), new StringListToken(this).getType());
                    noticeInfo.setToNames(tonames);
                    ExtendParam extendParam = GsonHelper.getGson().fromJson(noticeInfo.getExtendParamStr(), new ExtendParamToken(this).getType());
                    noticeInfo.setExtendParam(extendParam);
                    List<IssuingArray> issuingArrays = GsonHelper.getGson().fromJson(noticeInfo.getIssuingArrayStr(), new IssuingArrayListToken(this).getType());
                    noticeInfo.setIssuingArray(issuingArrays);
                    ArrayList<NoticePersonnelInfo> personnelInfos = GsonHelper.getGson().fromJson(noticeInfo.getReceiverArrayStr(), new PersonnelListToken(this).getType());
                    noticeInfo.setReceiverArray(personnelInfos);
                    // The personnelInfos variable is reused for the tocc list once the receiver
                    // list has been stored.
                    personnelInfos = GsonHelper.getGson().fromJson(noticeInfo.getToccStr(), new ToccPersonnelListToken(this).getType());
                    noticeInfo.setTocc(personnelInfos);
                }
                liveData.postValue(noticeInfo);
            } catch (Throwable e) {
                liveData.postValue(null);
                e.printStackTrace();
            }
        }).start();
        return liveData;

    }

}
