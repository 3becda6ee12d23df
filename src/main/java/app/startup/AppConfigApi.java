/*
 * Retrofit service fetching the app configuration as a raw string body.
 */
package app.startup;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AppConfigApi {

    String BASE_URL = "https://learn.campusapp.example/";

    @GET("apis/service/appConfig")
    Call<String> getAppConfig();
}
