package app.api;

import android.app.Application;

import app.core.account.login.AccountStateListener;

/**
 * The app's listener on the account module, for the life of the process.
 */
public class SessionManager implements AccountStateListener {

    public SessionManager(Application application) {
    }
}
