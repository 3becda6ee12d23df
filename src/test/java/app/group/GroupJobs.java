package app.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.group.select.GroupNavigator;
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

    /** Opens the group's page (its topic list) as the group's profile opens it, and gives the page's list. */
    public static TopicSubListFragment openGroupPage(Object groupId, String bbsid) {
        Group group = new Group();
        group.setId(String.valueOf(groupId));
        group.setBbsid(bbsid);
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openUiTopicList(profile, group);
        TopicListActivity page = Robolectric.buildActivity(TopicListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        return (TopicSubListFragment) page.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** The laid-out row (a child with a height, shown) of the list that shows the text, or null. */
    public static View laidOutRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && row.isShown() && shownText(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static String shownText(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps the item of the shown popup menu (a long-press or "more" menu) that shows the text; fails when it offers none. */
    public static void tapMenuItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = popup == null || !popup.isShowing() ? null : CloudDiskActionsJobTest.labelled(popup.getContentView(), text);
        while (item != null && !item.hasOnClickListeners()) {
            item = item.getParent() instanceof View ? (View) item.getParent() : null;
        }
        assertNotNull(text + " is not offered", item);
        item.performClick();
    }

    /** Taps the shown view of the row that shows the text (a row's swipe button, e.g. "Delete"); fails when none is shown. */
    public static void tapInRow(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text + " is not shown", found.isEmpty());
        found.get(0).performClick();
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
