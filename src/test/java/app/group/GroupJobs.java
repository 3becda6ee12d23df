package app.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.StandinServer;

/** What the group job tests share: an empty server, a fresh program state with account 7 signed in (stored as the sign-in stores it). */
public final class GroupJobs {

    private GroupJobs() {
    }

    public static void freshProgramWithAccount7() {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        StandinServer.store().clear();
        ReflectionHelpers.setStaticField(GroupManager.class, "instance", null); // one manager per program run
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        TestSession.initAccounts();
        Account account = new Account();
        account.setUid("7");
        account.setPuid("7");
        account.setName("Li");
        AccountManager.getInstance().completeLogin(account); // as a sign-in ends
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
