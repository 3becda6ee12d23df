/*
 * Lazily created singleton that sends statistics report requests asynchronously and only logs the
 * outcome.
 */
package app.stats;

import app.log.Logger;
import app.network.ApiClients;
import app.net.api.StatisticsApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 基础数据统计
 */
public class StatisticsReporter {

    public static volatile StatisticsReporter instance;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create a single
     * instance.
     */
    public static StatisticsReporter getInstance() {
        if(instance == null){
            synchronized(StatisticsReporter.class) {
                if(instance == null) {
                    instance = new StatisticsReporter();
                }
            }
        }
        return instance;
    }


    public void report(String fullUrl){
        // Builds a fresh client and API proxy on each call; a full URL passed as the @Url argument
        // overrides the base address.
        StatisticsApi api = ApiClients.createRequest(StatisticsApi.BASE_URL).create(StatisticsApi.class);
        Call<String> call = api.report(fullUrl);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only logs: HTTP success or failure here, and transport errors in onFailure.
                // Nothing is retried or returned to the caller.
                if(response != null){
                    if(response.isSuccessful()){
                        Logger.debug("CStatistics success");
                    } else {
                        Logger.debug("CStatistics fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("CStatistics error:", t.toString());
            }
        });
    }
}
