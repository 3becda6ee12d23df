package app.player.series.loader;

import com.fanzhou.loader.Result;

import okhttp3.ResponseBody;

import r.b_2;
import r.r.f_2;
import r.r.x;

public interface SeriesApi {
    @f_2
    b_2<Result> fetchResult(@x String url);

    @f_2
    b_2<ResponseBody> fetchRaw(@x String url);
}
