package app.user.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.ui.InviteCodeRestoreActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The invite-code screen, opened as the home page's menu opens it, binds the signed-in person
 * to the unit whose code the server holds; a code it does not hold is refused with the server's word.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeJobTest {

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
        TestSession.signIn("13800000014");
        StandinServer.store().table("inviteCodes").insert(Json.obj("dwcode", "NS2024", "displayname", "North School",
                "fid", 3001, "weburl", "https://apps.example/north"));
    }

    private static InvitationCodeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class)
                .putExtra("fromWhere", "home_update").putExtra("mustBindHome", 0);
        return Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
    }

    @Test
    public void aCodeThatAsksForAValueBindsOnceItIsGiven() throws Exception {
        StandinServer.store().table("inviteCodes").insert(Json.obj("dwcode", "SH2025", "displayname", "South High",
                "fid", 3002, "des", "请填写学号", "field", "学号"));
        InvitationCodeActivity screen = open();
        ((EditText) screen.findViewById(R.id.etInvitationCode)).setText("SH2025");
        screen.findViewById(R.id.btnValidInviteCode).performClick();
        await(screen::isFinishing);
        ShadowActivity.IntentForResult toValue = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CompleteValueActivity.class.getName(), toValue.intent.getComponent().getClassName());
        CompleteValueActivity complete = Robolectric.buildActivity(CompleteValueActivity.class, toValue.intent).setup().get();
        assertEquals("请填写学号", ((TextView) complete.findViewById(R.id.tvTitle)).getText().toString());
        complete.submitButton.performClick();
        assertFalse(complete.isFinishing());

        complete.valueInput.setText("20250042");
        complete.submitButton.performClick();
        await(complete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());
        assertEquals("20250042", StandinServer.store().table("inviteCodeValues").findOne("dwcode", "SH2025").get("value"));
        assertEquals("SH2025", StandinServer.store().table("inviteCodeBinds").all().get(0).get("dwcode"));
    }

    @Test
    public void aDeletedCodeIsRestoredToTheList() throws Exception {
        Object puid = Accounts.byLoginName(StandinServer.store(), "13800000014").get("puid");
        StandinServer.store().table("inviteCodeBinds").insert(Json.obj("puid", puid, "dwcode", "NS2024", "deleted", 1));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        InviteCodeRestoreActivity.launch(list);
        InviteCodeRestoreActivity screen = Robolectric.buildActivity(InviteCodeRestoreActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        screen.codeInput.setText("WRONG1");
        screen.findViewById(R.id.btn_submit).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("邀请码不存在",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());

        screen.codeInput.setText("NS2024");
        screen.findViewById(R.id.btn_submit).performClick();
        await(screen::isFinishing);
        await(() -> {
            for (InviteCode code : InviteCodeManager.getInstance().loadInviteData(screen).getList()) {
                if ("NS2024".equals(code.getDwcode())) return true;
            }
            return false;
        });
    }

    @Test
    public void aHeldCodeBindsTheUnitAndAnotherIsRefused() throws Exception {
        InvitationCodeActivity screen = open();
        EditText code = screen.findViewById(R.id.etInvitationCode);
        code.setText("WRONG1");
        screen.findViewById(R.id.btnValidInviteCode).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("邀请码不存在",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());

        code.setText("NS2024");
        screen.findViewById(R.id.btnValidInviteCode).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("refreshTabHost", false));
        assertEquals("North School", InviteCodeManager.getInstance().getActiveCode(screen).getDisplayname());
        assertEquals("NS2024", StandinServer.store().table("inviteCodeBinds").all().get(0).get("dwcode"));
    }
}
