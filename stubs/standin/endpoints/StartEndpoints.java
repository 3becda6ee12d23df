// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * What the program's start fetches: the splash promotion (app/startup/SplashPromotionHelper,
 * SplashViewModel), the service switches (app/service/config/AppConfigManager), the login page
 * config (course/api/AccountApi), the home page ads (app/home/ads/AdsRepository) and the device
 * record (course/api/ConfigApi). All answers come from these tables, which a test (or the store
 * door POST /standin/store/{table}) fills; empty tables give empty answers:
 * <ul>
 * <li>splashAds: records of com.elnoren.mobile.activity.Ad (imgs, expire, link, title, adType,
 * duration, ...); an ad whose "expire" (ms) has passed is left out.</li>
 * <li>appConfig: fields of PromotionData (forbidShare, version, inviteCodeDuration, rights,
 * curUserConfig); later records override earlier ones.</li>
 * <li>serviceConfig: fields of ServiceAppConfig (noMoney, noNotes, ..., userType); the
 * signed-in account's userType is used when it has one.</li>
 * <li>loginConfig: fields of LoginConfig.</li>
 * <li>homeAds / homeBanners: RecommendAds and BannerBean records; homeAdsConfig: isSearch,
 * searchUrl, sourceUrl.</li>
 * <li>devices: written by api/recordDevNumber.</li>
 * </ul>
 */
public final class StartEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        // DataModel<PromotionData>
        r.get("*", "/apis/service/appConfig", req -> {
            Map<String, Object> data = merged(store, "appConfig");
            data.putIfAbsent("forbidShare", 0);
            long now = System.currentTimeMillis();
            List<Map<String, Object>> ads = store.table("splashAds").where(ad -> {
                Object e = ad.get("expire");
                return !(e instanceof Number) || ((Number) e).longValue() > now;
            });
            data.put("ad", ads);
            return Envelope.data(data);
        });

        // {result:1, data:{appconfig:"<ServiceAppConfig JSON>"}}
        r.get("*", "/apis/service/config", req -> {
            Map<String, Object> config = merged(store, "serviceConfig");
            Map<String, Object> me = Accounts.current(req);
            if (me != null && me.get("userType") != null) config.put("userType", me.get("userType"));
            return Envelope.data(Json.obj("appconfig", Json.write(config)));
        });

        // DataModel<LoginConfig>
        Routes.Handler loginConfig = req -> Envelope.data(merged(store, "loginConfig"));
        r.get("*", "/apis/service/loginConfig", loginConfig);
        r.get("*", "/flashLogin/getFlashLoginConfig", loginConfig);

        // RecommendAdsData, read both whole (gson) and from "msg" (AdsRepository.parseAdsMessage)
        r.get("*", "/apis/data/getAdsRecommend", req -> {
            Map<String, Object> data = merged(store, "homeAdsConfig");
            data.put("adsList", store.table("homeAds").all());
            data.put("bannerListV2", store.table("homeBanners").all());
            Map<String, Object> body = new LinkedHashMap<>(data);
            body.put("result", 1);
            body.put("msg", data);
            return body;
        });

        r.get("*", "/api/recordDevNumber", req -> {
            Map<String, Object> dev = req.fields();
            dev.put("puid", Accounts.puid(req));
            dev.put("userAgent", req.header("User-Agent"));
            store.table("devices").insert(dev);
            return Envelope.ok("ok");
        });
    }

    /** The fields of all records of the table, later ones overriding earlier ones (no id/createTime). */
    static Map<String, Object> merged(Store store, String table) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map<String, Object> rec : new ArrayList<>(store.table(table).all())) m.putAll(rec);
        m.remove("id");
        m.remove("createTime");
        m.remove("updateTime");
        return m;
    }
}
