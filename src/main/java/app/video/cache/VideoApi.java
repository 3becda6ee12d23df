/*
 * Retrofit service of GET calls for play reports, video info, subtitles, line lists and raw
 * downloads. Most calls are addressed by a full @Url.
 */
package app.video.cache;

import com.fanzhou.loader.Result;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VideoApi {
    /**
     * Format template in which duration and isdrag take integers through %d and the other
     * placeholders take strings. The akid, dtype and view values are fixed.
     */
    String PLAY_REPORT_QUERY = "?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s" +
            "&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&rt=%s&dtype=Video&view=json";

    @GET
    Call<Result> reportPlay(@Url String url);

    @GET
    Call<Result> getVideoInfo(@Url String url);

    @GET("richvideo/subtitle")
    Call<Result> getSubtitle(@Query("mid") String mid, @Query("view") String view);

    @GET
    Call<ResponseBody> downloadBody(@Url String url);

    @GET
    Call<Result> getLineList(@Url String url);
}
