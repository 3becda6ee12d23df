/*
 * Retrofit endpoint declarations. The two GET queries return LiveData-wrapped responses, which
 * needs a LiveData call adapter registered with the Retrofit instance.
 */
package exam.face;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.exam.bean.FaceData;
import com.fanzhou.loader.Result;

import app.network.Resource2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FaceApi {

    String BASE_URL = "https://passport-api.example/";

    @GET("api/getUserFaceid")
    LiveData<Resource2<DataModel<FaceData>>> getFaceId(@Query("enc") String enc);

    @GET("api/changefaceid")
    LiveData<Resource2<Result>> changeFaceId(@Query("objectid") String objectid);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

}
