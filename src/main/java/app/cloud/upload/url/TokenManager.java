/*
 * Keeps a user token in a static field and fetches it from a remote endpoint when it is empty.
 * Building the singleton registers an account listener tied to this object's own lifecycle: login
 * triggers refreshToken and logout clears the token. refreshToken makes its blocking request only
 * while the cached token is empty, so a stored token is returned as is.
 */
package app.cloud.upload.url;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.study.account.AccountManager;

import app.account.login.AccountListener;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import com.android.common.utils.CommonUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

public class TokenManager implements LifecycleOwner {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile TokenManager instance;
    /**
     * Shared by all callers and static setters; it starts empty so the first refreshToken call
     * performs a fetch.
     */
    public static String token = "";
    public LifecycleRegistry lifecycleRegistry;

    public TokenManager() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // The shown code marks the state CREATED and never advances it; this registry is what the
        // account listener receives through getLifecycle.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        // The method reference hands this object's lifecycle to the registration as the listener's
        // owner.
        AccountManager.getInstance().registerListener(this::getLifecycle, new AccountListener() {
            @Override
            public void onAccountUpdated() {

            }

            @Override
            public void onLogin() {
                refreshToken();
            }

            @Override
            public void onLogout() {
                setToken(null);
            }
        });
    }

    public static String setToken(String newToken) {
        token = newToken;
        return token;
    }

    public static TokenManager getInstance() {
        // The unlocked first check skips synchronization once the instance exists; the second
        // check inside the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Runs the request synchronously on the calling thread. Any exception is printed and
     * swallowed, so the caller gets whatever token was cached before, possibly still empty.
     */
    public String refreshToken() {
        if (CommonUtils.isEmpty(token)) {
            try {
                UserToken userToken = ApiClients.builder().setConverter(new ResponseConverter<UserToken>() {
                    @Override
                    public UserToken convert(ResponseBody value) throws IOException {
                        return GsonProvider.fromJson(value.string(), UserToken.class);
                    }
                }).setBaseUrl("https://dalnetia.example/").create(TokenApi.class).getUserToken().execute().body();

                // A null body leaves the cached token unchanged.
                if (userToken != null) {
                    token = userToken.get_token();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return token;
    }
}
