package app.verify.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * GETs a page and reads its body as text (the builder's converter turns the body into a String).
 */
public interface TextApi {

    @GET
    Call<String> getText(@Url String url);
}
