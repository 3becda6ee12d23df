package app.note.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared-note feed's page cache: one row per type, group, people and page. */
@RunWith(RobolectricTestRunner.class)
public class DynamicCacheDaoTest {

    @Test
    public void pagesAreKeptPerKeyAndTheLatestSaveWins() {
        DynamicCacheDao cache = DynamicCacheDao.getInstance(RuntimeEnvironment.getApplication());

        cache.saveCache(1, "g1", 1, "p1", "old page 1");
        cache.saveCache(1, "g1", 1, "p1", "page 1");
        cache.saveCache(1, "g1", 2, "p1", "page 2");
        cache.saveCache(2, "g1", 1, "p1", "other feed");

        assertEquals("page 1", cache.getContent(1, "g1", "p1", 1));
        assertEquals("page 2", cache.getContent(1, "g1", "p1", 2));
        assertNull(cache.getContent(1, "g2", "p1", 1));

        cache.deleteByType(1, "g1", "p1");
        assertNull(cache.getContent(1, "g1", "p1", 1));
        assertNull(cache.getContent(1, "g1", "p1", 2));
        assertEquals("other feed", cache.getContent(2, "g1", "p1", 1));
    }
}
