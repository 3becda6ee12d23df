package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.server.Json;
import standin.server.StandinServer;

/** The app's hosts reach the stand-in through the hosts-file setting, over https and http. */
public class StandinServerTest {

    static OkHttpClient client;

    @BeforeClass
    public static void up() {
        Assume.assumeTrue("needs the stand-in settings of the surefire argLine (-Djdk.net.hosts.file=...)",
                System.getProperty("jdk.net.hosts.file") != null);
        StandinServer.start();
        client = new OkHttpClient();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    /**
     * The response is closed by try-with-resources once its body is read, and any status other
     * than 200 fails the test before parsing.
     */
    static Map<String, Object> call(Request request) throws Exception {
        try (Response r = client.newCall(request).execute()) {
            assertEquals(200, r.code());
            return Json.parseObject(r.body().string());
        }
    }

    @Test
    public void signInThenProfile() throws Exception {
        Map<String, Object> passport = call(new Request.Builder()
                .url("https://passport2-api.service.example/v11/loginregister?cx_xxt_passport=json")
                .post(new FormBody.Builder().add("uname", "13800000001").add("code", "any").build()).build());
        assertEquals(true, passport.get("status"));
        Map<String, Object> login = call(new Request.Builder().url((String) passport.get("url")).build());
        assertEquals(1L, login.get("result"));
        Object puid = ((Map<?, ?>) login.get("msg")).get("puid");
        Map<String, Object> user = call(new Request.Builder()
                .url("http://useryd.service.example/apis/user/getUser?puid=" + puid).build());
        assertEquals("13800000001", ((Map<?, ?>) user.get("msg")).get("phone"));
    }

    @Test
    public void postedRecordIsListed() throws Exception {
        StandinServer.store().table("splashAds").insert(Json.obj("title", "t1", "imgs", Json.list("x")));
        Map<String, Object> config = call(new Request.Builder()
                .url("https://learn.campusapp.example/apis/service/appConfig").build());
        String ads = Json.write(((Map<?, ?>) config.get("data")).get("ad"));
        assertTrue(ads, ads.contains("\"title\":\"t1\""));
    }
}
