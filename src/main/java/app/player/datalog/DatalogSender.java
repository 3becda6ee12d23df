package app.player.datalog;

import com.fanzhou.loader.Result;

import app.network.ApiClients;

import r.b_2;
import r.d_2;
import r.l_2;

public class DatalogSender {
    /**
     * Fire-and-forget. Both the response and the failure are ignored, so a lost log entry is never
     * retried or reported.
     */
    public void send(String url) {
        ApiClients.createRequest(DatalogApi.BASE_URL)
                .a(DatalogApi.class)
                .queryDatalog(url)
                .a(new d_2<Result>() {
                    @Override
                    public void a(b_2<Result> call, l_2<Result> response) {

                    }

                    @Override
                    public void a(b_2<Result> call, Throwable t) {

                    }
                });
    }
}
