/*
 * Handles a WebView's browser-side callbacks for an Activity: file uploads, full-screen video,
 * geolocation prompts and JavaScript alert and confirm dialogs. A file request enters through
 * onShowFileChooser or either openFileChooser overload and is stored in the filePathCallback field
 * by startFileChooser. chooseByAcceptType then picks a launcher from the page's accept type or the
 * acceptType field, asking for runtime permissions first where needed. Every launcher starts an
 * activity with request code 12, and camera captures record their target file in cameraFilePath.
 * onShowCustomView and onHideCustomView work as a pair, sharing videoContainer, customViewCallback
 * and the saved orientation and system UI state.
 */
package app.web.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.fanzhou.R;

import app.misavio.AppConstants;
import e.g.u.v0.topicutil.NotchUtils;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.AppConfig2;
import app.net.http2.StringUtils3;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.net.URL;
import java.util.Objects;

public class FileChooserClient extends BaseChromeClient {

    /**
     * These constants are compared with the acceptType field in chooseByAcceptType; any other
     * non-empty value there leads to launchAllSources.
     */
    public static final String FILE_TYPE = "file";
    public static final String IMAGE_TYPE = "image";
    public static final String IMAGE_FILE_TYPE = "image_file";

    /**
     * imageMimeType sets the picker type in launchImageFileChooser, and audioMimeType is matched
     * against the page's accept value in chooseByAcceptType.
     */
    public final String imageMimeType = "image/*";
    public final String videoMimeType = "video/*";
    public final String audioMimeType = "audio/*";

    public Activity activity;
    /**
     * Set while a full-screen view is showing and cleared in onHideCustomView; dismissCustomView
     * uses it to end that view from outside.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Both saved values are captured in onShowCustomView before landscape is forced and the system
     * UI flags change, and onHideCustomView writes them back.
     */
    public int savedOrientation;
    public int savedSystemUiVisibility;

    /**
     * Non-null only while a full-screen view is attached to the decor view; onShowCustomView tests
     * it to catch a second show, and onHideCustomView tests it to skip when nothing is shown.
     */
    public ViewGroup videoContainer;

    public FileChooserClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only notifies the WebView through its callback; the layout and orientation are put back in
     * onHideCustomView. Nothing happens if no view is showing.
     */
    public void dismissCustomView() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    /**
     * Without both storage-read and camera permission this only requests them (request code 0) and
     * returns, so the caller must try again after the user grants them. Otherwise the photo goes
     * to a file named after the current millisecond time with a .jpg suffix, under
     * AppConstants.baseDir plus "images/".
     */
    public void launchCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            return;
        }
        File cameraFile = new File(AppConstants.baseDir + "images/", System.currentTimeMillis() + ".jpg");
        // The capture is written into this file rather than returned in the result, so the path is
        // kept to find the photo afterwards.
        cameraFilePath = cameraFile.getAbsolutePath();
        // The images directory has to exist before the camera app can write into it.
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        // The authority must match a FileProvider declared in the manifest, otherwise
        // getUriForFile throws; the content URI lets the camera app write the file without a raw
        // path.
        Uri fileUri = FileProvider.getUriForFile(activity, AppConfig2.applicationId + ".appFileProvider", cameraFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        activity.startActivityForResult(cameraIntent, 12);
    }

    /**
     * Opens a chooser whose main target is the gallery pick from createImagePickIntent, with the
     * camera offered beside it.
     */
    public void launchImagePicker() {
        activity.startActivityForResult(createImagePickIntent(), 12);
    }

    public void launchVideoCapture() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        videoIntent.setType("video/*");
        Intent intent = createChooserIntent(createVideoCaptureIntent());
        intent.putExtra(Intent.EXTRA_INTENT, videoIntent);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Built like launchVideoCapture, with sound recording in place of video capture.
     */
    public void launchAudioRecorder() {
        Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        audioIntent.addCategory(Intent.CATEGORY_OPENABLE);
        audioIntent.setType("audio/*");
        Intent intent = createChooserIntent(createAudioCaptureIntent());
        intent.putExtra(Intent.EXTRA_INTENT, audioIntent);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Plain system content picker for any type, with no chooser and no permission check.
     */
    public void launchContentPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 12);
    }

    /**
     * The chooser's main target is a content picker for any type, with camera, video capture and
     * audio recording offered as extra entries; createCameraIntent runs its own permission check
     * here as well.
     */
    public void launchAllSources() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent(), createVideoCaptureIntent(), createAudioCaptureIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooser, 12);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Dialogs are built on the parent activity when this one is embedded in another, else on
        // the activity itself; the JavaScript dialog callbacks below choose the same way.
        Activity parent = activity.getParent();
        if (parent == null) {
            parent = activity;
        }
        CustomerDialog dialog = new CustomerDialog(parent);
        dialog.setMessageText(origin + " wants to use your location.");
        dialog.setConfirmButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // The third argument false means the decision is not retained, so the page is
                // asked again the next time it wants the location.
                callback.invoke(origin, true, false);
            }
        });
        dialog.setCancelButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.invoke(origin, false, false);
            }
        });
        // Not cancelable, so the only way out is one of the two buttons, and each of them answers
        // the callback.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onHideCustomView() {
        // No full-screen view is attached, so there is no state to restore.
        if (videoContainer == null) {
            return;
        }
        if (progressListener != null && progressListener.getTitleView() != null) {
            progressListener.getTitleView().setVisibility(View.VISIBLE);
        }
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Teardown runs in reverse of onShowCustomView: detach the video, remove the container
        // from the decor view, then restore the saved system UI flags and orientation.
        videoContainer.removeAllViews();
        decorView.setBackgroundColor(0);
        decorView.removeView(videoContainer);
        videoContainer = null;
        activity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
        activity.setRequestedOrientation(savedOrientation);
        // With the callback cleared, dismissCustomView does nothing until the next show.
        customViewCallback = null;
        if (videoListener != null) {
            videoListener.onAction();
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        Activity parent = activity.getParent();
        if (parent == null) {
            parent = activity;
        }
        CustomerDialog dialog = new CustomerDialog(parent);
        dialog.setMessageText(message);
        dialog.setConfirmButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                result.confirm();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
        Activity parent = activity.getParent();
        if (parent == null) {
            parent = activity;
        }
        CustomerDialog dialog = new CustomerDialog(parent);
        dialog.setMessageText(message);
        dialog.setConfirmButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                result.confirm();
            }
        });
        dialog.setCancelButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                result.cancel();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger.debug("web title: " + title);
        if (title != null) {
            try {
                // A title that only repeats the page URL (with or without scheme) is shown as empty
                String url = view.getUrl();
                if (Objects.equals(title, url) || Objects.equals(title, url.substring(new URL(url).getProtocol().length() + 3))) {
                    title = "";
                }
            } catch (Exception e) {
                // A URL that cannot be parsed lands here and leaves the title unchanged.
                e.printStackTrace();
            }
        }
        super.onReceivedTitle(view, title);
        // The page listener hears only non-empty titles, and only while pageUrl is empty.
        if (pageListener != null && StringUtils3.isEmpty(pageUrl) && !StringUtils3.isEmpty(title)) {
            pageListener.onReceivedTitle(view, title);
        }
    }

    /**
     * Same permission check and file setup as launchCamera, but the intent is returned for use
     * inside a chooser; when permission is missing it requests it and returns null.
     */
    private Intent createCameraIntent() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            return null;
        }
        File cameraFile = new File(AppConstants.baseDir + "images/", System.currentTimeMillis() + ".jpg");
        this.cameraFilePath = cameraFile.getAbsolutePath();
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        Uri fileUri = FileProvider.getUriForFile(activity, AppConfig2.applicationId + ".appFileProvider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return intent;
    }

    private Intent createImagePickIntent() {
        // ACTION_PICK on the external images collection is the chooser's main target, and the
        // camera intent is its one extra entry.
        Intent pictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent intent = createChooserIntent(new Intent[]{createCameraIntent()});
        intent.putExtra(Intent.EXTRA_INTENT, pictureIntent);
        return intent;
    }

    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A show request while a view is already showing ends the current view instead of stacking
        // a second one, through the WebView callback when one is held and otherwise by direct
        // teardown; the new view is not shown.
        if (videoContainer != null) {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            } else {
                onHideCustomView();
            }
            return;
        }
        // The listener sees the view before any layout changes are made.
        if (videoListener != null) {
            videoListener.onActionView(view);
        }

        videoContainer = new VideoContainer(view.getContext());
        // Both values are saved before they are overwritten below, so onHideCustomView can restore
        // them.
        savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        savedOrientation = this.activity.getRequestedOrientation();
        customViewCallback = callback;
        if (progressListener != null && progressListener.getTitleView() != null) {
            progressListener.getTitleView().setVisibility(View.GONE);
        }
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Two parameter objects: the outer one makes the container fill the decor view, the inner
        // one makes the video fill the container, and only the inner one gets the notch margin.
        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams layoutParameter2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On devices with a notch the video is moved in from the left edge by the status bar
        // height.
        if (NotchUtils.hasNotch(activity)) {
            layoutParameter2.leftMargin = NotchUtils.getStatusBarHeight(activity);
        }
        videoContainer.addView(view, layoutParameter2);
        videoContainer.setBackgroundColor(0xff000000);
        decorView.addView(videoContainer, layoutParameters);

        // The old flags were saved above; after these calls the system UI flags are replaced and
        // the screen is locked to landscape until onHideCustomView.
        this.activity.getWindow().getDecorView().setSystemUiVisibility(0x00000F06);
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webview, final ValueCallback<Uri[]> filePathCallbacks, FileChooserParams fileChooserParams) {
        // Adapts the array callback to the single-Uri callback that startFileChooser takes, so
        // every entry point shares one path. Only the first accept type is used; an empty array
        // throws, is caught, and the method returns false, reporting the chooser as not handled.
        boolean flag = true;
        try {
            ValueCallback<Uri> callback = new ValueCallback<Uri>() {
                public void onReceiveValue(Uri uri) {
                    try {
                        Uri[] uris = new Uri[0];
                        // A null Uri becomes an empty array, so picking nothing reaches the page
                        // as [] rather than null.
                        if (uri != null) {
                            uris = new Uri[]{uri};
                        }
                        filePathCallbacks.onReceiveValue(uris);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            String s = fileChooserParams.getAcceptTypes()[0];
            startFileChooser(callback, s);
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public void startFileChooser(ValueCallback<Uri> callback, String acceptType) {
        // A request that arrives while another is pending is dropped without its callback being
        // answered; the pending one has to be answered or cleared by clearFilePathCallback first.
        if (filePathCallback != null) {
            return;
        }
        filePathCallback = callback;
        // Reset so the path of an earlier capture cannot be taken as belonging to this request.
        cameraFilePath = null;
        chooseByAcceptType(acceptType);
    }

    private void chooseByAcceptType(String accept) {
        if (StringUtils3.isEmpty(accept) && StringUtils3.isEmpty(acceptType)) {
            launchContentPicker();
        } else if (StringUtils3.isEmpty(acceptType)) {
            if (StringUtils3.isEmpty(accept)) {
                return;
            }
            if (StringUtils3.matches("image/*", accept)) {
                new RxPermissions((FragmentActivity) activity)
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        launchImagePicker();
                    } else {
                        // On denial the pending callback is answered with null, so the page is not
                        // left waiting and startFileChooser will take the next request.
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.public_permission_file_chooser));
                        clearFilePathCallback();
                    }
                });

            } else if (StringUtils3.matches("video/*", accept)) {
                new RxPermissions((FragmentActivity) activity)
                        .requestEach(Manifest.permission.CAMERA).subscribe(result -> {
                    if (result.granted) {
                        launchVideoCapture();
                    } else {
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.public_permission_camera));
                        clearFilePathCallback();
                    }
                });
            } else if (StringUtils3.matches(audioMimeType, accept)) {
                new RxPermissions((FragmentActivity) activity)
                        .requestEach(Manifest.permission.RECORD_AUDIO).subscribe(result -> {
                    if (result.granted) {
                        launchAudioRecorder();
                    } else {
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.public_permission_record_audio));
                        clearFilePathCallback();
                    }
                });
            } else {
                launchContentPicker();
            }
        } else {
            //文件目录直接进入文件管理
            if (acceptType.equals(IMAGE_TYPE)) {
                //图片目录分为拍照和文件选取
                new RxPermissions((FragmentActivity) activity)
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        launchImagePicker();
                    } else {
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.public_permission_file_chooser));
                        clearFilePathCallback();
                    }
                });
            } else if (acceptType.equals(IMAGE_FILE_TYPE)) {
                //图片目录分为拍照和文件选取
                new RxPermissions((FragmentActivity) activity)
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        launchImageFileChooser();
                    } else {
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.public_permission_file_chooser));
                        clearFilePathCallback();
                    }
                });
            } else if (acceptType.equals(FILE_TYPE)) {
                // The file type goes straight to the chooser with no permission request.
                launchFileChooser();
            } else {
                //所有资源需要进行分管理相应权限
                new RxPermissions((FragmentActivity) activity)
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(granted -> {
                    // request emits true only when all three permissions are granted; a single
                    // denial gives the toast and clears the callback.
                    if (granted) {
                        launchAllSources();
                    } else {
                        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.public_permission_file_chooser2));
                        clearFilePathCallback();
                    }
                });

            }
        }
    }

    /**
     * Chooser with no extra entries around a content picker for any type.
     */
    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = createChooserIntent(new Intent[0]);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        this.activity.startActivityForResult(chooser, 12);
    }

    /**
     * Content picker limited to images, with the camera offered as an extra entry.
     */
    private void launchImageFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(imageMimeType);
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooser, 12);
    }

    private void clearFilePathCallback() {
        // Answering with null ends the request on the page side, and nulling the field lets
        // startFileChooser accept the next one.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * The one-argument form passes an empty accept type, so the choice falls to the acceptType
     * field or the content picker; in the three-argument form the capture argument is ignored.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        startFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        startFileChooser(uploadMsg, acceptType);
    }

    private Intent createChooserIntent(Intent... intents) {
        // The varargs become EXTRA_INITIAL_INTENTS, shown as extra entries next to the
        // EXTRA_INTENT target that each caller puts in afterwards.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }

    /**
     * Black-backed frame that holds the full-screen video inside the decor view.
     */
    public static class VideoContainer extends FrameLayout {
        public VideoContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }
    }
}
