package app.verify;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.support.v4.app.FragmentActivity;

import com.elnoren.misavio.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.course.VerificationHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiClients;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.shadows.ShadowToast;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.TestSession.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * A client built with a VerifyInterceptorProvider (as VideoLoader builds its line requests)
 * shows each answer to VerifyInterceptor: a challenge opens VerifyCodeActivity with its fields and
 * keeps the caller's callback registered; an answer without one drops the callback. The caller
 * still reads the whole body.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyInterceptorTest {

    private static final String HOST = "https://passport.example/";

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    /** Posts the record to the stand-in's store door, which answers with the stored record. */
    private static String post(OkHttpClient client, String json) throws Exception {
        Request request = new Request.Builder().url(HOST + "standin/store/answers")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return client.newCall(request).execute().body().string();
    }

    @Test
    public void challengeOpensVerifyCodeScreenAndPlainAnswerDropsCallback() throws Exception {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VerifyCallback callback = () -> { };
        OkHttpClient client = (OkHttpClient) ApiClients.builder()
                .interceptors(new VerifyInterceptorProvider(owner, owner, callback))
                .build(HOST).callFactory();

        String body = post(client, "{\"error\":\"need_verify\",\"error_description\":\"请输入验证码\","
                + "\"unlock_form_path\":\"/unlock\",\"unlock_form_ucodename\":\"ucode\","
                + "\"verify_png_path\":\"" + HOST + "code.png\"}");
        shadowOf(getMainLooper()).idle();
        assertTrue(body.contains("\"unlock_form_path\":\"/unlock\""));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/unlock", next.getStringExtra("path"));
        assertEquals("ucode", next.getStringExtra("name"));
        assertEquals(HOST + "code.png", next.getStringExtra("imgUrl"));
        assertTrue(VerificationHelper.getInstance().listeners.contains(callback));

        post(client, "{\"title\":\"plain\"}");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(VerificationHelper.getInstance().listeners.contains(callback));
    }

    /** The challenge's screen sends the typed code to the unlock path: a code the server holds unlocks, another is refused. */
    @Test
    public void theChallengesScreenUnlocksWithAHeldCode() throws Exception {
        StandinServer.store().table("verifyCodes").insert(Json.obj("code", "7Q4K"));
        TestSession.initAccounts();
        TestSession.signIn("13800000004");
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OkHttpClient client = (OkHttpClient) ApiClients.builder()
                .interceptors(new VerifyInterceptorProvider(owner, owner, () -> { }))
                .build(HOST).callFactory();
        post(client, "{\"error\":\"need_verify\",\"error_description\":\"请输入验证码\","
                + "\"unlock_form_path\":\"/unlock\",\"unlock_form_ucodename\":\"ucode\","
                + "\"verify_png_path\":\"" + HOST + "code.png\"}");
        shadowOf(getMainLooper()).idle();
        Intent challenge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VerifyCodeActivity screen = Robolectric.buildActivity(VerifyCodeActivity.class, challenge).setup().get();

        ((EditText) screen.findViewById(R.id.etVerifyCode)).setText("XXXX");
        screen.findViewById(R.id.btnVerifyCode).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.etVerifyCode)).setText("7Q4K");
        screen.findViewById(R.id.btnVerifyCode).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("7Q4K", StandinServer.store().table("unlocks").all().get(0).get("code"));
    }
}
