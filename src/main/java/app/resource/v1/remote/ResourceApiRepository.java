/*
 * Builds LiveData network requests against several hosts through NetClient2 and RequestBuilder,
 * and reshapes each response for callers. Endpoints that return TMsg are mapped into Result by
 * ResourceResponseParser. Raw-body endpoints use a ResponseConverter that hands the body string to
 * the same parser. Data2 responses are patched in a Transformations.map so that a successful
 * result carries no null data or list, or is marked failed when the payload is missing. One lazily
 * created instance is shared through getInstance, and the class keeps no other state.
 */
package app.resource.v1.remote;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.mobile.resource.bean.SortResult;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.Data3;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TMsg;
import com.google.gson.JsonSyntaxException;

import app.lifecycle.AppManager;
import app.course.api.ResourceApi;
import app.network.NetClient2;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.lifecycle.AppInfo2;
import app.util2.ImageLoader2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Resource API 数据仓库 (V1)
 * 通过 LiveData 异步获取各种资源数据。
 */
public class ResourceApiRepository {

    /**
     * Double-checked locking relies on volatile, so a thread that sees a non-null value also sees
     * the fully built object.
     */
    public static volatile ResourceApiRepository instance;

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static ResourceApiRepository getInstance() {
        if (instance == null) {
            synchronized (ResourceApiRepository.class) {
                if (instance == null) {
                    instance = new ResourceApiRepository();
                }
            }
        }
        return instance;
    }

    // ==================== 查询资源详情 ====================

    public LiveData<Resource2<Result<Resource>>> queryResource(Map<String, String> params) {
        // The raw LiveData carries TMsg from the ResourceApi interface and is converted below
        // rather than exposed.
        LiveData<Resource2<TMsg<Resource>>> rawLiveData =
                NetClient2.createInterceptedRequest("https://apps.elnoren.com/")
                        .create(ResourceApi.class).queryResource(params);
        return Transformations.map(rawLiveData, rawData -> {
            // Loading and error states are rebuilt without data, so any payload in the raw value
            // is dropped; only the success branch carries a parsed Result.
            if (rawData.isLoading()) {
                return Resource2.loading(null);
            } else if (rawData.isSuccess()) {
                // A TMsg whose result is not 1, or whose msg is null, still arrives as
                // Resource2.success, but it holds a Result with status 0 and an error message.
                Result<Resource> processedData = ResourceResponseParser.toResourceResult(rawData.data);
                return Resource2.success(processedData);
            } else {
                return Resource2.error(rawData.code, rawData.error, null);
            }
        });
    }

    // ==================== 推荐资源列表（V1 LiveData） ====================

    public LiveData<Resource2<Result<RecommendResourceList>>> fetchRecommendResources(String url, int page, int count) {
        // The custom converter passes the whole body string to parseRecommendList, so the LiveData
        // carries that parser's Result, including its status 0 and blank-body cases.
        return new RequestBuilder()
                .converter(new ResponseConverter<Result<RecommendResourceList>>() {
                    @Override
                    public Result<RecommendResourceList> convert(ResponseBody responseBody) throws IOException {
                        // string() consumes the body, so it can be read only this once.
                        String responseBodyStr = responseBody.string();
                        return ResourceResponseParser.parseRecommendList(responseBodyStr);
                    }
                })
                .withClient(NetClient2.ClientHolder.INTERCEPTED_CLIENT, "http://rec.elnoren.com/")
                .create(ResourceApi.class)
                .recommendResources(url, page, count);
    }

    // ==================== 共享文件列表 ====================

    public LiveData<Resource2<Data2<SharedData>>> fetchSharedData(String uid, String orderField, int page, int isGroup) {
        LiveData<Resource2<Data2<SharedData>>> liveData =
                NetClient2.createInterceptedRequest("https://groupyd2.elnoren.com/")
                        .create(ResourceApi.class).sharedData(uid, orderField, page, isGroup);
        return Transformations.map(liveData, new Function<Resource2<Data2<SharedData>>, Resource2<Data2<SharedData>>>() {
            @Override
            public Resource2<Data2<SharedData>> apply(Resource2<Data2<SharedData>> response) {
                // Only a successful response with result 1 is normalized: a missing ListData or
                // list is replaced with empty ones so observers can iterate without null checks.
                // Failures and other result codes pass through untouched.
                if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                    if (response.data.getData() == null) {
                        response.data.setData(new ListData<>());
                    }
                    if (response.data.getData().getList() == null) {
                        response.data.getData().setList(new ArrayList<>());
                    }
                }
                // The same Resource2 instance is returned, mutated in place.
                return response;
            }
        });
    }

    // ==================== 达人专题数据 ====================

    public LiveData<Resource2<Data2<TalentData>>> fetchTalentData(int puid, int types, int pageNum) {
        LiveData<Resource2<Data2<TalentData>>> liveData =
                NetClient2.createInterceptedRequest("http://learn.elnoren.com/")
                        .create(ResourceApi.class).talentData(puid, types, pageNum);
        return Transformations.map(liveData, new Function<Resource2<Data2<TalentData>>, Resource2<Data2<TalentData>>>() {
            @Override
            public Resource2<Data2<TalentData>> apply(Resource2<Data2<TalentData>> response) {
                if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                    // Unlike fetchSharedData, a null data block here is treated as a failure
                    // rather than filled in.
                    if (response.data.getData() != null) {
                        if (response.data.getData().getList() == null) {
                            response.data.getData().setList(new ArrayList<>());
                        }
                    } else {
                        // Setting result 0 and a message derived from an empty JsonSyntaxException
                        // reports a parse error, while the Resource2 itself stays in the success
                        // state.
                        response.data.setResult(0);
                        response.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    }
                }
                return response;
            }
        });
    }

    // ==================== 订阅公號列表 ====================

    public LiveData<Resource2<Result<List<SubscribePublicCnt>>>> fetchSubscribePublicList(String uid) {
        return new RequestBuilder()
                .converter(new ResponseConverter<Result<List<SubscribePublicCnt>>>() {
                    @Override
                    public Result<List<SubscribePublicCnt>> convert(ResponseBody responseBody) throws IOException {
                        String resBody = responseBody.string();
                        return ResourceResponseParser.parseSubscribeList(resBody);
                    }
                })
                .withClient(NetClient2.ClientHolder.INTERCEPTED_CLIENT, "https://apps.elnoren.com/")
                .create(ResourceApi.class)
                .subscribePublicList(uid);
    }

    // ==================== 推荐订阅数据 ====================

    public LiveData<Resource2<Data3<RecommendSubscripData>>> fetchRecommendSubscribe(String uid, String cataid, String key) {
        // Returned as delivered, with no mapping or normalization of the Data3 payload.
        return NetClient2.createInterceptedRequest("https://special.elnoren.com/")
                .create(ResourceApi.class).recommendSubscribe(uid, cataid, key);
    }

    // ==================== 查询资源信息 ====================

    public LiveData<Resource2<Result<Resource>>> queryResourceInfo(Map<String, String> params) {
        LiveData<Resource2<TMsg<Resource>>> rawLiveData =
                NetClient2.createInterceptedRequest("https://apps.elnoren.com/")
                        .create(ResourceApi.class).queryResourceInfo(params);
        // Same mapping as queryResource: loading and error lose their data, and success is
        // converted with toResourceResult.
        return Transformations.map(rawLiveData, rawData -> {
            if (rawData.isLoading()) {
                return Resource2.loading(null);
            } else if (rawData.isSuccess()) {
                Result<Resource> parsed = ResourceResponseParser.toResourceResult(rawData.data);
                return Resource2.success(parsed);
            } else {
                return Resource2.error(rawData.code, rawData.error, null);
            }
        });
    }

    // ==================== 资源排序 ====================

    public LiveData<Resource2<Data1<SortResult>>> fetchSortResources(String url, Map<String, String> params) {
        LiveData<Resource2<Data1<SortResult>>> liveData =
                NetClient2.createInterceptedRequest("https://apps.elnoren.com/")
                        .create(ResourceApi.class).sortResources(url, params);
        return Transformations.map(liveData, DataErrorMapper.INSTANCE);
    }

    // ==================== 收藏/分享资源内容 ====================

    public LiveData<Resource2<Result<Resource>>> submitResource(Resource resource, String cfid) {
        // Request fields come from the current account and the resource; content is sent verbatim
        // and also inspected for its source.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        params.put("cataid", resource.getCataid());
        params.put("key", resource.getKey());
        params.put("cfid", cfid);
        params.put("content", resource.getContent());

        int source = 0;
        // source stays 0 unless content is a JSON object with _source_. optInt returns 0 when the
        // key is absent, and a null or non-object string throws and is caught. Example: content
        // {"_source_":5} sends source "5".
        try {
            JSONObject json = new JSONObject(resource.getContent());
            source = json.optInt("_source_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("source", source + "");
        params.put("version", AppInfo2.VERSION);

        // The response body is parsed through parseResourceResult, so a blank body or a result
        // other than 1 yields a Result carrying the failure message.
        return new RequestBuilder()
                .converter(new ResponseConverter<Result<Resource>>() {
                    @Override
                    public Result<Resource> convert(ResponseBody responseBody) throws IOException {
                        String resBody = responseBody.string();
                        return ResourceResponseParser.parseResourceResult(resBody);
                    }
                })
                .withClient(NetClient2.ClientHolder.INTERCEPTED_CLIENT, "https://apps.elnoren.com/")
                .create(ResourceApi.class)
                .submitResource(params);
    }

    /**
     * Flags a successful Data1 whose result is 1 but whose data is null as failed. Its result
     * becomes 0 and its message comes from an empty JsonSyntaxException. The object is changed in
     * place and returned, and every other response passes through unchanged.
     */
    public static Resource2<Data1<SortResult>> sanitizeDataResult(Resource2<Data1<SortResult>> response) {
        if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
            if (response.data.getData() == null) {
                response.data.setResult(0);
                response.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                        new JsonSyntaxException("")));
            }
        }
        return response;
    }
}
