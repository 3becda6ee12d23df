/*
 * Shared activity base that resolves resources by name, finds and inflates views, reports pause
 * and resume to an analytics agent, and tracks whether the app runs in the foreground. A monitor
 * attached in onCreate is resumed in onStart and paused in onStop, so it follows the visible
 * lifetime. Each start for result applies a transition chosen from the intent's animation extra.
 * Fragments are launched by rewriting an intent so that it targets a container activity.
 */
package app.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.FragmentContainerActivity;
import com.google.inject.Inject;
import com.umeng.analytics.MobclickAgent;
import app.core.base.util.AppRunningMonitor;
import app.core.base.util.BrightnessReader;
import app.core.base.util.BrightnessUtil;
import app.base.util.ViewFinder;

/**
 * 基础的activity
 **/
@Deprecated
public class BaseActivity extends BaseActivity2 {

    @Inject
    public LayoutInflater layoutInflater;




    @Override
    public int getId(String id) {
        return ResourceUtils.getResourceId(this, id);
    }

    @Override
    public int getLayoutId(String layoutName) {
        return ResourceUtils.getLayoutId(this, layoutName);
    }

    @Override
    public int getStringId(String stringName) {
        return ResourceUtils.getStringId(this, stringName);
    }

    @Override
    public int getColorId(String resName) {
        return ResourceUtils.getColorId(this, resName);
    }

    @Override
    public int getDimenId(String resName) {
        return ResourceUtils.getDimenId(this, resName);
    }

    @Override
    public int getDrawableId(String resName) {
        return ResourceUtils.getDrawableId(this, resName);
    }

    @Override
    public int getAnimId(String resName) {
        return ResourceUtils.getAnimId(this, resName);
    }

    @Override
    public <T extends View> T view(int id) {
        return ViewFinder.findViewById(this, id);
    }

    @Override
    public <T extends View> T view(View parent, int id) {
        return ViewFinder.findViewIn(parent, id);
    }

    @Override
    public <T extends View> T create(int id) {
        // Inflates with no parent, so the layout root's own layout parameters are not applied. The
        // result is cast unchecked to whatever view type the caller expects.
        return (T) layoutInflater.inflate(id, null, false);
    }

    public AppRunningMonitor appRunningInBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onStart and onStop use this field, and the platform calls onCreate
        // before them.
        appRunningInBackground = AppRunningMonitor.attach(getApplicationContext());
        appRunningInBackground.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        appRunningInBackground.resume();
        // A negative reading is skipped, leaving the window brightness as the system set it.
        float brightness = BrightnessReader.getBrightness(this);
        if (brightness >= 0) {
            BrightnessUtil.setBrightness(this, brightness);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        appRunningInBackground.pause();
    }



    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Without the extra, the default type slides the new screen in from the right while this
        // one holds still.
        int animType = intent.getIntExtra(ActivityAnim.KEY_ANIM_TYPE, ActivityAnim.TYPE_SLIDE_FROM_RIGHT);
        ActivityAnim.AnimPair animPair = ActivityAnim.getEnterAnim(animType);
        if (animPair != null) {
            overridePendingTransition(animPair.enterAnim,
                    animPair.exitAnim);
        }
    }

    /**
     * 启动fragment
     */
    @Override
    public void startFragment(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        // Keeps the package but swaps the target class for the container activity, and the
        // original class name travels in the fragment extra. For example, a component naming a
        // settings fragment becomes an intent for FragmentContainerActivity that carries that
        // fragment's class name.
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        startActivity(intent);
    }

}
