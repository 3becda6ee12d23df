/*
 * Retrofit interface for a statistics report sent as a GET to a full URL supplied by the caller.
 */
package app.net.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 统计上报接口
 */
public interface StatisticsApi {

    String BASE_URL = "http://metrics.example/";

    /**
     * 统计上报
     * @param fullUrl 完整URL
     */
    @GET
    Call<String> report(@Url String fullUrl);
}
