/*
 * Wraps InviteCodeApi behind one shared instance that builds a new Retrofit client for each
 * request. fetchInviteCodeData enqueues a plain Call and adapts Retrofit's two callbacks into
 * ApiCallback, turning HTTP error codes into ServerException. The three verification methods build
 * the client with InviteCodeResultParser as the response parser, so verification replies are
 * decoded by that parser. verifyInviteCode, verifyInviteCodeFull and quitInviteCode bind the
 * resulting LiveData to the caller's lifecycle owner; recoverInviteCode and fetchHomeConfig hand
 * the LiveData back for the caller to observe.
 */
package app.invite;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.Data1;

import app.lifecycle.AppInfo2;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.callback.ApiCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteCodeRepository {

    /**
     * Created eagerly when the class loads and returned by getInstance. The field is public and
     * not final, so other code can reassign it.
     */
    public static InviteCodeRepository INSTANCE = new InviteCodeRepository();

    public static InviteCodeRepository getInstance() {
        return INSTANCE;
    }


    /**
     * 获取主页的配置信息
     *
     * @param uid
     * @param callback
     */
    public void fetchInviteCodeData(String uid, ApiCallback<Data<InviteCodeData>> callback) {
        // Builds a client for the fixed base address on every call; enqueue returns at once and
        // the result reaches callback asynchronously.
        ApiClients.createRequest("https://apps.example/", true).create(InviteCodeApi.class)
                .getHomeConfigCall(uid).enqueue(new Callback<Data<InviteCodeData>>() {
                    @Override
                    public void onResponse(Call<Data<InviteCodeData>> call2, Response<Data<InviteCodeData>> response) {
                        // isSuccessful means an HTTP status from 200 to 299; anything else takes
                        // the else branch.
                        if (response.isSuccessful()) {
                            Data<InviteCodeData> data = response.body();
                            // A successful reply with no body yields null, for example on status
                            // 204. An empty Data is substituted so onResponse never receives null.
                            if (data == null) {
                                data = new Data<>();
                            }
                            callback.onResponse(data);
                        } else {
                            // The HTTP status is carried in the exception; a 500 reply, for
                            // example, becomes ServerException(500).
                            callback.onFailure(new ServerException(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Data<InviteCodeData>> call2, Throwable throwable) {
                        // Transport or decoding failures are passed on unchanged, so the caller
                        // sees the original Throwable.
                        callback.onFailure(throwable);
                    }
                });
    }

    /**
     * 提交邀请码验证
     *
     * @param inviteCode
     * @param owner
     * @param observer
     */
    public void verifyInviteCode(LifecycleOwner owner, String inviteCode, Observer<Resource2<InviteCodeResult>> observer) {
        // This path uses the interceptor-aware builder instead of createRequest, so the
        // invite-code parser decodes the reply body.
        InviteCodeApi inviteCodeApi = ApiClients.interceptedBuilder()
                .responseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.example/")
                .create(InviteCodeApi.class);
        LiveData<Resource2<InviteCodeResult>> responseLiveData = inviteCodeApi.verifyInviteCodeOnly(inviteCode);
        // LiveData sends results only while the owner is at least STARTED and removes the observer
        // when the owner is destroyed. A result arriving after the screen closes is therefore
        // dropped.
        responseLiveData.observe(owner, observer);
    }

    /**
     * 验证邀请码
     *
     * @param owner
     * @param inviteCode
     * @param loginId
     * @param completeValue
     * @param mustBindHome
     * @param observer
     */
    public void verifyInviteCodeFull(LifecycleOwner owner, String inviteCode, int loginId, int completeValue, int mustBindHome, Observer<Resource2<InviteCodeResult>> observer) {
        InviteCodeApi inviteCodeApi = ApiClients.interceptedBuilder()
                .responseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.example/")
                .create(InviteCodeApi.class);

        // The version key is filled from AppInfo2.versionName at call time, not passed in by the
        // caller.
        LiveData<Resource2<InviteCodeResult>> resultLiveData = inviteCodeApi.
                verifyInviteCode(inviteCode, loginId, completeValue, mustBindHome, AppInfo2.versionName);
        resultLiveData.observe(owner, observer);
    }


    /**
     * 以 recovery 方式提交邀请码验证
     *
     * @param inviteCode
     * @return
     */
    public LiveData<Resource2<InviteCodeResult>> recoverInviteCode(String inviteCode) {
        InviteCodeApi inviteCodeApi = ApiClients.interceptedBuilder()
                .responseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.example/")
                .create(InviteCodeApi.class);
        // Nothing observes the LiveData here; the caller must observe it to receive the
        // verification result.
        return inviteCodeApi.verifyInviteCodeByFunc(inviteCode, "recovery");
    }

    /**
     * 退出邀请码
     *
     * @param owner
     * @param inviteCode
     * @param observer
     */
    public void quitInviteCode(LifecycleOwner owner, String inviteCode, Observer<Resource2<Data>> observer) {
        // Uses the default client without InviteCodeResultParser, since the reply is read as Data
        // rather than InviteCodeResult.
        ApiClients.createRequest("https://apps.example/", true).create(InviteCodeApi.class)
                .quitInviteCode(inviteCode).observe(owner, observer);
    }

    public LiveData<Resource2<Data1<InviteCodeData>>> fetchHomeConfig() {
        // Passes 1 as the isDelete query value; the caller must observe the returned LiveData.
        return ApiClients.createRequest("https://apps.example/", true).create(InviteCodeApi.class)
                .getHomeConfig(1);
    }
}
