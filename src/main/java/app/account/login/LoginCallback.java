package app.account.login;

/**
 * A LoginListener that only hears the end of a sign-in: onSuccess once it completed, onError
 * with the reason.
 */
public abstract class LoginCallback implements LoginListener {

    public abstract void onSuccess();

    @Override
    public void onComplete() {
        onSuccess();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNotice(String info) {
    }

    @Override
    public void onRedirect(String from, String to) {
    }
}
