package app.settings.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.FeedbackActivity;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import javax.imageio.ImageIO;

import roboguice.RoboGuice;
import standin.endpoints.Accounts;
import standin.TestSession;
import standin.server.StandinServer;

/**
 * The Me tab shows the signed-in person; its settings row opens the settings, whose feedback
 * row opens the feedback screen, and a message written there reaches the feedback desk and shows in its list; its QR
 * icon shows the account's invite code and its QR picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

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
        TestSession.signIn("13800000006");
    }

    @Test
    public void meTabLeadsThroughSettingsToFeedback() throws Exception {
        Intent toMine = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(MainTabActivity.EXTRA_SWITCH_TO_MINE_TAB, true);
        ActivityController<MainTabActivity> hubScreen = Robolectric.buildActivity(MainTabActivity.class, toMine).setup();
        MainTabActivity hub = hubScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE);
        PersonCenterFragment me = (PersonCenterFragment) mine.getChildFragmentManager()
                .findFragmentByTag(PersonCenterFragment.class.getName());
        assertNotNull(me);
        assertEquals("13800000006", me.nameView.getText().toString());

        me.settingLayout.performClick();
        Intent toSettings = shadowOf(hub).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), toSettings.getComponent().getClassName());
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class, toSettings).setup().get();

        settings.findViewById(R.id.tv_setting_feedback).performClick();
        Intent toFeedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), toFeedback.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, toFeedback).setup().get();

        EditText input = feedback.findViewById(R.id.etFeedbackMsg);
        input.requestFocus();
        input.setText("The timetable does not refresh");
        feedback.findViewById(R.id.btnSendMsg).performClick();
        await(() -> !StandinServer.store().table("feedback").all().isEmpty() && feedback.messages.get(0).getState() == 0);

        List<Map<String, Object>> sent = StandinServer.store().table("feedback").all();
        assertEquals(1, sent.size());
        assertEquals("The timetable does not refresh", sent.get(0).get("content"));
        assertEquals(AccountManager.getInstance().getAccount().getUid(), sent.get(0).get("uid"));
        await(() -> shownRow(feedback.messageList, "The timetable does not refresh") != null);
        hubScreen.pause().stop().destroy();
    }

    @Test
    public void theProfilesPhoneChangesWithTheCodeSentToTheNewNumber() throws Exception {
        ActivityController<MainTabActivity> hubScreen = openMine();
        PersonCenterFragment me = mine(hubScreen.get());
        me.topLayout.performClick();
        Intent toProfile = shadowOf(me.getActivity()).getNextStartedActivity();
        assertEquals(PersonProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class, toProfile).setup().get();
        View phoneRow = shownRow(profile.profileFragment.itemsLayout, profile.getString(R.string.person_profile_phone));
        phoneRow.performClick();
        Intent toEdit = shadowOf(profile).getNextStartedActivity();
        assertEquals(PersonEmailPhoneEditActivity.class.getName(), toEdit.getComponent().getClassName());
        PersonEmailPhoneEditActivity edit = Robolectric.buildActivity(PersonEmailPhoneEditActivity.class, toEdit).setup().get();

        edit.phoneInput.setText("13900000007");
        edit.findViewById(R.id.tv_request_code).performClick();
        await(() -> !StandinServer.store().table("smsCodes").find("phone", "13900000007").isEmpty()
                && ShadowToast.shownToastCount() > 0);
        int toasts = ShadowToast.shownToastCount();
        String sent = String.valueOf(StandinServer.store().table("smsCodes").find("phone", "13900000007").get(0).get("code"));
        edit.codeInput.setText(sent.equals("000000") ? "111111" : "000000");
        edit.findViewById(R.id.btn_submit).performClick();
        await(() -> edit.loadingView.getVisibility() == View.GONE && ShadowToast.shownToastCount() > toasts);
        assertFalse(edit.isFinishing());

        edit.codeInput.setText(sent);
        edit.findViewById(R.id.btn_submit).performClick();
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("13900000007", AccountManager.getInstance().getAccount().getPhone());
        assertEquals("13900000007", Accounts.byLoginName(StandinServer.store(), "13800000006").get("phone"));
        hubScreen.pause().stop().destroy();
    }

    @Test
    public void aPictureForFeedbackIsPreviewedBeforeItIsSent() throws Exception {
        ActivityController<MainTabActivity> hubScreen = openMine();
        PersonCenterFragment me = mine(hubScreen.get());
        me.settingLayout.performClick();
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class,
                shadowOf(me.getActivity()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tv_setting_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        feedback.findViewById(R.id.ibtnAddImage).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(feedback).getNextStartedActivityForResult();
        File picture = File.createTempFile("screen", ".png");
        picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(feedback).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent toPreview = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, toPreview).setup().get();
        await(() -> preview.previewImage.getDrawable() != null);
        assertEquals(View.GONE, preview.loadingProgress.getVisibility());

        preview.submitButton.performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Uri.fromFile(picture), shadowOf(preview).getResultIntent().getData());
        hubScreen.pause().stop().destroy();
    }

    @Test
    public void theQrIconShowsTheAccountsInviteCodeAndItsPicture() throws Exception {
        ActivityController<MainTabActivity> hubScreen = openMine();
        PersonCenterFragment me = mine(hubScreen.get());
        me.qrCodeView.performClick();
        await(() -> me.profileDialog != null && me.profileDialog.isShowing());
        String code = String.valueOf(Accounts.byLoginName(StandinServer.store(), "13800000006").get("inviteCode"));
        assertEquals(code, me.profileDialog.inviteCodeView.getText().toString());
        Bitmap picture = ((BitmapDrawable) me.profileDialog.qrCodeView.getDrawable()).getBitmap();
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        assertEquals(me.userProfile.getInviteCodeUrl(), read);
        assertNotNull(ImageIO.read(new URL(read))); // the address serves the picture too
        hubScreen.pause().stop().destroy();
    }

    @After
    public void stopTheImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    private static ActivityController<MainTabActivity> openMine() {
        Intent toMine = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(MainTabActivity.EXTRA_SWITCH_TO_MINE_TAB, true);
        ActivityController<MainTabActivity> hubScreen = Robolectric.buildActivity(MainTabActivity.class, toMine).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return hubScreen;
    }

    private static PersonCenterFragment mine(MainTabActivity hub) {
        Fragment tab = hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE);
        return (PersonCenterFragment) tab.getChildFragmentManager().findFragmentByTag(PersonCenterFragment.class.getName());
    }

    /** The laid-out row (height &gt; 0) of the list that shows the text, or null. */
    private static View shownRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && row.isShown() && shows(row, text)) return row;
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.isShown();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
