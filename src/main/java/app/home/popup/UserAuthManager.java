/*
 * Holds the current user's operation permissions in a singleton created on first use. fetchAuth
 * requests authorization for the current account and replaces the cached OperationAuth only when
 * the response succeeds with result 1 and a message. Any other response leaves the previous value.
 * Until a value is set by fetchAuth or setAuth, getRole returns 0.
 */
package app.home.popup;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TMsg;

import account.api.SocialApi;
import app.network.ApiClients;
import app.network.Resource2;

public class UserAuthManager {
    public static UserAuthManager instance;

    public OperationAuth auth;

    public static UserAuthManager getInstance() {
        if (instance == null) {
            instance = new UserAuthManager();
        }
        return instance;
    }

    public OperationAuth getAuth() {
        return auth;
    }

    /**
     * Returns 0 while no auth has been fetched or set.
     */
    public int getRole() {
        return auth == null ? 0 : auth.getRole();
    }

    public void fetchAuth() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The current account's puid is passed twice, followed by its uid.
        ApiClients.createInterceptedRequest("https://useryd.vendor.example/")
                .create(SocialApi.class)
                .getUserAuth(puid, puid, uid)
                .observeForever(new Observer<Resource2<TMsg<UserAuth>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsg<UserAuth>> resource) {
                        if (resource.isSuccess()) {
                            TMsg<UserAuth> response = resource.data;
                            if (response == null || response.getResult() != 1 || response.getMsg() == null) {
                                return;
                            }
                            auth = response.getMsg().getOperationAuth();
                        }
                    }
                });
    }

    public void setAuth(OperationAuth auth) {
        this.auth = auth;
    }
}
