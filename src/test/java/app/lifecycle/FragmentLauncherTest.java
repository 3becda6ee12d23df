package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.base.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fragment host of the hub: a screen opened with FragmentLauncher runs in
 * FragmentContainerActivity, which makes the named fragment and gives it the caller's arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentLauncherTest {

    /** A screen that shows the title it was opened with. */
    public static class TitleFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getArguments().getString("title"));
            return view;
        }
    }

    @Before
    public void start() {
        // the start steps of AppApplication the screens rely on
        AppContext.init(RuntimeEnvironment.getApplication());
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder()
                .setAppId(String.valueOf(AppInfo2.appId)).build());
    }

    @Test
    public void startedFragmentRunsInTheHostWithItsArguments() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("title", "Course notes");
        FragmentLauncher.startFragment(caller, TitleFragment.class, args);

        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());

        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(shown instanceof TitleFragment);
        assertEquals("Course notes", ((TextView) shown.getView()).getText().toString());
    }

    @Test
    public void turnedHostStillShowsOneScreen() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("title", "Course notes");
        FragmentLauncher.startFragment(caller, TitleFragment.class, args);
        ActivityController<FragmentContainerActivity> host = Robolectric.buildActivity(FragmentContainerActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup();

        host.recreate(); // the phone is turned
        ViewGroup container = host.get().findViewById(R.id.fl_container);
        assertEquals(1, container.getChildCount());
    }
}
