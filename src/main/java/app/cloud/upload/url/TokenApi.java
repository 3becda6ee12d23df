package app.cloud.upload.url;

import com.elnoren.mobile.dalnetia.bean.UserToken;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Declares only the token endpoint, the same path DalneTiaApi also exposes.
 */
public interface TokenApi {
    String baseUrl = "https://pan.example/";
    @GET("api/token/uservalid")
    Call<UserToken> getUserToken();
}
