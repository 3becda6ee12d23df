package app.startup;

import r.Call;
import r.r.GET;

public interface AppConfigApi {

    String BASE_URL = "https://learn.campusapp.example/";

    @GET("apis/service/appConfig")
    Call<String> getAppConfig();
}
