/*
 * Stores raw dynamic-list JSON in DynamicCacheDao, keyed by type, url, page number and group id,
 * and reads it back on a TaskExecutor background task. The read path parses the cached JSON into a
 * TDataDynamicList of DynamicDataInfo. For page 1 of type 1 it also attaches a separately cached
 * recommend block. Results reach the caller through a TaskCallback that is bound to a
 * LifecycleOwner. One shared instance is handed out by getInstance.
 */
package app.note.sync;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.fanzhou.to.TDynamicList;
import com.google.gson.JsonSyntaxException;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.base2.BaseManager;
import app.attachment.parse.GsonHelper;
import app.attachment.popup.NoteListLoader;
import app.note.detail2.ShareDynamicListFragment;
import app.note.store.DynamicCacheDao;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DynamicListManager extends BaseManager {

    /**
     * Lazily created shared instance. It is built once from the application context on the first
     * getInstance call and reused after that.
     */
    private static DynamicListManager instance;
    private DynamicCacheDao dynamicCache;

    public static DynamicListManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used so that the static instance does not keep the
            // caller's Activity or other short-lived context alive.
            instance = new DynamicListManager(context.getApplicationContext());
        }
        return instance;
    }

    public DynamicListManager(Context context) {
        super(context);
        dynamicCache = DynamicCacheDao.getInstance(context);
    }

    /**
     * saveCache takes pageNo before gid, while getContent takes groupId before pageNo, so the
     * argument order must be kept straight when the cache is written and read.
     */
    public void cacheDynamic(int secondType, String url, int pageNo, String gid, String result) {
        dynamicCache.saveCache(secondType, url, pageNo, gid, result);
    }

    /**
     * Reads from the cache only. The callback gets null when nothing is cached for this type, url,
     * group and page. Errors are passed to the callback's onError.
     */
    public void loadDynamicList(LifecycleOwner owner, final int type,
                               final String url,
                               final String groupId,
                               final int pageNo,
                               final TaskCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        // The cache lookup and JSON parsing run off the calling thread. When nothing is cached,
        // data stays null and null is what the callback receives.
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public TDataDynamicList<DynamicDataInfo> doInBackground() {
                String cache = dynamicCache.getContent(type, url, groupId, pageNo);
                TDataDynamicList<DynamicDataInfo> data = null;
                if (!TextUtils.isEmpty(cache)) {
                    // Builds the generic type handed to fromJson, so that the cached list elements
                    // come back as DynamicDataInfo.
                    final Type listType = NoteListLoader.type(TDataDynamicList.class, DynamicDataInfo.class);
                    data = JsonParser.getInstance().fromJson(cache, listType);
                    // The data and list are filled with empty values when missing, so the
                    // recommend check below and the callers can call getData().getList() without
                    // meeting null.
                    if(data.getData() == null){
                        data.setData(new TDynamicList<DynamicDataInfo>());
                    }
                    if(data.getData().getList() == null){
                        data.getData().setList(new ArrayList<DynamicDataInfo>());
                    }
                    // Recommend data goes only with the first page of type 1, and only when that
                    // page has items. It is cached under the ShareDynamicListFragment
                    // recommendSource and recommendGroupIdKey values, which take the place of type
                    // and url, with the same groupId and pageNo.
                    if(type == 1 && pageNo == 1 && !data.getData().getList().isEmpty()){
                        String recommendCache = dynamicCache.getContent(ShareDynamicListFragment.recommendSource, ShareDynamicListFragment.recommendGroupIdKey, groupId, pageNo);
                        if (!TextUtils.isEmpty(recommendCache)) {
                            final Type type1 = parameterizedType(TDynamicRecommendData.class, DynamicRecommend.class);
                            TDynamicRecommendData dynamicRecommend = null;
                            // On malformed recommend JSON, that cached page is deleted so later
                            // loads stop parsing it again. The list is still returned, just
                            // without recommend data.
                            try {
                                dynamicRecommend = (TDynamicRecommendData) GsonHelper.getGson().fromJson(recommendCache, type1);
                            }catch (JsonSyntaxException e){
                                e.printStackTrace();
                                dynamicCache.deleteByPage(ShareDynamicListFragment.recommendSource, ShareDynamicListFragment.recommendGroupIdKey, groupId, pageNo);
                            }
                            if(dynamicRecommend != null){
                                data.settDynamicRecommendData(dynamicRecommend);
                            }
                        }
                    }
                }
                return data;
            }
        }).addCallback(owner, new TaskCallback<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public void onComplete(TDataDynamicList<DynamicDataInfo> result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Builds a minimal ParameterizedType with no owner type for generic JSON parsing. For example,
     * parameterizedType(TDynamicRecommendData.class, DynamicRecommend.class) describes
     * TDynamicRecommendData<DynamicRecommend>.
     */
    public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return raw;
            }
        };
    }

}
