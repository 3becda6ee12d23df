package com.elnoren.mobile.exam.collect;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.exam.view.FaceCollectionController;

import org.json.JSONObject;

/**
 * Starts the face collection an exam page asks for (CLIENT face collection): shows the floating
 * camera window of the exam over the page, in the page's orientation, for the page's collection id.
 */
public class FaceCollectManager {

    private static final FaceCollectManager INSTANCE = new FaceCollectManager();

    private String collectId;
    private int collectType;

    public static FaceCollectManager getInstance() {
        return INSTANCE;
    }

    public String getCollectId() {
        return collectId;
    }

    public int getCollectType() {
        return collectType;
    }

    /**
     * json may give "screenOrientation" (1 portrait, 2 landscape); the activity's orientation is used
     * otherwise.
     */
    public void start(String collectId, int collectType, AppCompatActivity activity, String json) {
        this.collectId = collectId;
        this.collectType = collectType;
        int orientation = activity.getResources().getConfiguration().orientation;
        try {
            orientation = new JSONObject(json).optInt("screenOrientation", orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FaceCollectionController.getInstance().show(activity,
                orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
    }

    /** Ends the collection: the camera window is closed. */
    public void stop() {
        collectId = null;
        FaceCollectionController.getInstance().releaseWindow();
    }

    /**
     * The bridge hands on every activity result of the page. The camera window is a view, not a screen
     * started for a result, so no result belongs to this manager and none is used.
     */
    public void onScreenCaptureResult(int requestCode, int resultCode, Intent data) {
    }
}
