package course.schedule.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;
import com.elnoren.mobile.courseschedule.datarepository.ScheduleDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The timetable page keeps the last timetable per account (its codes and current week) and one lesson set per
 * week; a week sent again replaces the kept one, and another account sees nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableCacheJobTest {

    private static WeekInfo week(String puid, String week, String lesson) {
        WeekInfo info = new WeekInfo();
        info.setPuid(puid);
        info.setWeek(week);
        info.setLesson(lesson);
        return info;
    }

    @Test
    public void timetableIsKeptPerAccountAndWeek() {
        ScheduleDataBase.instance = null;
        ScheduleRepository repo = new ScheduleRepository(RuntimeEnvironment.getApplication());
        ScheduleInfo info = new ScheduleInfo();
        info.setPuid("p1");
        info.setCurrentWeek("3");
        info.setCurriculumCode("c1");
        repo.saveScheduleInfo(info);
        repo.saveWeekList(Arrays.asList(week("p1", "3", "math"), week("p1", "4", "art")));
        repo.saveWeekList(Arrays.asList(week("p1", "3", "physics")));

        assertEquals("3", repo.getScheduleInfo("p1").getCurrentWeek());
        assertEquals(2, repo.getWeekList("p1").size());
        assertEquals("physics", repo.getWeek("p1", "3").getLesson());
        assertNull(repo.getScheduleInfo("p2"));
        assertEquals(0, repo.getWeekList("p2").size());
    }
}
