/*
 * Singleton repository for the home recommendation feed: it builds signed requests to the
 * recommendation, data and note services, post-processes feed results against local data, and
 * wraps praise records in the home database. Most request methods format their parameters into a
 * fixed string with alphabetical keys, append a suffix constant and send the MD5 of that text as
 * sign, alongside the raw values. The format strings and the argument lists therefore have to stay
 * in step. processRecommend works on an IO thread, marks collection, group-join and praise status
 * on the fetched items, drops resources whose catalog id is not allowed, and posts the same
 * Resource2 back through a new LiveData. savePraise and setPraiseStatus return Observables that
 * touch the database only when subscribed.
 */
package app.home.recommend;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.bean.TagInfo;
import com.elnoren.mobile.study.home.mainpage.db.HomeDatabase;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.invite.InviteCodeApi;
import app.lifecycle.AppManager;
import app.net.http2.StringUtils3;
import app.net.json.GsonHolder;
import app.network.ApiClients;
import app.network.Resource2;
import app.course.list.ResourceCatalog;
import app.resource.table.ResourceDao;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 推荐信息数据仓库
 */
public class RecommendRepository {
    public static final String EMPTY_STRING_A = "";
    public static final String EMPTY_STRING_B = "";
    /**
     * Keys are alphabetical and source is fixed to XXT; arguments must follow the slot order, e.g.
     * channel 3, index 0, page 1, refresh 2 gives
     * "channel=3&index=0&page=1&refresh=2&source=XXT&timestamp=...&uid=...".
     */
    public static final String RECOMMEND_PARAMS_FORMAT = "channel=%d&index=%d&page=%d&refresh=%d&source=XXT&timestamp=%s&uid=%s";
    public static final String TIMESTAMP_UID_PARAMS_FORMAT = "timestamp=%s&uid=%s";
    public static final String ID_TYPE_UID_PARAMS_FORMAT = "id=%s&type=%d&uid=%s";
    public static final String EMPTY_STRING_F = "";
    public static final String SOURCE_TIMESTAMP_UID_PARAMS_FORMAT = "source=XXT&timestamp=%s&uid=%s";
    public static final String CHANNEL_PAGE_SIZE_PARAMS_FORMAT = "channelId=%d&page=%d&size=%d&sort=%s&source=XXT&timestamp=%s&uid=%s";
    public static final String PAGE_SIZE_UID_PARAMS_FORMAT = "page=%d&size=%d&source=XXT&uid=%s";
    /**
     * Page size for channel recommendations, used in both the signature and the request.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Page size for fetchPageRecommend, used in both the signature and the request.
     */
    public static final int LARGE_PAGE_SIZE = 15;

    public static volatile RecommendRepository instance;

    /**
     * Double-checked locking, the same pattern as the other repositories: the inner null check
     * prevents a second instance.
     */
    public static RecommendRepository getInstance() {
        if (instance == null) {
            synchronized (RecommendRepository.class) {
                if (instance == null) {
                    instance = new RecommendRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取推荐信息
     *
     * @param uid     用户 id
     * @param page    页码
     * @param refresh 刷新方式
     * @param index   索引
     * @param channel 频道 id
     */
    public LiveData<Resource2<RecommendResponse>> fetchRecommend(String uid, int page, int refresh, int index, int channel) {
        long timestamp = System.currentTimeMillis();
        // The timestamp is concatenated with a string so it fills a %s slot; the same value is
        // sent as a request parameter, so the signed text and the sent values agree.
        String sign = Md5Utils.md5(String.format(RECOMMEND_PARAMS_FORMAT, channel, index, page, refresh, timestamp + EMPTY_STRING_A, uid) + EMPTY_STRING_B);
        return ApiClients.createRequest("https://rec.service.example/").create(InviteCodeApi.class).getRecommendHome(uid, page, refresh, EMPTY_STRING_F, timestamp, index, channel, sign);
    }

    /**
     * 处理推荐信息，检查收藏/点赞/加入状态
     *
     * @param resource 推荐信息
     */
    public LiveData<Resource2<RecommendResponse>> processRecommend(Resource2<RecommendResponse> resource) {
        MutableLiveData<Resource2<RecommendResponse>> result = new MutableLiveData<>();
        // The work runs on an IO thread because it queries the database and the group store;
        // postValue is used because delivery happens off the main thread.
        Observable.create((ObservableOnSubscribe<Resource2<RecommendResponse>>) emitter -> {
            // Failed responses, responses with null data or with status false skip all processing
            // and are posted back unchanged.
            if (resource != null && resource.isSuccess() && resource.data != null && resource.data.isStatus()) {
                List<RecommendData> list = resource.data.getData();
                if (list != null && list.size() > 0) {
                    // Praises for the current puid are loaded once per call and reused for every
                    // NOTE item.
                    String puid = AccountManager.getInstance().getAccount().getPuid();
                    List<PraiseItem> praiseList = HomeDatabase.getInstance(AppManager.getInstance().getApp()).praiseDao().queryByPuid(puid);
                    for (RecommendData item : list) {
                        // Column items are checked by column type, and resource items only when
                        // they are notes; other types are left untouched.
                        if ("CLOUMN".equals(item.getDataType())) {
                            if ("SPECIAL_REC".equals(item.getColumnType())) {
                                markCollectedResources(item.getData());
                            } else if ("GROUP_REC".equals(item.getColumnType())) {
                                markJoinedGroups(item.getData());
                            }
                        } else if ("RESOURCE".equals(item.getDataType())) {
                            if ("NOTE".equals(item.getResourceType())) {
                                markPraised(praiseList, item);
                            }
                        }
                    }
                    // Filtering runs after marking and works in place on the response list, so the
                    // posted response no longer has the removed items.
                    removeHiddenResources(list);
                }
            }
            // The same resource object is emitted whether or not it changed; the marks were
            // applied to its items in place.
            emitter.onNext(resource);
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Resource2<RecommendResponse>>() {
            @Override
            public void accept(Resource2<RecommendResponse> response) throws Exception {
                result.postValue(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On any error the original resource is still posted, so observers always receive
                // a value; items may be partly marked if the failure came mid-loop.
                result.postValue(resource);
            }
        });
        return result;
    }

    /**
     * 提交数据
     *
     * @param uid 用户 id
     */
    public LiveData<Resource2<String>> postDataPayload(String uid, String dataId, int praiseId) {
        // The signature input is dataId, praiseId and uid joined with no separators, e.g. "abc", 1
        // and "u9" give "abc1u9".
        String s = dataId + praiseId + uid;
        String sign = Md5Utils.md5(s + "");
        return ApiClients.createRequest("https://data.service.example/").create(InviteCodeApi.class).analysisRecommends(uid, dataId, praiseId, sign);
    }

    /**
     * 获取点赞结果
     *
     * @param uid 用户 id
     */
    public LiveData<Resource2<TData<PraiseResult>>> fetchPraiseResult(String uid, String dataId) {
        // Unlike the recommendation-service calls, this request carries no timestamp or sign.
        return ApiClients.createRequest("https://note.service.example/").create(InviteCodeApi.class).addNotePraise(uid, dataId);
    }

    /**
     * 获取推荐数据刷新参数
     *
     * @param uid 用户 id
     */
    public LiveData<Resource2<ResponseData<RefreshData>>> fetchRefresh(String uid) {
        long timestamp = System.currentTimeMillis();
        // Only timestamp and uid are signed here; source is not part of this format.
        String sign = Md5Utils.md5(String.format(TIMESTAMP_UID_PARAMS_FORMAT, timestamp + "", uid) + EMPTY_STRING_B);
        return ApiClients.createRequest("https://rec.service.example/").create(InviteCodeApi.class).getRefreshData(uid, timestamp, sign);
    }

    /**
     * 获取 Tab 频道
     *
     * @param uid 用户 id
     */
    public LiveData<Resource2<ResponseData<ChannelData>>> fetchChannelData(String uid) {
        long timestamp = System.currentTimeMillis();
        String sign = Md5Utils.md5(String.format(SOURCE_TIMESTAMP_UID_PARAMS_FORMAT, timestamp + EMPTY_STRING_A, uid) + EMPTY_STRING_B);
        return ApiClients.createRequest("https://rec.service.example/").create(InviteCodeApi.class).getChannelList(uid, EMPTY_STRING_F, timestamp, sign);
    }

    /**
     * 获取内容类型
     *
     * @param uid 用户 id
     */
    public LiveData<Resource2<ResponseData<ChannelTypes>>> fetchChannelTypes(String uid) {
        long timestamp = System.currentTimeMillis();
        String sign = Md5Utils.md5(String.format(SOURCE_TIMESTAMP_UID_PARAMS_FORMAT, timestamp + EMPTY_STRING_A, uid) + EMPTY_STRING_B);
        // Signed the same way as fetchChannelData; only the endpoint differs.
        return ApiClients.createRequest("https://rec.service.example/").create(InviteCodeApi.class)
                .getChannelTree(uid, EMPTY_STRING_F, timestamp, sign);
    }

    /**
     * 获取频道推荐数据
     *
     * @param uid       用户 id
     * @param page      页码
     * @param channelId 频道 id
     * @param sort      排序
     */
    public LiveData<Resource2<RecommendResponse>> fetchChannelRecommend(String uid, int page, int channelId, String sort) {
        long timestamp = System.currentTimeMillis();
        // The sort string enters the signature as it is, and the size is the fixed
        // DEFAULT_PAGE_SIZE of 10, the same value sent in the request.
        String sign = Md5Utils.md5(String.format(CHANNEL_PAGE_SIZE_PARAMS_FORMAT,
                channelId, page, DEFAULT_PAGE_SIZE, sort, timestamp + EMPTY_STRING_A, uid) + "");
        return ApiClients.createRequest("https://rec.service.example/").create(InviteCodeApi.class)
                .getChannelResources(uid, page, DEFAULT_PAGE_SIZE, channelId, sort, EMPTY_STRING_F, timestamp, sign);
    }

    /**
     * 获取页面推荐
     *
     * @param page 页码
     * @param uid  用户 id
     */
    public LiveData<Resource2<RecommendResponse>> fetchPageRecommend(int page, String uid) {
        // No timestamp is used; the signature covers the page, LARGE_PAGE_SIZE of 15, the fixed
        // source and the uid.
        String sign = Md5Utils.md5(String.format(PAGE_SIZE_UID_PARAMS_FORMAT, page, LARGE_PAGE_SIZE, uid) + EMPTY_STRING_B);
        return ApiClients.createRequest("https://rec.service.example/").create(InviteCodeApi.class).getRecommendHistory(page, LARGE_PAGE_SIZE, EMPTY_STRING_F, uid, sign);
    }

    /**
     * 获取推荐详情数据
     *
     * @param uid  用户 id
     * @param type 类型
     * @param id   详情 id
     */
    public LiveData<Resource2<ResponseData>> fetchRecommendDetail(String uid, int type, String id) {
        // Signs id, type and uid in that order and sends them to the disinterestResource endpoint.
        String sign = Md5Utils.md5(String.format(ID_TYPE_UID_PARAMS_FORMAT, id, type, uid) + EMPTY_STRING_B);
        return ApiClients.createRequest("https://rec.service.example/").create(InviteCodeApi.class).disinterestResource(uid, type, id, sign);
    }

    /**
     * 获取数据
     *
     * @param uid 用户 id
     */
    public LiveData<Resource2<String>> fetchDataPayload(String uid, String dataId, int code) {
        String s = dataId + code + uid;
        // Same concatenated signing scheme as postDataPayload, here sent to the analysisRecommend
        // endpoint.
        String sign = Md5Utils.md5(s + EMPTY_STRING_B);
        return ApiClients.createRequest("https://data.service.example/").create(InviteCodeApi.class).analysisRecommend(uid, dataId, code, sign);
    }

    /**
     * 提交点赞结果
     *
     * @param uid      用户 id
     * @param praiseId 点赞 id
     */
    public LiveData<Resource2<TData<PraiseResult>>> submitPraise(String uid, String praiseId) {
        // Sends the praise id to cancelNotePraise, with no signature.
        return ApiClients.createRequest("https://note.service.example/").create(InviteCodeApi.class).cancelNotePraise(uid, praiseId);
    }

    /**
     * 保存点赞结果
     *
     * @param context  上下文
     * @param itemData 点赞内容
     */
    public Observable<Boolean> savePraise(Context context, PraiseItem itemData) {
        // Nothing is inserted until subscription; the Observable emits true after the insert, or
        // an error if it throws, on whatever scheduler the caller subscribes on.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HomeDatabase.getInstance(context).praiseDao().insert(itemData);
                return true;
            }
        });
    }

    /**
     * 设置点赞状态
     *
     * @param context        上下文
     * @param recommendId    推荐 id
     * @param praiseStatus   点赞状态
     */
    public Observable<Boolean> setPraiseStatus(Context context, String recommendId, int praiseStatus) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Updates by recommendId and emits true whatever the update affected; it runs only
                // when subscribed.
                HomeDatabase.getInstance(context).praiseDao().update(recommendId, praiseStatus);
                return true;
            }
        });
    }

    /**
     * 检查收藏状态
     *
     * @param itemList 推荐数据
     */
    private void markCollectedResources(List<ColumnData> itemList) {
        // A null list returns at once; a list with no resources collects nothing, so no lookup is
        // made.
        if (itemList == null) return;
        try {
            List<Resource> list = new ArrayList<>();
            for (ColumnData item : itemList) {
                Resource resource = item.getResource();
                if (resource != null) {
                    list.add(resource);
                    // Each item with a resource gets a fresh TagInfo copying the resource's cataid
                    // and key, used below to match stored resources.
                    TagInfo tag = new TagInfo();
                    tag.setCataid(resource.getCataid());
                    tag.setKey(resource.getKey());
                    item.setTagInfo(tag);
                }
            }
            if (!list.isEmpty()) {
                String uid = AccountManager.getInstance().getAccount().getUid();
                // One batch lookup of the current uid's stored resources that match the collected
                // list.
                List<Resource> matchingResources = ResourceDao.getInstance(AppManager.getInstance().getApp()).findMatching(uid, list);
                for (ColumnData tag : itemList) {
                    // Items whose tag lacks a cataid or key are skipped; a match needs both cataid
                    // and key to be equal, and the first match sets STATUS_YES.
                    if (tag.getTagInfo().getCataid() != null && tag.getTagInfo().getKey() != null) {
                        for (Resource resource : matchingResources) {
                            if (StringUtils3.isEqual(resource.getCataid(), tag.getTagInfo().getCataid()) && StringUtils3.isEqual(resource.getKey(), tag.getTagInfo().getKey())) {
                                tag.setStatus(ColumnData.STATUS_YES);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops marking for the rest of this column; items already marked keep
            // their status.
            e.printStackTrace();
        }
    }

    /**
     * 检查加入群组状态
     *
     * @param itemList 推荐数据
     */
    private void markJoinedGroups(List<ColumnData> itemList) {
        try {
            if (itemList == null || itemList.isEmpty()) return;
            // Joined groups are read once, then compared by bbsid against each item's content
            // parsed as a Group.
            List<Group> joinedGroups = GroupManager.getInstance(AppManager.getInstance().getApp()).getGroups();
            for (ColumnData item : itemList) {
                Resource resource = item.getResource();
                // Items with no resource or with blank content are skipped before parsing.
                if (resource == null || CommonUtils2.isBlank(resource.getContent())) continue;
                Group group = GsonHolder.getGson().fromJson(resource.getContent(), new TypeToken<Group>() {
                }.getType());
                for (Group joinedGroup : joinedGroups) {
                    // A null parse result never matches; the first equal bbsid sets STATUS_YES.
                    if (group != null && joinedGroup.getBbsid().equals(group.getBbsid())) {
                        item.setStatus(ColumnData.STATUS_YES);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查点赞状态
     *
     * @param praiseList 点赞列表
     * @param item       推荐数据
     */
    private void markPraised(List<PraiseItem> praiseList, RecommendData item) {
        // Praises are compared with == on recommendId and item id; the first match sets
        // PRAISE_YES, and an existing flag is never cleared.
        if (praiseList == null || praiseList.isEmpty()) return;
        for (PraiseItem praiseItem : praiseList) {
            if (praiseItem.getRecommendId() == item.getId()) {
                item.setIsPraise(RecommendData.PRAISE_YES);
                break;
            }
        }
    }

    /**
     * 移除分类不在允许列表中的资源
     *
     * @param list 推荐数据
     */
    public void removeHiddenResources(List<RecommendData> list) {
        // Only RESOURCE items are filtered; one is kept only if its cataid equals an entry of
        // ResourceCatalog.validCataIds, so an empty allow list removes every RESOURCE item.
        List<String> validCataIds = ResourceCatalog.validCataIds;
        // The iterator's remove lets items be dropped while walking the list without a
        // ConcurrentModificationException.
        Iterator<RecommendData> iterator = list.iterator();
        while (iterator.hasNext()) {
            RecommendData item = iterator.next();
            if ("RESOURCE".equals(item.getDataType())) {
                Resource resource = item.getResource();
                boolean isValid = false;
                for (String validCataId : validCataIds) {
                    if (validCataId.equals(resource.getCataid())) {
                        isValid = true;
                        break;
                    }
                }
                if (!isValid) {
                    iterator.remove();
                }
            }
        }
    }
}
