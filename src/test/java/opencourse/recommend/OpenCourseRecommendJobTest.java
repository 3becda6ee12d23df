package opencourse.recommend;

import static org.junit.Assert.assertEquals;
import static standin.TestSession.await;

import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls3;
import app.async.TaskCallback;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The open course page loads the recommended courses of its first page (20 a page) and shows each one as it
 * arrives; a server without courses gives an empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCourseRecommendJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    private static List<Object> load() throws Exception {
        final List<Object> shown = new ArrayList<>();
        final Integer[] total = {null};
        RecommendLoadTask task = new RecommendLoadTask();
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                total[0] = (Integer) result;
            }

            @Override
            public void onUpdateProgress(Object progress) {
                shown.add(progress);
            }
        });
        task.execute(String.format(ApiUrls3.OPENCOURSE_RECOMMEND_URL, 1, 20));
        await(() -> total[0] != null);
        assertEquals(Integer.valueOf(shown.size()), total[0]);
        return shown;
    }

    @Test
    public void recommendedCoursesArriveOneByOne() throws Exception {
        StandinServer.store().clear();
        assertEquals(0, load().size());
        for (int i = 1; i <= 25; i++) {
            StandinServer.store().table("openCourses").insert(Json.obj("videoid", i, "videoname", "Course " + i, "college", "C"));
        }
        List<Object> shown = load();
        assertEquals(20, shown.size());
        assertEquals("Course 1", ((OpenCourseRecommendInfo) shown.get(0)).getVideoname());
    }
}
