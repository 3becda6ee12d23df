package app.protocol.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardForQRCodeActivity;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.AppContext;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import app.resource.table.ResourceLogDao;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A web page's recent-use actions: CLIENT_TOP_RECENT_RECORD unpins a record on the server, CLIENT_SYNC_RECENT_USE
 * brings the account's records (in the server's state) onto the device. CLIENT_SHOW_RESOURCE_QR_CODE opens the QR code
 * forward screen of what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentUsePageJobTest {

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
        StandinServer.store().clear();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "12", "uid", "12", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t12", "puid", "12"));
        AppContext.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("12");
        account.setPuid("12");
        AccountManager.getInstance().completeLogin(account);
    }

    @Test
    public void aPageShowsTheQrCodeOfItsLiveCourse() throws Exception {
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        WebAppViewerActivity viewer = openPage();
        pageOf(viewer).postNotification("CLIENT_SHOW_RESOURCE_QR_CODE", Json.write(Json.obj("content",
                Json.obj("subTitle", "Week 3", "description", Json.obj("liveTitle", "Algebra live")))));
        shadowOf(Looper.getMainLooper()).idle();

        Intent forward = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(forward);
        assertEquals(ForwardForQRCodeActivity.class.getName(), forward.getComponent().getClassName());
        ForwardParams sent = forward.getParcelableExtra(ForwardForQRCodeActivity.FORWARD_SOURCE_KEY);
        assertEquals("Algebra live", sent.getAttachmentList().get(0).getAtt_chat_course().getTitle());
    }

    /** The web app viewer on a page of the client's tools, as an opener starts it. */
    private static WebAppViewerActivity openPage() {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://apps.example/home.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static WebAppViewerFragment.JsInterfaceBridge pageOf(WebAppViewerActivity viewer) {
        return (WebAppViewerFragment.JsInterfaceBridge) shadowOf((WebView) viewer.fragment.getRootView()
                .findViewById(R.id.webView)).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
    }

    @Test
    public void aPageUnpinsARecordAndSyncsTheRecords() throws Exception {
        for (String[] r : new String[][]{{"k1", "Library", "1"}, {"k2", "Timetable", "0"}}) {
            StandinServer.store().table("commonUse").insert(Json.obj("puid", "12", "cataid", "100000001", "key", r[0],
                    "content", Json.write(Json.obj("name", r[1])), "topsign", Integer.parseInt(r[2])));
        }
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        WebAppViewerFragment.JsInterfaceBridge page = pageOf(openPage());

        page.postNotification("CLIENT_TOP_RECENT_RECORD", Json.write(Json.obj("cataid", "100000001", "key", "k1",
                "topsign", 0, "content", Json.write(Json.obj("name", "Library")))));
        await(() -> "0".equals(String.valueOf(StandinServer.store().table("commonUse").findOne("key", "k1").get("topsign"))));

        page.postNotification("CLIENT_SYNC_RECENT_USE", "{}");
        ResourceLogDao logs = ResourceLogDao.getInstance(RuntimeEnvironment.getApplication());
        await(() -> logs.findByKey("12", "100000001", "k2") != null && logs.findByKey("12", "100000001", "k1") != null);
        assertEquals(0, logs.findByKey("12", "100000001", "k1").getTopSign());
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
