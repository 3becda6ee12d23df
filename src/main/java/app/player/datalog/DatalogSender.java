/*
 * Fires a datalog request to a full URL through a Retrofit client built on DatalogApi's base URL;
 * enqueue runs it asynchronously and both callbacks are empty, so the outcome is dropped.
 */
package app.player.datalog;

import com.fanzhou.loader.Result;

import app.network.ApiClients;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DatalogSender {
    public void send(String url) {
        ApiClients.createRequest(DatalogApi.BASE_URL)
                .create(DatalogApi.class)
                .queryDatalog(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {

                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {

                    }
                });
    }
}
