/*
 * Retrofit endpoints that each take a full URL: one converts the body into a Result, the other
 * returns the raw body.
 */
package app.player.series.loader;

import com.fanzhou.loader.Result;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SeriesApi {
    @GET
    Call<Result> fetchResult(@Url String url);

    @GET
    Call<ResponseBody> fetchRaw(@Url String url);
}
