/*
 * Wraps the one-key login SDK's OneKeyLoginManager singleton behind a lazily created manager.
 * initSdk turns debug on or off and initialises the SDK with the app id, and if init reports code
 * 1022 it prefetches the phone number when no account is logged in. quickLogin checks the network,
 * configures the auth page with a FenroniaLoginLayout, then opens it. When the open call reports
 * 1000, a FenroniaLoginHelper is kept in authOwner and each later login result is forwarded to it.
 * When that helper reaches ON_DESTROY, the SDK auth activity is finished and both authOwner and
 * the singleton are cleared, so the next getInstance builds a fresh manager.
 */
package com.elnoren.mobile.fenronia;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.study.account.QuickLoginSelector;
import com.elnoren.study.account.AccountManager;

import app.lifecycle.AppManager;
import app.log.Logger;
import app.util2.CommonUtils2;
import fenronia.login.FenroniaLoginHelper;
import fenronia.login.FenroniaLoginLayout;
import e.g.u.f2.location.WebViewerLauncher;
import app.misavio.settings.ApiUrls;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

public class FenroniaManager {
    public static final String TAG = FenroniaManager.class.getSimpleName();
    /**
     * Volatile so the unlocked first null check in getInstance sees a fully built object.
     * release() sets it back to null.
     */
    public volatile static FenroniaManager instance;
    /**
     * Null until the auth page opens with code 1000, and null again after the helper is destroyed,
     * so every use checks it first.
     */
    public FenroniaLoginHelper authOwner;

    public static FenroniaManager getInstance() {
        if (instance == null) {
            synchronized (FenroniaManager.class) {
                if (instance == null) {
                    instance = new FenroniaManager();
                }
            }
        }
        return instance;
    }

    //移除当前Helper
    private void release() {
        // Runs from the ON_DESTROY observer, after releaseSdk. Any caller still holding the old
        // manager keeps an object whose authOwner is null.
        authOwner = null;
        instance = null;
    }

    public void disableSdkLogging() {
        // Asks the SDK to hide its loading indicator. Any exception the SDK throws is printed and
        // swallowed.
        try {
            OneKeyLoginManager.getInstance()
               .setLoadingVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prefetchPhoneNumber() {
        try {
            // The prefetch runs only for users who are not logged in, and its result is only
            // logged.
            if (!AccountManager.getInstance()
                               .hasLogin()) {
                OneKeyLoginManager.getInstance()
                   .getPhoneInfo(new GetPhoneInfoListener() {
                       @Override
                       public void getPhoneInfoStatus(final int code, final String result) {
                           Logger.debug(TAG, "预取号： code:" + code + "   result:" + result);
                       }
                   });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSdk(Context context, boolean isDebug) {
        OneKeyLoginManager.getInstance()
           .setDebug(isDebug);
        // Init is asynchronous: the prefetch happens inside the callback, and only when the
        // reported code is 1022.
        OneKeyLoginManager.getInstance()
           .init(context, StudyBuildConfig.FENRONIA_APP_ID, new InitListener() {
               @Override
               public void getInitStatus(final int code, final String result) {
                   Logger.debug(TAG, "fenronia init:code:" + code + " result:" + result);
                   if (code == 1022) {
                       prefetchPhoneNumber();
                   }
               }
           });
    }

    private void showAuthPage(final Context context, final boolean registerMode) {
        // quickLogin calls this before openLoginAuth, so the theme from buildAuthConfig is set
        // before the page is shown.
        FenroniaLoginLayout loginLayout = new FenroniaLoginLayout(context, registerMode);
        loginLayout.setListener(new FenroniaLoginLayout.Listener() {
            @Override
            public void onBackClick() {
                // Destroying the helper fires its ON_DESTROY observer, which closes the auth
                // activity and clears this manager. Before the page has opened, authOwner is null
                // and back does nothing here.
                if (authOwner != null) {
                    authOwner.destroy();
                }
            }

            @Override
            public void onServiceClick() {
                // Uses the current foreground activity, not the context given to showAuthPage, and
                // skips the action when there is none or it is finishing.
                Activity activity = AppManager.getInstance()
                                              .getCurrentActivity();
                if (activity != null && !activity.isFinishing()) {
                    WebViewerLauncher.openWebViewer(activity, activity.getString(R.string.setting_feedback), ApiUrls.toCustomerUrl());
                }
            }

            @Override
            public void onOtherClick(boolean registerMode) {
                Activity activity = AppManager.getInstance()
                                              .getCurrentActivity();
                if (activity != null && !activity.isFinishing()) {
                    // This registerMode is the value passed by the layout, which shadows the one
                    // given to showAuthPage.
                    if (registerMode) {
                        QuickLoginSelector.createDefault()
                                          .launch(activity);
                    } else {
                        QuickLoginSelector.createDefault()
                                          .startLogin(activity);
                    }
                }
            }
        });
        OneKeyLoginManager.getInstance()
           .setAuthThemeConfig(loginLayout.buildAuthConfig(), null);
    }

    public synchronized void quickLogin(final Context context, final boolean registerMode, final QuickLoginSelector.QuickLoginCallback callback) {
        // With no network, the caller gets onFailed and the auth page is neither configured nor
        // opened.
        if (!CommonUtils2.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onFailed(registerMode);
            }
            return;
        }
        showAuthPage(context, registerMode);
        OneKeyLoginManager.getInstance()
           .openLoginAuth(false, new OpenLoginAuthListener() {
               @Override
               public void getOpenLoginAuthStatus(final int code, final String result) {
                   // The first listener reports whether the page opened. On 1000 the helper is
                   // created or reused before onSwitched, and any other code gives onFailed.
                   if (1000 == code) {
                       ensureOwner(registerMode);
                       if (callback != null) {
                           callback.onSwitched(registerMode);
                       }
                   } else if (callback != null) {
                       callback.onFailed(registerMode);
                   }
               }
           }, new OneKeyLoginListener() {
               @Override
               public void getOneKeyLoginStatus(int code, String result) {
                   // Only code 1000 calls onSucceed, but every result is passed to authOwner,
                   // whatever its code.
                   if (1000 == code && callback != null) {
                       callback.onSucceed(registerMode);
                   }
                   if (authOwner != null) {
                       authOwner.onFenroniaResult(code, result);
                   }
               }
           });
    }

    private synchronized void ensureOwner(final boolean registerMode) {
        // The helper and its destroy observer are created once. Later calls only update
        // registerMode on the existing helper.
        if (authOwner == null) {
            authOwner = new FenroniaLoginHelper();
            //监听销毁
            authOwner.getLifecycle()
                     .addObserver(new GenericLifecycleObserver() {
                         @Override
                         public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                             if (event == Lifecycle.Event.ON_DESTROY) {
                                 // The SDK auth activity is finished before the manager's
                                 // references are dropped.
                                 releaseSdk();
                                 release();
                             }
                         }
                     });
        }
        authOwner.setRegisterMode(registerMode);
    }

    public void releaseSdk() {
        try {
            // Any exception the SDK throws while finishing its auth activity is printed and
            // swallowed.
            OneKeyLoginManager.getInstance()
               .finishAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
