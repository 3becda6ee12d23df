package app.account.login;

/**
 * An AccountListener that hands each event on to the names the screens override: a sign-in to
 * onLogin (onLoginSuccess, onLoginSucceeded, onSignedIn, onFinish), a sign-out to onLogout
 * (onSignedOut, onLoginCanceled), both to onAccountChanged, a reload to onAccountUpdated (onUpdate).
 */
public class AccountAdapter implements AccountListener {

    @Override
    public void onRefresh() {
        onLogin();
        onLoginSuccess();
        onLoginSucceeded();
        onSignedIn();
        onFinish();
        onAccountChanged();
    }

    @Override
    public void onDetached() {
        onAccountUpdated();
        onUpdate();
    }

    @Override
    public void onHide() {
        onLogout();
        onSignedOut();
        onLoginCanceled();
        onAccountChanged();
    }

    public void onLoginSuccess() {
    }

    public void onLoginSucceeded() {
    }

    public void onSignedIn() {
    }

    /** The login screens are done (signed in). */
    public void onFinish() {
    }

    public void onSignedOut() {
    }

    /** Left without an account. */
    public void onLoginCanceled() {
    }

    /** The user signed in or out. */
    public void onAccountChanged() {
    }

    public void onUpdate() {
    }
}
