package app.welvatix;

import android.content.Context;

import java.io.File;

/**
 * The punch screen's photo of an abnormal punch (taken with the camera or picked): whether one is
 * there, its file, taking a new one and dropping it; the face capture reports to it when done.
 */
public interface PhotoHelper {

    boolean hasPhoto();

    File getPhotoFile();

    void takePhoto();

    void clearPhoto();

    void onCaptureFinished();

    File uriToFile(Context context, String uri);
}
