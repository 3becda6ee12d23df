package app.settings.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TestSession;

/**
 * General settings: a colour style picked there is taken at once and reported back to the
 * caller ("isUpdate"); leaving without a change reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleSettingActivityTest {

    @Before
    public void setUp() {
        TestSession.initAccounts();
        ThemeStyles.currentStyle = 0;
    }

    private StyleSettingActivity open() {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_general).performClick();
        StyleSettingActivity screen = Robolectric.buildActivity(StyleSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aPickedStyleIsTakenAndReportedOnlyWhenChanged() {
        StyleSettingActivity unchanged = open();
        unchanged.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        StyleSettingActivity screen = open();
        ((RadioButton) screen.findViewById(R.id.rbGreenStyle)).setChecked(true);
        assertEquals(1, ThemeStyles.currentStyle);
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isUpdate", false));
    }
}
