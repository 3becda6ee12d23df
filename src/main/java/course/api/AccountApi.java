/*
 * Retrofit declarations for login configuration and user-rights lookups, each delivering its
 * parsed response as LiveData wrapped in Resource2. LEARN_BASE_URL is a host constant declared
 * alongside them.
 */
package course.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.account.CheckPhoneResult;
import com.elnoren.mobile.study.api.Data;
import com.elnoren.mobile.study.bean.LoginConfig;

import retrofit2.http.GET;

public interface AccountApi {

    String LEARN_BASE_URL = "http://learn.coursehub.example/";

    @GET("apis/service/loginConfig")
    LiveData<Resource2<DataModel<LoginConfig>>> getLoginConfig();

    @GET("flashLogin/getFlashLoginConfig")
    LiveData<Resource2<DataModel<LoginConfig>>> getFlashLoginConfig();

    @GET("apis/service/userRights")
    LiveData<Resource2<Data<CheckPhoneResult>>> getUserRights();

}
