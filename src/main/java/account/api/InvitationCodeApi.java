/*
 * Declares one Retrofit GET call that checks an invitation code at an address the caller supplies,
 * and delivers the outcome as LiveData of Resource2.
 */
package account.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface InvitationCodeApi {
    String DEFAULT_APPS_URL = "http://apps.service.example/";

    @GET
    LiveData<Resource2<ResponseResult<ValidInvitationCodeResult>>> validateInvitationCode(@Url String url);
}
