package app.book.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.download.service.DownloadService;
import com.elnoren.http.module.AbstractHttpAsyncService;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.reader.CReader;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.router.reader.bean.CBookOnline;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.core.AppConfig;
import http.async.provider.HttpServiceProvider;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A page reads a path book (CLIENT_READ_BOOK, type pdz/path): the path server its protocol names answers the
 * book, which opens in the PDZ reader at the page's pages, and the answer goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PathBookJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        TestSession.initAccounts();
        TestSession.signIn("13800000042");
        StandinServer.store().table("pathBooks").insert(Json.obj("ssid", "12345", "bookName", "River Town",
                "author", "Peter Hessler", "pages", 120, "pdzUrl", "http://books.example/files/12345.pdz"));
        // the app's HTTP and download services, as Android binds them to the screens that ask for them
        Application app = RuntimeEnvironment.getApplication();
        Intent toHttp = new Intent(AppConfig.APP_ID + ".HttpAsyncService").setPackage(app.getPackageName());
        AbstractHttpAsyncService http = Robolectric.buildService(AbstractHttpAsyncService.class, toHttp).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(toHttp,
                new ComponentName(app, AbstractHttpAsyncService.class), http.onBind(toHttp));
        DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloads.onBind(null));
    }

    @Test
    public void aPathBookOpensInTheReaderAndItsAnswerReachesThePage() throws Exception {
        WebAppViewerActivity viewer = openPage();
        ShadowActivity.IntentForResult toPath = askForTheBook(viewer);
        PathRequestActivity path = Robolectric.buildActivity(PathRequestActivity.class, toPath.intent).setup().get();
        await(path::isFinishing);

        assertEquals("12345", StandinServer.store().table("pathRequests").all().get(0).get("ssid"));
        Intent reader = shadowOf(path).getNextStartedActivity();
        while (reader != null && !CReader.PDZ_READER.equals(reader.getComponent().getClassName())) {
            reader = shadowOf(path).getNextStartedActivity();
        }
        assertNotNull(reader);
        CBookOnline book = reader.getParcelableExtra("cBookonline");
        assertEquals("River Town", book.getBookName());
        assertEquals(Activity.RESULT_OK, shadowOf(path).getResultCode());
        Intent answer = shadowOf(path).getResultIntent();
        assertEquals("River Town", ((PathResponse) answer.getSerializableExtra("response")).getBookName());
        shadowOf(viewer).receiveResult(toPath.intent, Activity.RESULT_OK, answer);
    }

    /** A course page in the web viewer, as the app opens one. */
    private static WebAppViewerActivity openPage() {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/course/chapter.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** The page asks for the path book (CLIENT_READ_BOOK): the protocol starts the path screen for its result. */
    private static ShadowActivity.IntentForResult askForTheBook(WebAppViewerActivity viewer) throws Exception {
        ShadowWebView page = shadowOf((WebView) viewer.fragment.getRootView().findViewById(R.id.webView));
        WebAppViewerFragment.JsInterfaceBridge bridge =
                (WebAppViewerFragment.JsInterfaceBridge) page.getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        bridge.postNotification("CLIENT_READ_BOOK", "{\"type\":\"pdz/path\",\"bookName\":\"River Town\","
                + "\"remoteUrl\":\"http://books.example/path?ssid=12345&usestyle=1\",\"startPage\":3,\"lastPage\":9}");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(150); // the protocol, made for the call, takes it once it is 100 ms old
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult toPath = shadowOf(viewer).getNextStartedActivityForResult();
        while (toPath != null && toPath.requestCode != BookProtocolBase.REQUEST_CODE_ADD_BOOK) {
            toPath = shadowOf(viewer).getNextStartedActivityForResult(); // the screens started before the page's call
        }
        assertEquals(PathRequestActivity.class.getName(), toPath.intent.getComponent().getClassName());
        return toPath;
    }

    /**
     * On a device the HTTP service connects after the path screen's request has started on its worker thread
     * (bound in onStart, the connection comes through the main thread): the request waits for it, and the book opens.
     */
    @Test
    public void theRequestWaitsForTheHttpServiceThatConnectsAfterItStarted() throws Exception {
        ShadowActivity.IntentForResult toPath = askForTheBook(openPage());
        PathRequestActivity path = Robolectric.buildActivity(PathRequestActivity.class, toPath.intent).setup().get();
        // the main thread, which would connect the service, runs only once the request's thread has asked or waits
        Thread request = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            request = PathRequestActivity.class.getSimpleName().equals(t.getName()) ? t : request;
        }
        for (int i = 0; i < 1000 && request != null && request.isAlive() && !waitsInConnect(request); i++) {
            Thread.sleep(10);
        }
        await(path::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(path).getResultCode());
        assertEquals("River Town", ((PathResponse) shadowOf(path).getResultIntent().getSerializableExtra("response")).getBookName());
    }

    /**
     * The screen is stopped (the phone's screen turned off) and started again while the book loads, before the HTTP
     * service has connected (the main thread, which connects it, runs only after): the book opens.
     */
    @Test
    public void theBookOpensWhenTheScreenIsStoppedAndStartedAgainWhileItLoads() throws Exception {
        ActivityController<PathRequestActivity> screen = Robolectric.buildActivity(PathRequestActivity.class,
                askForTheBook(openPage()).intent).create().start().postCreate(null).resume();
        PathRequestActivity path = screen.pause().stop().restart().start().resume().get();
        await(path::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(path).getResultCode());
    }

    private static boolean waitsInConnect(Thread request) {
        return request.getState() == Thread.State.TIMED_WAITING && java.util.Arrays.stream(request.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(HttpServiceProvider.class.getName()) && f.getMethodName().equals("connect"));
    }
}
