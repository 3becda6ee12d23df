package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.study.account.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.account.login.AccountAdapter;
import app.account.login.LoginListener;
import app.api.AppStartup;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;

/** What the job tests share: the account manager as the program's start sets it up, a sign-in, a bounded wait. */
public final class TestSession {

    private TestSession() {
    }

    /** A fresh account manager (it is static, so it outlives each test's application), set up as the start does. */
    public static void initAccounts() {
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        AccountManager.INSTANCE = null;
        AppStartup.initAccount(RuntimeEnvironment.getApplication());
    }

    /** Signs the phone number in through the passport stand-in, as the login screen does, and waits for it. */
    public static FragmentActivity signIn(String phone) throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        AccountManager.getInstance().addAccountListener(screen, new AccountAdapter() {
            @Override
            public void onLoginSucceeded() { events.add("signed in"); }
        });
        AccountManager.getInstance().loginMisavio(screen, phone, "secret", null, new LoginListener() {
            public void onComplete() { }
            public void onCancel() { }
            public void onError(String info) { events.add("error " + info); }
            public void onNotice(String info) { }
            public void onRedirect(String from, String to) { }
        });
        await(() -> events.contains("signed in"));
        return screen;
    }

    /** Idles the main looper until done holds, at most 10 s, and asserts that it does. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Runs a service the program started, as Android does: creates it and lets the binds that follow (also those
     * with flags 0, which do not create a service) reach its binder. Fails when nothing started the service.
     */
    public static <T extends Service> T runStartedService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                T service = Robolectric.buildService(type, started).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                        started.getComponent(), service.onBind(started));
                return service;
            }
        }
        throw new AssertionError(type.getName() + " was not started");
    }
}
