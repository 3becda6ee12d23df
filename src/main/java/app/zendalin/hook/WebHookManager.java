/*
 * Process-wide holder for one WebHook and the Application. init builds the instance once under a
 * class lock. Later init calls return that first instance and ignore their arguments, and
 * getInstance returns null until init has run.
 */
package app.zendalin.hook;

import android.app.Application;

/**
 * Hook 管理器，持有调用方注册的 {@link WebHook}。
 */
public class WebHookManager {

    public static WebHookManager instance;

    public Application application;

    public WebHook hookHandler;

    public WebHookManager(Application application, WebHook hookHandler) {
        this.application = application;
        this.hookHandler = hookHandler;
    }

    public static WebHookManager init(Application application, WebHook hookHandler) {
        if (instance == null) {
            synchronized (WebHookManager.class) {
                if (instance == null) {
                    instance = new WebHookManager(application, hookHandler);
                }
            }
        }
        return instance;
    }

    public static WebHookManager getInstance() {
        return instance;
    }

    public WebHook getHookHandler() {
        return hookHandler;
    }

    /**
     * getHookHandler, getLinkOpener and getLauncher all return the same hook.
     */
    public WebHook getLinkOpener() {
        return hookHandler;
    }

    public WebHook getLauncher() {
        return hookHandler;
    }

}
