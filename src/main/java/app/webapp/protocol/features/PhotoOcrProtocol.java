/*
 * Runs a camera capture for a page. execute picks a new JPEG file in a cache directory, gives the
 * camera an output Uri for it and starts the capture under REQUEST_PHOTO. onActivityResult then
 * reports the file's path, or an empty path, through triggerEvent. The two calls share photoFile,
 * so the reported path depends on execute having run first.
 */
package app.webapp.protocol.features;

import android.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.json.JSONObject;

import java.io.File;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Takes a photo of text for the page to recognise.
 */
@Protocol(name = "CLIENT_PHOTO_OCR")
public class PhotoOcrProtocol extends BaseProtocol {

    public PhotoOcrProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    public static final int REQUEST_PHOTO = 0x7A03;

    /**
     * Replaced on each execute, so a second capture started before the first result arrives makes
     * the result report the newer file.
     */
    private File photoFile;

    /**
     * Takes a photo of the text to recognise; the page gets {"path": photo file} to recognise it, or
     * {"path": ""} when the user cancels.
     */
    @Override
    public void execute(String data) {
        // The external cache is used when available, otherwise the internal cache. The current
        // milliseconds in the name keep captures apart.
        photoFile = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                "ocr_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The content Uri comes from the FileProvider with authority package name plus
            // ".fileprovider". The write grant lets the camera app store the photo there.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            // If the FileProvider call throws, a plain file Uri is used instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        startActivityForResultFromActivity(intent, REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PHOTO) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The path is reported only for RESULT_OK with a non-null, existing file. A cancel or
            // a missing file gives "".
            json.put("path", resultCode == Activity.RESULT_OK && photoFile != null && photoFile.exists() ? photoFile.getAbsolutePath() : "");
            triggerEvent(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
