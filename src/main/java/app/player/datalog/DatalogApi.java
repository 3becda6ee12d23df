/*
 * Retrofit interface that issues a GET to a complete URL; DATALOG_URL is a String.format template
 * taking four strings, two integers and a final string.
 */
package app.player.datalog;

import com.fanzhou.loader.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DatalogApi {
    String BASE_URL = "https://data.analytics.example/";
    String DATALOG_URL = BASE_URL + "analysis/datalog?" +
            "u=%s&s=%s&c=%s&o=%s&st=%d&m=0&d=%d&enc=%s";

    @GET
    Call<Result> queryDatalog(@Url String url);
}
