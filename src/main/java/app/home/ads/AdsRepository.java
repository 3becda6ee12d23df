/*
 * Singleton repository for home-page ad data and a per-code configuration lookup. loadAds builds a
 * request whose converter reads the whole response body as text and hands it to parseAds, which
 * delegates to parseAdsMessage. That method takes the "msg" object and maps it to RecommendAdsData
 * with the shared Gson, returning null for empty content, a missing "msg" or any parse error.
 * fetchMicroConfig enqueues an asynchronous call on the intercepted client and reports back only
 * through the supplied Retrofit callback.
 */
package app.home.ads;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.google.gson.reflect.TypeToken;

import app.invite.InviteCodeApi;
import app.net.http2.StringUtils3;
import app.net.json.GsonHolder;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import retrofit2.Callback;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 首页广告数据仓库
 */
public class AdsRepository {
    /**
     * Created lazily by getInstance; volatile so a thread that reads it outside the lock sees a
     * fully constructed instance.
     */
    public static volatile AdsRepository instance;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static AdsRepository getInstance() {
        if (instance == null) {
            synchronized (AdsRepository.class) {
                if (instance == null) {
                    instance = new AdsRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取首页广告
     */
    public LiveData<Resource2<RecommendAdsData>> loadAds() {
        return new RequestBuilder<RecommendAdsData>()
                .converter(new ResponseConverter<RecommendAdsData>() {
                    @Override
                    public RecommendAdsData convert(ResponseBody responseBody) throws IOException {
                        // string() reads and consumes the entire body, so the body cannot be read
                        // again after this call.
                        String content = responseBody.string();
                        return parseAds(content);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, "https://home.service.example/")
                .create(InviteCodeApi.class)
                .getAdsRecommend();
    }

    /**
     * 解析首页广告
     */
    public static RecommendAdsData parseAds(String content) {
        return parseAdsMessage(content);
    }

    public static RecommendAdsData parseAdsMessage(String content) {
        // Content that StringUtils3 reports as empty yields null before any JSON parsing is
        // attempted.
        if (StringUtils3.isEmpty(content)) return null;
        try {
            JSONObject json = new JSONObject(content);
            // optJSONObject gives null when "msg" is absent or is not an object, which falls
            // through to the final null return.
            JSONObject msgJson = json.optJSONObject("msg");
            if (msgJson != null) {
                return GsonHolder.getGson().fromJson(msgJson.toString(), new TypeToken<RecommendAdsData>() {
                }.getType());
            }
        } catch (Exception e) {
            // Malformed JSON or a Gson mapping failure is only printed, so callers see null, the
            // same as for missing data.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取微配置
     */
    public void fetchMicroConfig(String dwcode, Callback<DataModel<MicroConfig>> callback) {
        // Unlike loadAds, this starts the call right away and returns nothing; success and failure
        // reach only the callback.
        ApiClients.createInterceptedRequest("https://admin.service.example")
                .create(InviteCodeApi.class)
                .getSiteType(dwcode)
                .enqueue(callback);
    }
}
