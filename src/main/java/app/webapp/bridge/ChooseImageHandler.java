/*
 * Handles a web page's request to pick or capture images or videos and sends the outcome back to
 * the page. handle parses the JSON request into the public option fields. By cameraType it then
 * starts the bridge camera, a video picker, the system camera after a permission check, the album
 * screen, or a two-option popup. Each screen reports back through onActivityResult, which collects
 * AlbumItem entries in selectedItems. Those entries then go to one of three places: the bridge's
 * upload-list screen, the third-party cloud after compression, or a Base64
 * CLIENT_CHOOSE_IMAGE_RESULT message per image. The option fields that handle sets are shared
 * state read by these later callbacks, so handle must run before any result arrives.
 */
package app.webapp.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;

import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.ui.WebClient;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import json.ExtraKeys;
import app.core.util.BitmapUtil;
import app.net.http2.StringUtils3;
import app.net.http2.ToastUtil;
import app.misavio.AppConstants;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.widget.ToastUtils2;
import app.widget.SimpleAnimationListener;
import topic.body.ImageCropHelper;
import app.study.mobile.util.FileEncoder;
import app.chat.mediapick.BaseProtocol;
import app.chat.mediapick.ChatSelectBridge;
import app.peltemex.PelteMexPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered under the protocol name CLIENT_CHOOSE_IMAGE and also acts as the popup's click
 * listener, so a single instance keeps the request options and the selection between handle and
 * onActivityResult.
 */
@Protocol(name = "CLIENT_CHOOSE_IMAGE")
public class ChooseImageHandler extends BaseProtocol implements View.OnClickListener {

    /**
     * Values of cameraType, read from the request key "camare"; any value handle does not branch
     * on, including TYPE_UPLOAD_LIST and the -1 default, falls back to the choice popup.
     */
    public static final int TYPE_DEFAULT = 0;//添加照片
    public static final int TYPE_VIDEO = 2;//添加视频
    public static final int TYPE_UPLOAD_LIST = 3;//上传列表
    public static final int TYPE_THIRD_PARTY = 4;//三方图片或视频
    public static final int TYPE_OTHER_5 = 5;
    public static final int TYPE_OTHER_6 = 6;
    public static final int TYPE_OTHER_7 = 7;

    /**
     * onActivityResult tells returning screens apart only by these codes, so they must stay
     * distinct from each other and from CropImage's crop request code.
     */
    public static final int REQUEST_CAMERA = 65361;//相机
    public static final int REQUEST_ALBUM = 65362;//相册
    public static final int REQUEST_JCAMERA = 65367;//JCamera

    public static final int ROTATION_180 = 180;

    /**
     * REQUEST_IMAGE_PICK and REQUEST_VIDEO_PICK are both handed to startVideoSelect, and
     * REQUEST_MULTI_IMAGE is the code the upload-list screen returns with.
     */
    public static int REQUEST_IMAGE_PICK = 65364;
    public static int REQUEST_VIDEO_PICK = 65365;
    public static int REQUEST_MULTI_IMAGE = 65366;

    public static final int MAX_PIXELS = 1024;
    /**
     * Target longest side, in pixels, that compressToFile samples down toward when the request
     * gives no maxSideWidth.
     */
    public static final int DEFAULT_MAX_SIDE_WIDTH = 850;

    /**
     * Set by handle, then read again in onActivityResult to pick the upload route and echoed in
     * cancel results.
     */
    public int cameraType;
    /**
     * Cleared at the start of each request, filled by returning screens, replaced wholesale by the
     * album's multi-select result, and cleared after an upload is started or finished.
     */
    public List<AlbumItem> selectedItems = new ArrayList<AlbumItem>();
    /**
     * The literal 9 is immediately overridden by the resource value in the constructor, and a
     * request may override it again; unlike maxSideWidth it keeps the previous value when the key
     * is absent.
     */
    public int maxImageCount = 9;
    public ChatSelectBridge mediaChooser;


    public ChooseImageHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);

        maxImageCount = activity.getResources().getInteger(com.fanzhou.R.integer.img_choose_maxSize);

        slideInAnimation = AnimationUtils.loadAnimation(this.activity, com.elnoren.mobile.R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this.activity, com.elnoren.mobile.R.anim.slide_out_bottom);

        // Builds optionPopup up front so toggleChoicePopup, which dereferences it, has an instance
        // before any request arrives.
        showChoicePopup();
        // The popup listener only reads mediaChooser when an option is chosen later, so it can be
        // created after showChoicePopup.
        mediaChooser = new ChatSelectBridge();
    }

    /**
     * True while the slide-out animation runs, so a second hide request does not restart it.
     */
    public boolean isAnimating = false;
    public boolean singleImage = false;
    public boolean allowsEditing;
    /**
     * -1 means "use the default quality of 30" in compressToFile.
     */
    public double compressQuality = -1;
    public int maxSideWidth = DEFAULT_MAX_SIDE_WIDTH;
    public long maxVideoSize;
    /**
     * Bound to the looper of the thread that constructs the handler; sendResultDelayed posts
     * through it to leave the background task thread.
     */
    public Handler uiHandler = new Handler();
    public int cropCover = 0;
    public String uploadParams;
    public String uploadConfig;

    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public PelteMexPopup optionPopup;
    /**
     * Output file of the system camera; written by startCameraCapture and read when REQUEST_CAMERA
     * returns.
     */
    public File photoFile;
    public String tempPath;
    public File tempFile;

    @Override
    public void handle(String requestData) {
        try {
            // Drops leftovers from an earlier request before any new screen adds items.
            selectedItems.clear();
            if (requestData != null) {
                JSONObject jsonObject = new JSONObject(requestData);
                singleImage = jsonObject.optBoolean("singleImage");
                // A missing key gives -1, which matches no branch below and ends in the popup.
                cameraType = jsonObject.optInt("camare", -1);
                allowsEditing = jsonObject.optBoolean("allowsEditing", true);
                // optDouble yields NaN for a missing key; NaN fails compressToFile's "<= 1" check,
                // so quality stays 30, the same as -1.
                compressQuality = jsonObject.optDouble("compressQuality");
                maxImageCount = jsonObject.optInt("maxImageCount", maxImageCount);
                // Resets to 850 when absent instead of keeping the value from the previous
                // request.
                maxSideWidth = jsonObject.optInt("maxSideWidth", DEFAULT_MAX_SIDE_WIDTH);
                maxVideoSize = jsonObject.optLong("maxVideoSize");
                cropCover = jsonObject.optInt("isCropCover", 0);
                uploadParams = jsonObject.optString("uploadParams");
                uploadConfig = jsonObject.optString("uploadConfig");
                // Modes 0 and 5 open the bridge camera with mode value 257, while mode 7 below
                // passes 259; both return with REQUEST_JCAMERA.
                if (cameraType == TYPE_DEFAULT || cameraType == TYPE_OTHER_5) {
                    mediaChooser.startCamera(getFragment(), maxImageCount, cropCover, 257, REQUEST_JCAMERA);
                } else if (cameraType == TYPE_VIDEO) {
                    ChatSelectBridge.startVideoSelect(getFragment(), REQUEST_IMAGE_PICK, REQUEST_VIDEO_PICK);
                } else if (cameraType == TYPE_THIRD_PARTY) {
                    // A missing key reads as 0, so third-party requests default to the system
                    // camera; values other than 0, 1 and 2 start nothing.
                    int thirdDataType = jsonObject.optInt("thirdDataType");
                    if (thirdDataType == 0) {
                        requestCameraPermission();
                    } else if (thirdDataType == 1) {
                        fallbackToAlbum();
                    } else if (thirdDataType == 2) {
                        ChatSelectBridge.startVideoSelect(getFragment(), REQUEST_IMAGE_PICK, REQUEST_VIDEO_PICK);
                    }
                } else if (cameraType == TYPE_OTHER_6) {
                    startAlbumActivity();
                } else if (cameraType == TYPE_OTHER_7) {
                    mediaChooser.startCamera(getFragment(), maxImageCount, cropCover, 259, REQUEST_JCAMERA);
                } else {
                    fallbackToAlbum();
                }
            } else {
                fallbackToAlbum();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fallbackToAlbum();
        }
    }

    /**
     * Rebuilds the camera/album choice popup and shows it; it does not open the album directly.
     */
    private void fallbackToAlbum() {
        showChoicePopup();
        toggleChoicePopup(true);
    }

    /**
     * onOptionSelected compares the chosen value against these same two resource strings, so
     * labels and comparisons must stay in step.
     */
    private List<String> buildPopupOptions() {
        List<String> list = new ArrayList<>();
        list.add(String.valueOf(activity.getResources().getString(com.elnoren.mobile.R.string.choose_camera)));
        list.add(String.valueOf(activity.getResources().getString(com.elnoren.mobile.R.string.choose_pick)));
        return list;
    }

    /**
     * Single mode limits the album to one image and asks it to crop when editing is allowed; the
     * path comes back as "cutImagePath". Multi mode passes the current selection and limit, and
     * the list comes back as "selectedBmp".
     */
    private void startAlbumActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        if (singleImage) {
            intent.putExtra("imgMaxSize", 1);
            intent.putExtra("albumChooseModle", 0);
            if (allowsEditing) {
                intent.putExtra("crop", true);
                intent.putExtra("setOutputSixe", false);//使用默认尺寸
            }
        } else {
            intent.putExtra("selectedBmp", (Serializable) selectedItems);
            intent.putExtra(ExtraKeys.KEY_MODE, 1);
            intent.putExtra("imgMaxSize", maxImageCount);
        }
        getFragment().startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Reached only after both camera and storage permissions are granted; returns with a toast
     * when external storage is not mounted, so no result is ever sent for that case.
     */
    private void startCameraCapture() {
        String phoneStatus = Environment.getExternalStorageState();
        if (!phoneStatus.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(activity, com.fanzhou.R.string.msg_no_sdcard);
            return;
        }

        // Define the file-name to save photo taken by Camera activity
        String photoSaveDir = ImageCropHelper.getCropImageDir();
        // A millisecond timestamp names the file, e.g. 1700000000000.jpg, inside the crop image
        // directory.
        photoFile = new File(photoSaveDir, System.currentTimeMillis() + ".jpg");
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        // Create an implicit intent, for image capture.
        Uri photoUri = FileProvider.getUriForFile(activity, String.format("%s.appFileProvider", StudyBuildConfig.APPLICATION_ID), photoFile);
        Intent chooseIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        chooseIntent.putExtra("orientation", 0);
        // With EXTRA_OUTPUT the camera writes the full-size photo to photoFile and the returned
        // Intent may carry no data, which is why the camera branch reads photoFile instead of
        // data.
        chooseIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Start Camera app
        getFragment().startActivityForResult(chooseIntent, REQUEST_CAMERA);
    }

    /**
     * Reports result -1 together with the request's cameraType; only the two video-pick branches
     * call this.
     */
    private void sendCancelResult() {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", -1);
            resultJson.put("camera", cameraType);
            sendResult("CLIENT_CHOOSE_IMAGE_RESULT", resultJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each image becomes its own message with a one-element "files" array, so picking three images
     * yields three results to the page.
     */
    private void uploadSelectedImages() {
        client.showLoading(activity.getString(com.fanzhou.R.string.common_please_wait));
        // Works on a copy because the completion callbacks clear selectedItems.
        final List<AlbumItem> itemsToSend = new ArrayList<AlbumItem>(selectedItems);
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {

            @Override
            public List<String> doInBackground() {
                for (AlbumItem albumItem : itemsToSend) {
                    try {
                        JSONObject itemJson = buildUploadJson(albumItem);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(itemJson);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("files", jsonArray);
                        // Results are built off the UI thread but handed to uiHandler so
                        // sendResult runs on its thread.
                        sendResultDelayed(resultJson.toString());
                    } catch (Exception e) {
                        // A failing item is logged and skipped; the loop continues with the rest.
                        e.printStackTrace();
                    }
                }
                // The callbacks ignore the value; they only hide the loading view and clear the
                // selection.
                return null;
            }
        }).execute(getFragment(), new TaskCallback<Object>() {
            @Override
            public void onComplete(Object d) {
                webClient.hideLoading();
                selectedItems.clear();
            }

            @Override
            public void onError(Throwable e) {
                webClient.hideLoading();
                selectedItems.clear();
            }
        });
    }

    /**
     * Items flagged as original keep their path; the others are compressed into timestamped JPEGs
     * under topicimg/zipimg, and the resulting list goes to the third-party cloud upload.
     */
    private void compressAndUploadImages() {
        client.showLoading(activity.getString(com.fanzhou.R.string.common_please_wait));
        final List<AlbumItem> itemsToCompress = new ArrayList<AlbumItem>(selectedItems);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<AlbumItem>>() {

            @Override
            public List<AlbumItem> doInBackground() {
                List<AlbumItem> compressedList = new ArrayList<AlbumItem>();
                for (AlbumItem albumItem : itemsToCompress) {
                    try {
                        String filePath = albumItem.getMediaPath();
                        AlbumItem compressedItem = new AlbumItem();
                        if (albumItem.isUploadOriginal()) {
                            compressedItem.setMediaPath(filePath);
                            compressedItem.setUploadOriginal(true);
                        } else {
                            String fileName = (new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())) + ".jpg";
                            File saveFile = new File(AppConstants.baseDir + "/topicimg/zipimg/", fileName);
                            if (!saveFile.getParentFile().exists()) {
                                saveFile.getParentFile().mkdirs();
                            }
                            compressToFile(filePath, saveFile.getAbsolutePath());
                            compressedItem.setMediaPath(saveFile.getAbsolutePath());
                            compressedItem.setUploadOriginal(false);
                        }
                        compressedList.add(compressedItem);
                    } catch (Exception e) {
                        // An item whose compression throws is left out of the uploaded list.
                        e.printStackTrace();

                    }
                }
                return compressedList;
            }
        }).execute(getFragment(), new TaskCallback<List<AlbumItem>>() {
            @Override
            public void onComplete(List<AlbumItem> list) {
                // When the activity is finishing, nothing is uploaded and the loading view is left
                // as is.
                if (activity.isFinishing()) {
                    return;
                }
                webClient.hideLoading();
                // An empty list uploads nothing and leaves selectedItems untouched.
                if (list != null && !list.isEmpty()) {
                    mediaChooser.uploadImagesToThirdCloud(activity, list, ChooseImageHandler.this);
                    selectedItems.clear();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Decodes only the bounds first, then picks a power-of-two sample size from how far the
     * longest side exceeds maxSideWidth, decodes, and writes a JPEG.
     */
    private void compressToFile(String sourcePath, String outputPath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            // Example: a 4000x3000 photo with maxSideWidth 850 gives 4000/850 ≈ 4.7, which maps to
            // 4, so the image decodes at 1000x750. Ratios up to 1.5 stay below 2 and decode at
            // full size.
            float cropRadio = Math.max(options.outWidth, options.outHeight) / (float) maxSideWidth;
            if (cropRadio > 8) {
                cropRadio = 16;
            } else if (cropRadio >= 6) {
                cropRadio = 8;
            } else if (cropRadio >= 3) {
                cropRadio = 4;
            } else if (cropRadio > 1.5) {
                cropRadio = 2;
            }
            if (cropRadio >= 2) {
                options.inSampleSize = (int) cropRadio;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(sourcePath, options);
            // A requested compressQuality of 0.8 becomes 80; values above 1 keep the default 30.
            int quality = 30;
            if (compressQuality != -1 && compressQuality <= 1) {
                quality = (int) (compressQuality * 100);
            }
            BitmapUtil.saveBitmap(bitmap, outputPath, Bitmap.CompressFormat.JPEG, quality);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
        } finally {
            // Recycles the decoded bitmap whether or not saving succeeded.
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        }
    }

    /**
     * RxPermissions emits a single true only when both permissions are granted. The activity must
     * be a FragmentActivity for the cast.
     */
    private void requestCameraPermission() {
        new RxPermissions((FragmentActivity) getActivity()).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        startCameraCapture();
                    } else {
                        ToastUtils2.showToast(getActivity(), com.fanzhou.R.string.fz_permission_camera_write_external_storage);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both the cancel button and the root layout close the popup.
        if (v.getId() == com.elnoren.mobile.R.id.choose_canncel || v.getId() == com.elnoren.mobile.R.id.rlMain) {
            toggleChoicePopup(false);
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Mirrored orientations, a missing tag and
     * read failures all give 0, meaning no rotation.
     */
    public static int readExifRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface
                    .ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Not timed: it only queues sendResult on uiHandler's thread, in the order the posts were
     * made.
     */
    private void sendResultDelayed(final String result) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                sendResult("CLIENT_CHOOSE_IMAGE_RESULT", result);
            }
        });
    }

    /**
     * Each call replaces optionPopup with a new popup. The camera option opens the bridge camera
     * (mode 257), not the system camera, and cancelling sends nothing to the page.
     */
    public void showChoicePopup() {
        optionPopup = new PelteMexPopup();
        optionPopup.showOptions(activity, buildPopupOptions());
        optionPopup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOptionSelected(String value) {
                if (StringUtils3.isEqual(value, activity.getResources().getString(com.elnoren.mobile.R.string.choose_camera))) {
                    mediaChooser.startCamera(getFragment(), maxImageCount, cropCover,
                            257, REQUEST_JCAMERA);
                } else if (StringUtils3.isEqual(value, activity.getResources().getString(com.elnoren.mobile.R.string
                        .choose_pick))) {
                    startAlbumActivity();
                }
            }
        });
    }

    /**
     * Showing is immediate. Hiding plays the slide-out animation on the popup's content view and
     * dismisses only in onAnimationEnd. isAnimating makes a hide request during that animation a
     * no-op.
     */
    private void toggleChoicePopup(boolean show) {
        if (show && !optionPopup.isShowing()) {
            optionPopup.show(contentView);
        } else if (!show && optionPopup.isShowing()) {
            if (!isAnimating) {
                slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        optionPopup.dismiss();
                        isAnimating = false;
                    }
                });
                optionPopup.popupWindow.getContentView().startAnimation(slideOutAnimation);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set by the image branches once selectedItems holds something to send; the video branches
        // hand their result to mediaChooser directly instead.
        boolean isNeedUpload = false;
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoFile == null) {
                    return;
                }
                // A single editable photo goes to a 1:1 crop first and is added only when
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE returns.
                if (singleImage && allowsEditing) {
                    ImageCropHelper.startCropFromFragment(getFragment(),
                            Uri.fromFile(photoFile).toString(), 1, 1, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                } else {
                    // Rotated photos are decoded at half size, turned upright and saved as a new
                    // file. For example, a 4000x3000 shot tagged 90 degrees decodes at 2000x1500
                    // and is saved as 1500x2000.
                    int rotation = readExifRotation(photoFile.getPath());
                    if (rotation != 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap bmp = BitmapFactory.decodeFile(photoFile.getPath(), options);
                        File rotatedFile = rotateAndSaveBitmap(rotation, bmp);
                        AlbumItem albumItem = new AlbumItem();
                        albumItem.setMediaPath(rotatedFile.getPath());
                        // Only the decoded bitmap is recycled here; rotateAndSaveBitmap has
                        // already written its rotated copy.
                        bmp.recycle();
                        selectedItems.add(albumItem);
                    } else {
                        AlbumItem albumItem = new AlbumItem();
                        albumItem.setMediaPath(photoFile.getPath());
                        selectedItems.add(albumItem);

                    }
                    isNeedUpload = true;
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                if (singleImage && allowsEditing) {
                    String imgPath = data.getStringExtra("cutImagePath");
                    if (StringUtils3.isEmpty(imgPath)) {
                        return;
                    }
                    // A content URI is resolved to a file path through the media DATA column; if
                    // the query finds no row, the content URI itself is kept as the path.
                    if (imgPath.startsWith("content://")) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualImageCursor = activity.getContentResolver().query(Uri.parse(imgPath),
                                proj, null, null, null);
                        if (null != actualImageCursor) {
                            if (actualImageCursor.moveToFirst()) {
                                int actualImageColumnIndex = actualImageCursor.getColumnIndexOrThrow(proj[0]);
                                actualImageCursor.moveToFirst();
                                imgPath = actualImageCursor.getString(actualImageColumnIndex);
                            }
                            actualImageCursor.close();
                        }
                    } else if (imgPath.startsWith("file://")) {
                        imgPath = imgPath.substring(7);
                    }
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setMediaPath(imgPath);
                    selectedItems.add(albumItem);
                } else {
                    // Replaces the list object itself with the album's returned selection, which
                    // already includes the items passed in as "selectedBmp".
                    selectedItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                }
                isNeedUpload = true;
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                AlbumItem albumItem = new AlbumItem();
                albumItem.setMediaPath(result.getUri().getSchemeSpecificPart());
                selectedItems.add(albumItem);
                isNeedUpload = true;
            }
        } else if (requestCode == REQUEST_IMAGE_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (cameraType == TYPE_THIRD_PARTY) {
                    processPickedVideo(uri);
                } else {
                    mediaChooser.processVideo(activity, uri, cameraType, maxVideoSize, this);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_VIDEO_PICK) {
            // Unlike the branch above, any result other than OK with data, including a missing
            // Intent, reports a cancel.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("video_uri");
                Uri uri = Uri.parse(path);
                if (cameraType == TYPE_THIRD_PARTY) {
                    processPickedVideo(uri);
                } else {
                    mediaChooser.processVideo(activity, uri, cameraType, maxVideoSize, this);
                }
            } else {
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_MULTI_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The upload-list screen returns its outcome as one "images" string, which
                // mediaChooser forwards to the page.
                String imageUris = data.getStringExtra("images");
                mediaChooser.sendCameraResult(imageUris, cameraType, this);
                selectedItems.clear();
            }
        } else if (requestCode == REQUEST_JCAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // optMode 1 means the bridge camera returned photos; any other mode is treated
                    // as a video.
                    if (result.getOptMode() == 1) {
                        List<Uri> imageUris = result.getImageUris();
                        // An empty photo list ends here without sending anything to the page.
                        if (imageUris == null || imageUris.isEmpty()) {
                            return;
                        }
                        for (Uri uri : imageUris) {
                            String imgPath = uri.getSchemeSpecificPart();
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.setMediaPath(imgPath);
                            selectedItems.add(albumItem);
                        }
                        isNeedUpload = true;
                    } else {
                        Uri uri = result.getVideoUri();
                        mediaChooser.processVideo(activity, uri, cameraType, maxVideoSize, this);
                    }
                }
            }
        }
        if (isNeedUpload) {
            // Routes collected images: modes 3, 5, 6 and 7 go to the upload-list screen, mode 4 is
            // compressed for the cloud, and every other mode, including 0 and -1, is
            // Base64-encoded into page messages. A request with camare 3 reaches handle's final
            // else, shows the popup, and its picks land here.
            if (cameraType == TYPE_UPLOAD_LIST
                    || cameraType == TYPE_OTHER_5
                    || cameraType == TYPE_OTHER_6
                    || cameraType == TYPE_OTHER_7) {
                mediaChooser.startUploadList(getFragment(), selectedItems, REQUEST_MULTI_IMAGE, uploadParams, uploadConfig);
            } else if (cameraType == TYPE_THIRD_PARTY) {
                compressAndUploadImages();
            } else {
                uploadSelectedImages();
            }
        }
    }

    private void processPickedVideo(Uri uri) {
        mediaChooser.chooseVideoToThirdCloud(activity, uri, this);
    }

    /**
     * Originals keep their own name. Other items are compressed to a timestamped JPEG, encoded,
     * and then the temporary copy is deleted.
     */
    private JSONObject buildUploadJson(AlbumItem albumItem) {
        JSONObject fileJson = new JSONObject();
        try {
            String filePath = albumItem.getMediaPath();
            String fileName;
            if (albumItem.isUploadOriginal()) {
                File file = new File(filePath);
                fileName = file.getName();
            } else {
                fileName = (new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())) + ".jpg";
                File saveFile = new File(AppConstants.baseDir + "/topicimg/zipimg/", fileName);
                if (!saveFile.getParentFile().exists()) {
                    saveFile.getParentFile().mkdirs();
                }
                compressToFile(filePath, saveFile.getAbsolutePath());
                filePath = saveFile.getAbsolutePath();
                fileName = saveFile.getName();
            }
            // Takes the text after the last dot, so "a.jpg" gives "jpg" and maps to "image/jpeg".
            // A name without a dot yields the whole name, for which the lookup may return null.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(suffix);
            fileJson.put("name", fileName);
            fileJson.put("type", mimeType);
            // The whole file is read and Base64-encoded in memory for the message.
            fileJson.put("data", FileEncoder.encodeFileToBase64(filePath));
            // only the compressed temporary copy is removed, never the user's original
            File file = new File(filePath);
            if (!albumItem.isUploadOriginal() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileJson;
    }

    /**
     * Rotates a copy of bmp by the given degrees and writes it as a quality-100 JPEG with a
     * timestamp name under topicimg. The caller still owns and recycles the input bitmap.
     */
    public static File rotateAndSaveBitmap(int rotation, Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        File dir = new File(AppConstants.baseDir + "/topicimg/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date()) + ".jpg";
        File saveFile = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even when writing failed, so the file may not exist.
        return saveFile;
    }
}
