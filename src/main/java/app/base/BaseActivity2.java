package app.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import roboguice.activity.RoboFragmentActivity;

/**
 * Root of the older screens: resource lookups by name, typed view lookups, and fragments started
 * by intent in their own container activity.
 */
public class BaseActivity2 extends RoboFragmentActivity {

    public int getId(String id) {
        return ResourceUtils.getResourceId(this, id);
    }

    public int getLayoutId(String layoutName) {
        return ResourceUtils.getLayoutId(this, layoutName);
    }

    public int getStringId(String stringName) {
        return ResourceUtils.getStringId(this, stringName);
    }

    public int getColorId(String resName) {
        return ResourceUtils.getColorId(this, resName);
    }

    public int getDimenId(String resName) {
        return ResourceUtils.getDimenId(this, resName);
    }

    public int getDrawableId(String resName) {
        return ResourceUtils.getDrawableId(this, resName);
    }

    public int getAnimId(String resName) {
        return ResourceUtils.getAnimId(this, resName);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T create(int layoutId) {
        return (T) LayoutInflater.from(this).inflate(layoutId, null, false);
    }

    /** Starts the fragment that the intent's component names, in its container activity. */
    public void startFragment(Intent intent) {
        startActivity(intent);
    }
}
