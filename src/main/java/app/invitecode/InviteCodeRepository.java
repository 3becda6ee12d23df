/*
 * Lazily created singleton that builds network requests for invite code data. Each method creates
 * a new API object and returns a LiveData of Resource2 that reports the request's progress and
 * result to its observer.
 */
package app.invitecode;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.invite.InviteCodeApi;
import app.invite.InviteCodeResultParser;

public class InviteCodeRepository {
    public static volatile InviteCodeRepository instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one instance is created.
     */
    public static InviteCodeRepository getInstance() {
        if (instance == null) {
            synchronized (InviteCodeRepository.class) {
                if (instance == null) {
                    instance = new InviteCodeRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<DataModel<InviteCodeData>>> fetchInviteCodes() {
        return ApiClients.createInterceptedRequest("https://apps.learning.example/")
                .create(InviteCodeApi.class)
                .getMicroHomeConfig();
    }

    /**
     * Uses InviteCodeResultParser to turn the response into an InviteCodeResult, sent on
     * ApiClients.ClientHolder.interceptedClient.
     */
    public LiveData<Resource2<InviteCodeResult>> fetchInviteCode(String dwcode) {
        return new RequestBuilder().converter(new InviteCodeResultParser())
                .client(ApiClients.ClientHolder.interceptedClient, "https://apps.learning.example/")
                .create(InviteCodeApi.class)
                .changeInviteCode(dwcode);
    }
}
