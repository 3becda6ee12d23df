/*
 * Retrofit GET that fetches activation counts for the given active ids, wrapped as LiveData.
 */
package app.editor.html;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.network.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 获取 PPT 活动激活数的接口
 */
public interface PptActiveNumApi {
    String BASE_URL = "https://mobile-api.example/";

    @GET("widget/apis/ppt/getPptActiveNum")
    LiveData<Resource2<TData<String>>> fetchPptActiveNum(@Query("activeIds") String activeIds);
}
