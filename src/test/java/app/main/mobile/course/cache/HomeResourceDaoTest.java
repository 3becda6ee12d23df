/*
 * Runs HomeResourceDao on the test application's database. It saves rows with repeated and
 * differing keys and users, deletes one by key and calls replaceAll for one user, checking each
 * user's list after each step.
 */
package app.main.mobile.course.cache;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.resource.home.HomeResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The home page keeps one row per user, catalogue and key; a sync replaces only that user's rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeResourceDaoTest {

    private static HomeResource resource(String user, String cataid, String key, String json) {
        HomeResource r = new HomeResource();
        r.setUserId(user);
        r.setCataid(cataid);
        r.setKey(key);
        r.setResourceJson(json);
        // The update time is the current clock; no assertion reads it.
        r.setUpdateTime(System.currentTimeMillis());
        return r;
    }

    @Test
    public void saveReplacesTheSameResourceAndSyncKeepsOtherUsers() {
        HomeResourceDao dao = new HomeResourceDao(RuntimeEnvironment.getApplication());
        dao.save(resource("u1", "c", "k1", "old"));
        // Same user, catalogue and key as the row above, so it replaces that row: u1 ends with two
        // rows, k1 holding new, and k2.
        dao.save(resource("u1", "c", "k1", "new"));
        dao.save(resource("u1", "c", "k2", "two"));
        dao.save(resource("u2", "c", "k1", "other"));
        List<HomeResource> mine = dao.listByUser("u1");
        assertEquals(2, mine.size());

        // After k2 is deleted, u1's only row is k1, holding the replacing value.
        dao.deleteByKey("u1", "c", "k2");
        assertEquals("new", dao.listByUser("u1").get(0).getResourceJson());

        // replaceAll leaves u1 with only k3, while u2's row is untouched.
        dao.replaceAll("u1", Arrays.asList(resource("u1", "c", "k3", "three")));
        assertEquals(1, dao.listByUser("u1").size());
        assertEquals("k3", dao.listByUser("u1").get(0).getKey());
        assertEquals("other", dao.listByUser("u2").get(0).getResourceJson());
    }
}
