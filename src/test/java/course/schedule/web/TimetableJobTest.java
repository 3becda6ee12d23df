package course.schedule.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import app.base.AppContext;
import app.schedule.CourseScheduleManager;
import app.webapp.clientprotocol.CurriculumProtocol;
import course.schedule.data.ScheduleRepository;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A page's CLIENT_OPEN_CURRICULUM opens the timetable, whose built-in page asks the Java bridge for the lessons;
 * the bridge fetches them from the timetable service and answers the page's callback with them.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        TestSession.signIn("13800000152");
        CourseScheduleManager.instance = null;
        ScheduleRepository.instance = null;
    }

    @Test
    public void thePageIsAnsweredTheLessonsOfTheWeek() throws Exception {
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table("curricula").insert(Json.obj("puid", me, "currentWeek", "3", "maxWeek", 18));
        StandinServer.store().table("lessons").insert(Json.obj("puid", me, "week", "3", "name", "Calculus",
                "teacher", "Li", "location", "A-101", "dayOfWeek", 2, "beginNumber", 1, "length", 2));

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CurriculumProtocol(page, null).execute("");
        Intent started = shadowOf(page).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> host = (Class<? extends FragmentActivity>) Class.forName(started.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(host, started).setup().get();
        ScheduleWebFragment timetable = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScheduleWebFragment) {
                timetable = (ScheduleWebFragment) f;
            }
        }
        WebView web = timetable.webClient.getWebView();
        assertEquals("file:///android_asset/schedule/schedule.html", shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("schedule/schedule.html");
             Scanner all = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            html = all.next();
        }
        assertTrue(html.contains("javaJs.getLessonData("));

        // what the page's script asks when it has loaded
        timetable.jsBridge.new LessonDataInterface().getLessonData("{\"week\":\"\",\"reload\":1,\"queryType\":\"0\","
                + "\"requestUrl\":\"https://kb.campus.example/apis/curriculum/getCurriculumLessons\"}", "showLessons");
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("Calculus"));
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:showLessons({") && answer.contains("\"currentWeek\":\"3\""));
    }
}
