/*
 * Process-wide holder for three FileCleaner references: an active one, a login one and a default
 * one. The single instance is created lazily by double-checked locking.
 */
package sdk.onekey.login;

public class ListenerRegistry {

    public FileCleaner activeListener = null;

    public FileCleaner loginListener = null;
    public FileCleaner defaultListener;

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    public static volatile ListenerRegistry instance;

    public static ListenerRegistry getInstance() {
        if (instance == null){
            synchronized (ListenerRegistry.class){
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    // 返回当前激活的监听器（如果有的话；否则返回defaultListener）
    public FileCleaner getActiveListener() {
        return activeListener != null ? activeListener : defaultListener;
    }


    //  设置默认监听器
    public void setDefaultListener(FileCleaner defaultListener) {
        this.defaultListener = defaultListener;
    }

    /**
     * Replaces all three references at once; passing null as the first argument makes
     * getActiveListener fall back to the default given here.
     */
    public void setListeners(FileCleaner CustomListener, FileCleaner loginListener, FileCleaner defaultListener) {
        this.defaultListener = defaultListener;
        this.activeListener = CustomListener;
        this.loginListener = loginListener;
    }


    public FileCleaner getLoginListener() {
        return loginListener;
    }

}
