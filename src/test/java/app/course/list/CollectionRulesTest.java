/*
 * Checks CollectionManager's subscribe and unsubscribe against StandinServer. Collecting a
 * resource reports success, makes findResource return it and adds one subscriptions row.
 * Cancelling a resource that was never collected reports failure and leaves the first one in
 * place. Cancelling the collected one removes it locally and empties the table. Each call reports
 * through the listener, which appends a "collect" or "cancel" line with key and outcome to
 * results, and awaitResults drives the main looper until the wanted count is reached.
 */
package app.course.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

/** Collecting: a collected resource joins the root and the server; cancelling one that isn't collected fails and changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class CollectionRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One line per listener call, in call order; the test compares the whole list as text.
     */
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() {
        // The server store, the signed-in account ("22") and the manager's cache are all reset
        // before each test, so neither side keeps a collection from an earlier one.
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("22");
        account.setPuid("22");
        AccountManager.getInstance().completeLogin(account);
        CollectionManager.getInstance(app).clearCache(app);
    }

    /**
     * Every resource gets the same cataid and a JSON content naming its key, for example
     * {"name":"m1"}, so only the key tells them apart; findResource looks one up by cataid and
     * key.
     */
    private static Resource resource(String key) {
        Resource resource = new Resource();
        resource.setCataid("100000008");
        resource.setKey(key);
        resource.setContent("{\"name\":\"" + key + "\"}");
        return resource;
    }

    private final CollectionManager.CollectionCallbackListener listener = new CollectionManager.CollectionCallbackListener() {
        public void onCollectResult(Context context, List<Resource> list, boolean success, String message) {
            // Only the first resource's key is logged; each call in this test passes a single
            // resource.
            results.add("collect " + list.get(0).getKey() + " " + success);
        }

        public void onCancelResult(Context context, List<Resource> list, boolean success, String message) {
            results.add("cancel " + list.get(0).getKey() + " " + success);
        }
    };

    /**
     * Polls at most 1000 times at 10 ms (about 10 s), running main-looper work each round, then
     * asserts the exact count, so a missing callback, or an extra one already delivered, fails
     * here.
     */
    private void awaitResults(int count) throws Exception {
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void collectAndCancel() throws Exception {
        CollectionManager manager = CollectionManager.getInstance(app);
        manager.subscribe(app, resource("m1"), listener);
        awaitResults(1);
        assertNotNull(manager.findResource("100000008", "m1"));
        assertEquals(1, StandinServer.store().table("subscriptions").size());

        // m2 was never collected, so this cancel must report false, and m1 must still be found
        // afterwards.
        manager.unsubscribe(app, resource("m2"), listener);
        awaitResults(2);
        assertEquals("[collect m1 true, cancel m2 false]", results.toString());
        assertNotNull(manager.findResource("100000008", "m1"));

        // Cancelling m1 gives the third result, so the count waited for is 3.
        manager.unsubscribe(app, resource("m1"), listener);
        awaitResults(3);
        assertEquals("cancel m1 true", results.get(2));
        assertNull(manager.findResource("100000008", "m1"));
        assertTrue(StandinServer.store().table("subscriptions").all().isEmpty());
    }
}
