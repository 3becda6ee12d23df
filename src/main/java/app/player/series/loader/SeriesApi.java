package app.player.series.loader;

import com.fanzhou.loader.Result;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import r.r.x;

public interface SeriesApi {
    @GET
    Call<Result> fetchResult(@x String url);

    @GET
    Call<ResponseBody> fetchRaw(@x String url);
}
