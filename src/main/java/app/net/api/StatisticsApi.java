package app.net.api;

import r.Call;
import r.r.GET;
import r.r.Url;

/**
 * 统计上报接口
 */
public interface StatisticsApi {

    /**
     * Only the host of this base is used to build the client; report() passes a complete URL that
     * replaces it per call.
     */
    String BASE_URL = "http://metrics.example/";

    /**
     * 统计上报
     * @param fullUrl 完整URL
     */
    @GET
    Call<String> report(@Url String fullUrl);
}
