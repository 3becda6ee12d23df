/*
 * Retrofit endpoints that return LiveData wrapping Resource2, each given a full URL per call. The
 * constants are URL templates whose very large page counts ask for every item in one page.
 */
package app.player.series.parser;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.player.resource.model.VideoData;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import app.network.Resource2;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface VideoSeriesApi {

    /**
     * The id is appended to the end of this string after "sid=".
     */
    String SEARCH_VIDEO_ITEMS_URL = "http://www.vendor-mirror.example/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=";
    /**
     * The %s placeholder is filled with String.format.
     */
    String SCRIBE_VIDEO_ITEMS_URL = "http://learn.vendor.example/apis/scribe/getScribeVideoItems?dxid=%s&cpage=1&pagesize=2147483647&type=android";

    @GET
    LiveData<Resource2<List<VideoSeriesItem>>> fetchVideoSeries(@Url String url);

    @GET
    LiveData<Resource2<VideoData>> fetchVideoData(@Url String url);
}
