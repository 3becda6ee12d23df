package app.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPage2ViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.course.list.RecentReadFragment;
import app.resource.table.ResourceLogDao;

/**
 * The recent records of the Home page: a record opened again is counted and keeps its pin; the page shows at most five.
 * Me's recent-read list shows the kept records, offline too.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentRecordRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        Account account = new Account();
        account.setUid("21");
        account.setPuid("21");
        AccountManager.getInstance().completeLogin(account);
    }

    private static ResourceLog log(String key) {
        ResourceLog log = new ResourceLog();
        log.setUserId("21");
        log.setCataid("100000013");
        log.setKey(key);
        log.setResourceJson("{\"cataid\":\"100000013\",\"key\":\"" + key + "\",\"content\":\"{}\"}");
        return log;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void aRecordOpenedAgainIsCountedAndKeepsItsPin() throws Exception {
        ResourceLogDao dao = ResourceLogDao.getInstance(app);
        RecentManager.getInstance().addRecord(app, log("g7"));
        await(() -> dao.findByKey("21", "100000013", "g7") != null);
        assertTrue(RecentManager.getInstance().setTopSign(app, "100000013", "g7", 1));

        RecentManager.getInstance().addRecord(app, log("g7"));
        await(() -> {
            ResourceLog again = dao.findByKey("21", "100000013", "g7");
            return again != null && again.getRecordCount() == 2;
        });
        assertEquals(1, dao.findByKey("21", "100000013", "g7").getTopSign());
    }

    @Test
    public void theHomePageShowsFiveRecordsAndAMoreRowUntilExpanded() {
        MainPage2ViewModel model = new MainPage2ViewModel(app);
        for (int i = 0; i < 7; i++) {
            model.recentLogs.add(log("k" + i));
        }
        List<ResourceLog> shown = model.buildRecentList(0);
        assertEquals(7, shown.size());
        assertEquals(MainPage2ViewModel.DIVIDER_RECENT_ID, shown.get(0).getCataid());
        assertEquals(MainPage2ViewModel.FOOTER_RECENT_ID, shown.get(6).getCataid());
        assertEquals(9, model.buildRecentList(1).size());

        model.recentLogs.subList(3, 7).clear();
        assertEquals(4, model.buildRecentList(0).size());
    }

    /** Me's recent-read list opened offline shows the records kept on the device. */
    @Test
    public void theRecentReadListOpenedOfflineShowsTheKeptRecords() throws Exception {
        ResourceLogDao dao = ResourceLogDao.getInstance(app);
        RecentManager.getInstance().addRecord(app, log("g8"));
        await(() -> dao.findByKey("21", "100000013", "g8") != null);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        Activity page = Robolectric.buildActivity(ContainerFragmentActivity.class, new Intent(app, ContainerFragmentActivity.class)
                .putExtra("class", RecentReadFragment.class.getName())).setup().get();
        ListView rows = page.findViewById(R.id.lv_record);
        await(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1);
    }
}
