package com.elnoren.mobile.contentcenter.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.course.list.CourseJobs;
import app.course.list.ResourceLauncher;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** My videos: the video centre's categories and a category's videos; the micro videos' Mine tab lists my courses. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    private static Intent openApp(FragmentActivity home, int siteId) {
        AppInfo app = new AppInfo();
        app.setAppId(home.getString(siteId));
        new ResourceLauncher().openApp(home, app);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void myVideosListACategorysVideosAndMyCourses() throws Exception {
        CourseJobs.signIn("13800000039");
        StandinServer.store().table("npAreas").insert(Json.obj("type", 3, "cataId", "v1", "cataName", "Lectures", "resourceType", 3));
        StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "v1", "resourceType", 3, "uuid", "ch1", "channel", "Physics talks"));
        StandinServer.store().table("myOpenCourses").insert(Json.obj("type", 2, "seriesid", "s1", "title", "My physics"));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ContentCenterVideoActivity videos = Robolectric.buildActivity(ContentCenterVideoActivity.class,
                openApp(home, R.string.site_id_my_video)).setup().visible().get();
        CourseJobs.awaitShown(videos, "Lectures");
        ListView catas = videos.findViewById(R.id.lvContent);
        catas.performItemClick(catas.getChildAt(0), 0, 0);
        CourseJobs.awaitShown(videos, "Physics talks");

        TittleVideoActivity micro = Robolectric.buildActivity(TittleVideoActivity.class,
                openApp(home, R.string.site_id_tittle_video)).setup().visible().get();
        micro.findViewById(R.id.rb_tittlevideo_mine).performClick();
        ListView mine = micro.videoFragment.pagerAdapter2.getCurrentFragment2().getView().findViewById(R.id.lvCourse);
        TestSession.await(() -> { // the pager's scroll to the tab is not drawn here: its page is read where it lies
            CourseJobs.layOut(micro);
            return mine.getChildCount() == 1;
        });
        assertEquals("My physics", ((TextView) mine.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void editOnTheMineTabWorksAfterTheScreenIsRecreated() throws Exception {
        CourseJobs.signIn("13800000039");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityController<TittleVideoActivity> controller = Robolectric.buildActivity(TittleVideoActivity.class,
                openApp(home, R.string.site_id_tittle_video)).setup().visible();
        controller.get().findViewById(R.id.rb_tittlevideo_mine).performClick();
        TittleVideoActivity micro = controller.recreate().get(); // e.g. the phone is turned
        Button edit = micro.findViewById(R.id.btnEdit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(micro.getString(R.string.done), edit.getText().toString());
    }
}
