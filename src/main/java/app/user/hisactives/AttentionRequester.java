/*
 * Asks the server whether a user is followed and hands the result to a callback, tied to the
 * lifecycle of the given owner.
 */
package app.user.hisactives;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.model.Account;

import app.network.ApiClients;
import app.network.Resource2;
import account.api.SocialApi;

/**
 * 用于查询关注状态
 */
public class AttentionRequester {
    public interface AttentionCallback {
        void onAttentionResult(ResponseResult<AttentionState> stateResponseResult);
    }

    public void loadAttentionState(LifecycleOwner owner, Account userInfo, AttentionCallback callback) {
        // Both ids come from the same Account, its uid and its puid. The LiveData is observed with
        // owner, so no callback fires once owner is destroyed.
        ApiClients.createInterceptedRequest("https://learning.host.example/").create(SocialApi.class).isFollower(userInfo.getUid(), userInfo.getPuid())
                .observe(owner, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> resource2) {
                // Loading updates are skipped. On success and on error alike, the callback gets a
                // non-null result whose data is at least an empty AttentionState, so callers need
                // no null checks; a missing body carries a fixed error message.
                if (resource2.isSuccess() || resource2.isError()) {
                    ResponseResult<AttentionState> result = resource2.data;
                    if (result == null) {
                        result = new ResponseResult<>();
                        result.setErrorMsg("数据加载失败了");
                    }
                    if (result.getData() == null) {
                        AttentionState temp = new AttentionState();
                        result.setData(temp);
                    }
                    if (callback != null) {
                        callback.onAttentionResult(result);
                    }
                }
            }
        });
    }
}
