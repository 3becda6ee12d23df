/*
 * Retrofit calls for service configuration and device-number recording, plus base URL constants.
 */
package course.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigApi {

    String PASSPORT_BASE_URL = "http://passport2-api.coursehub.example/";

    String DATA_BASE_URL = "http://data.studystats.example/";

    /**
     * Three %s slots, filled in order with the u, m and enc values.
     */
    String ANALYSIS_URL_FORMAT = DATA_BASE_URL + "analysis/tab?u=%s&m=%s&enc=%s";

    @GET("apis/service/config")
    LiveData<Resource2<String>> getServiceConfig();

    @GET("api/recordDevNumber")
    Call<String> recordDevNumber();

}
