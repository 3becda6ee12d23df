package app.study.login.callback;

import app.account.login.VoidCallback;

/**
 * Work to run once the user is signed in (AccountManager.requireLogin runs it right away when
 * already signed in, else after the login screen succeeds).
 */
public abstract class LoginTask implements VoidCallback {

    public abstract void run();

    @Override
    public void onFinished() {
        run();
    }
}
