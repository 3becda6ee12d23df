package app.group;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.core.account.login.AccountNavigator;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import roboguice.RoboGuice;
import standin.server.StandinServer;

/** What the group job tests share: an empty server, a fresh program state with account 7 signed in (stored as the sign-in stores it), waiting. */
public final class GroupJobs {

    private GroupJobs() {
    }

    public static void freshProgramWithAccount7() {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        StandinServer.store().clear();
        ReflectionHelpers.setStaticField(GroupManager.class, "instance", null); // one manager per program run
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        AccountManager.INSTANCE = null;
        AccountManager.init(RuntimeEnvironment.getApplication(), new AccountNavigator() {
            public Intent createIntent() { return new Intent("login"); }
            public void navigate() { }
            public void openLoginPage() { }
            public void openUrl(String url) { }
            public void openUrl(String url, int type) { }
            public void openUrl(String title, String url) { }
        });
        Account account = new Account();
        account.setUid("7");
        account.setPuid("7");
        account.setName("Li");
        AccountManager.getInstance().completeLogin(account); // as a sign-in ends
    }

    /** Idles the main looper until done (at most 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** All texts of a view tree, one a line. */
    public static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
