/*
 * Stores cloud-disk file rows in an in-memory Room database and reads them back through the DAO's
 * LiveData query. Arch task work is made to run inline, so inserts, queries and observer callbacks
 * finish on the calling thread before each assertion. The test puts three files in one folder
 * across two users, one of them with nested FolderShare data. It then checks that the share info
 * survives field by field, that a file without one reads back null, and that deleting one user's
 * folder leaves the other user's rows.
 */
package dalnetia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.lifecycle.Observer;
import android.arch.persistence.room.Room;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.persistence.db.CloudListDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cloud disk keeps each folder listing per user, disk and folder; a shared folder's share info
 * (with its invitation) comes back from the cache as it went in, and a file without one has none.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudListCacheTest {

    private CloudListDatabase db;

    @Before
    public void setUp() {
        // Running disk work and main-thread posts inline, and calling every thread the main one,
        // lets LiveData deliver its values synchronously.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
        // allowMainThreadQueries is needed because the test calls the DAO straight from the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CloudListDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void tearDown() {
        db.close();
        // Clearing the delegate restores the default executor for later tests.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * Every row gets cloud type 0, the type the queries and the delete ask for.
     */
    private static DalneTiaFile1 file(String resid, String user, String cfid, FolderShare share) {
        DalneTiaFile1 file = new DalneTiaFile1();
        file.setResid(resid);
        file.setName(resid + ".pdf");
        file.setCloudUserId(user);
        file.setCloudType(0);
        file.setCfid(cfid);
        file.setShareInfo(share);
        return file;
    }

    /**
     * The list is read right after observeForever, relying on the inline executor to have
     * delivered the first value by then.
     */
    private List<DalneTiaFile1> query(String user, String cfid) {
        final List<DalneTiaFile1> rows = new ArrayList<>();
        db.getDalneTiaDao().queryFiles(user, 0, cfid).observeForever(new Observer<List<DalneTiaFile1>>() {
            @Override
            public void onChanged(List<DalneTiaFile1> list) {
                rows.clear();
                rows.addAll(list);
            }
        });
        return rows;
    }

    @Test
    public void sharedFolderInfoRoundTripsAndDeleteKeepsOtherUsers() {
        FolderShare share = new FolderShare();
        share.setOwner("owner-1");
        share.setShareid("s-9");
        share.setBegin(1234L);
        FolderShare.Rw rw = new FolderShare.Rw();
        rw.setInviteCode("INV42");
        rw.setStartTime(100L);
        share.setRw(rw);
        // Three files share folder 7: two for u1, one shared and one plain, and one for u2.
        db.getDalneTiaDao().insertFiles(Arrays.asList(
                file("a", "u1", "7", share),
                file("b", "u1", "7", null),
                file("c", "u2", "7", null)));

        List<DalneTiaFile1> rows = query("u1", "7");
        assertEquals(2, rows.size());
        // The order of the query's rows is not relied on; the shared row is picked by its resid.
        DalneTiaFile1 shared = "a".equals(rows.get(0).getResid()) ? rows.get(0) : rows.get(1);
        DalneTiaFile1 plain = shared == rows.get(0) ? rows.get(1) : rows.get(0);
        // Every nested field, the Rw invitation included, must come back unchanged.
        assertEquals("owner-1", shared.getShareInfo().getOwner());
        assertEquals("s-9", shared.getShareInfo().getShareid());
        assertEquals(1234L, shared.getShareInfo().getBegin());
        assertEquals("INV42", shared.getShareInfo().getRw().getInviteCode());
        assertEquals(100L, shared.getShareInfo().getRw().getStartTime());
        assertNull(plain.getShareInfo());

        // deleteFiles returns the number of rows removed: both u1 rows, none of u2's.
        assertEquals(2, db.getDalneTiaDao().deleteFiles("u1", 0, "7"));
        assertEquals(0, query("u1", "7").size());
        // The same folder id under another user is untouched.
        assertEquals(1, query("u2", "7").size());
    }
}
