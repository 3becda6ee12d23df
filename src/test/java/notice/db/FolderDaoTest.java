/*
 * Checks FolderDao against the current account's puid. Folders are saved with saveAll and save,
 * and a repeated id replaces the stored folder. getAll lists the highest order first, and
 * switching the account's puid hides the first account's folders.
 */
package notice.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import standin.TestSession;

/** The notice folders are kept per account, once per folder id, and listed by their order (highest first). */
@RunWith(RobolectricTestRunner.class)
public class FolderDaoTest {

    @Before
    public void signIn() {
        TestSession.initAccounts();
        // The puid is set on the current account object, and the dao is expected to scope its rows
        // by it.
        AccountManager.getInstance().getCurrentAccount().setPuid("p1");
    }

    private static Folders folder(int id, String name, int order) {
        Folders f = new Folders();
        f.setId(id);
        f.setFolderName(name);
        f.setOrder(order);
        return f;
    }

    @Test
    public void foldersAreUpsertedAndListedByOrder() {
        FolderDao dao = new FolderDao(RuntimeEnvironment.getApplication());
        // An empty list saves nothing and reports false.
        assertFalse(dao.saveAll(Collections.<Folders>emptyList()));
        dao.saveAll(Arrays.asList(folder(1, "Work", 1), folder(2, "Class", 5)));
        // Id 1 again replaces Work, and order 9 now ranks it above Class at 5.
        dao.save(folder(1, "Work renamed", 9));

        assertEquals(2, dao.count());
        // Highest order first puts the renamed folder at index 0.
        assertEquals("Work renamed", dao.getAll().get(0).getFolderName());
        assertEquals(1, dao.searchByName("Class").size());

        AccountManager.getInstance().getCurrentAccount().setPuid("p2");
        // Under p2 none of p1's folders are listed.
        assertEquals(0, dao.getAll().size());
    }
}
