/*
 * Base for a Roboguice activity group whose child activities are hosted by its local activity
 * manager. It offers name-based resource lookup, applies a stored brightness when started, and
 * forwards back presses to the current child. Subclasses can also veto finishing the group when a
 * child finishes.
 */
package app.base;

import android.app.Activity;
import android.view.View;

import app.core.base.util.BrightnessReader;
import app.core.base.util.BrightnessUtil;
import app.base.util.ViewFinder;
import roboguice.activity.RoboActivityGroup;

public class BaseActivityGroup extends RoboActivityGroup {

    public <T extends View> T findView(int id) {
        return ViewFinder.findViewById(this, id);
    }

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

    @Override
    public void onStart() {
        super.onStart();
        float brightness = BrightnessReader.getBrightness(this);
        if (brightness >= 0) {
            BrightnessUtil.setBrightness(this, brightness);
        }
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so when there is no current child the back press is ignored and the
        // group stays open.
        Activity activity = getLocalActivityManager().getCurrentActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 是否允许finish
     */
    public boolean isFinishAllowed() {
        return true;
    }

    @Override
    public void finishFromChild(Activity child) {
        if (isFinishAllowed()) {
            super.finishFromChild(child);
        }
    }


}
