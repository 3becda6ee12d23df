package app.login.account;

import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.webkit.WebLink;

import app.zendalin.hook.WebHookManager;

/**
 * The app's sign-in navigation: the login screen is the password login (LoginActivity), which leads to the other logins; sign-in pages of
 * units open in the web viewer.
 */
public class StudyCertificationCallback implements app.core.account.login.AccountNavigator {

    private final Application application;

    public StudyCertificationCallback(Application application) {
        this.application = application;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(application, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void navigate() {
        application.startActivity(createIntent());
    }

    @Override
    public void openLoginPage() {
        navigate();
    }

    @Override
    public void openUrl(String url) {
        openUrl(null, url);
    }

    @Override
    public void openUrl(String url, int type) {
        openUrl(null, url);
    }

    @Override
    public void openUrl(String title, String url) {
        WebHookManager.getInstance().getHookHandler().openLink(application, new WebLink().setUrl(url).setTitle(title));
    }
}
