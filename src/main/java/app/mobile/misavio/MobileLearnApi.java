package app.mobile.misavio;

import android.arch.lifecycle.LiveData;

import com.fanzhou.loader.SimpleData;

import app.network.Resource2;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Mobile learning endpoints answered with a {@link SimpleData} (result + msg).
 */
public interface MobileLearnApi {

    /** Deletes one of the teacher's own activities (by its id). */
    @FormUrlEncoded
    @POST("ppt/taskAPI/deltp")
    LiveData<Resource2<SimpleData>> deleteTask(@Field("id") String id);
}
