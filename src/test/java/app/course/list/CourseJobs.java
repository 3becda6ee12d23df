package app.course.list;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resource.table.CourseResourceCache;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** What the course job tests share: a signed-in account with a course, and reading what a screen shows. */
public final class CourseJobs {

    private CourseJobs() {
    }

    /** A fresh stand-in and a sign-in through it; returns the account's puid. */
    public static String signIn(String phone) throws Exception {
        StandinServer.store().clear();
        // the course cache keeps the database helper it was made with: after a test before replaced the app database's
        // helper (BaseDao.DbHelper.instance), the Home list would read its courses from the old database, not the new one
        CourseResourceCache.instance = null;
        TestSession.initAccounts();
        TestSession.signIn(phone);
        return AccountManager.getInstance().getAccount().getPuid();
    }

    public static Map<String, Object> course(String name, String teacher, String createrid) {
        return StandinServer.store().table("courses").insert(Json.obj("name", name, "teacherfactor", teacher,
                "imageurl", "", "createrid", createrid, "synActive", 0, "activityTranMode", 0));
    }

    public static Map<String, Object> clazz(Map<String, Object> course, String name) {
        return StandinServer.store().table("clazzes").insert(Json.obj("courseId", course.get("id"), "name", name,
                "chatid", "", "bbsid", ""));
    }

    public static Map<String, Object> member(Map<String, Object> clazz, String puid, String name) {
        return StandinServer.store().table("clazzMembers").insert(Json.obj("clazzId", clazz.get("id"),
                "courseId", clazz.get("courseId"), "puid", puid, "name", name, "personid", "p" + puid, "groupId", 0, "integral", 0));
    }

    public static Map<String, Object> active(Map<String, Object> clazz, String name, int status) {
        return StandinServer.store().table("courseActives").insert(Json.obj("courseId", clazz.get("courseId"),
                "clazzId", clazz.get("id"), "nameOne", name, "nameTwo", "", "activeType", 2, "status", status));
    }

    /** Lays the activity's window out at the screen's size, as a frame does. */
    public static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }

    /** The texts shown on the activity's screen: text views that are shown, laid out with a size and on the screen. */
    public static List<String> shownTexts(Activity activity) {
        layOut(activity);
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, null);
        return out;
    }

    /** Waits (at most 10 s) until a text view holding text is shown with a height; returns it. */
    public static TextView awaitShown(Activity activity, String text) throws Exception {
        List<TextView> found = new ArrayList<>();
        for (int i = 0; i < 1000 && found.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // animations run on the looper's clock
            layOut(activity);
            collect(activity.getWindow().getDecorView(), new ArrayList<>(), found, text);
        }
        assertNotNull(text + " is not shown; shown: " + shownTexts(activity), found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    private static void collect(View view, List<String> out, String text) {
        collect(view, out, new ArrayList<>(), text);
    }

    private static void collect(View view, List<String> out, List<TextView> found, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getHeight() > 0 && view.getWidth() > 0 && view.getGlobalVisibleRect(new Rect())) {
            String shown = ((TextView) view).getText().toString();
            out.add(shown);
            if (text != null && shown.contains(text)) {
                found.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, found, text);
            }
        }
    }

    /** Taps the toolbar's right action (R.id.toolBar), then the item of the menu it pops up that shows the text. */
    public static void tapToolbarMenu(Activity activity, String item) {
        ((CToolbar) activity.findViewById(R.id.toolBar)).getRightAction().performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The nearest view that takes clicks, from the view up. */
    public static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? view : v;
    }
}
