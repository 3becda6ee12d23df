/*
 * Lets the user publish a resource folder, optionally with a square picture taken by the camera or
 * picked from the gallery. A toolbar or avatar tap opens a popup. Camera and gallery results come
 * back through onActivityResult and are passed to the system crop action. The cropped file is
 * stored in imagePath and previewed in the icon. Confirming the dialog calls uploadPublish, which
 * hands the folder name and optional image to a DataLoader through SubmitLoaderCallbacks; the
 * screen finishes with RESULT_OK when the server reports success. The flow shares cameraFile,
 * cropFile and imagePath, and needs an intent extra "args" holding a parcelable "resource".
 */
package com.elnoren.mobile.resource.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.CircleImageView;

import app.api.ApiUrls2;
import app.lifecycle.BaseActivity;
import app.base.popup.PopupManager;
import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.AppStorage;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class PublishResourceActivity extends BaseActivity {

    /**
     * Request codes route the camera, crop and gallery results back into onActivityResult;
     * LOADER_ID keys the single submit loader.
     */
    public static final int LOADER_ID = 0xFF01;
    public static final int REQUEST_CAMERA = 0xFFA1;
    public static final int REQUEST_CROP = 0xFFA2;
    public static final int REQUEST_PICK = 0xFFA3;
    /**
     * MAX_IMAGE_SIZE caps the edge of the square crop in pixels, and MIN_IMAGE_SIZE is the floor
     * applied to small gallery images.
     */
    public static final int MAX_IMAGE_SIZE = 1024;
    public static final int MIN_IMAGE_SIZE = 180;

    public View viewContainer;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public RelativeLayout contentLayout;

    public CircleImageView iconView;

    /**
     * resource is read from the launching intent and converted to folderInfo, whose cfid and
     * folder name are what uploadPublish sends.
     */
    public Resource resource;
    public FolderInfo folderInfo;
    /**
     * cameraFile is where the camera app writes the shot and cropFile is the crop output, which
     * onSaveInstanceState keeps. imagePath holds the accepted cropped file and stays null until a
     * crop succeeds; while it is null no image is uploaded.
     */
    public File cameraFile;
    public File cropFile;
    public String imagePath;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public View loadingView;

    /**
     * Must run after setContentView in onCreate, since every lookup reads the inflated layout.
     * Each view gets its own listener instance, which is harmless because the listener keeps no
     * state and dispatches on view id.
     */
    private void initViews() {
        viewContainer = findViewById(R.id.viewContainer);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new ToolbarClickListener());
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("发布域");

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText("发布");
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new ToolbarClickListener());

        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        // Tapping anywhere in the content area opens the same image options as tapping the icon.
        contentLayout.setOnClickListener(new ToolbarClickListener());

        iconView = (CircleImageView) findViewById(R.id.ivIcon);
        iconView.setOnClickListener(new ToolbarClickListener());

        loadingView = findViewById(R.id.viewLoading);
    }

    /**
     * Dispatches by view id: back closes the screen, the right button asks for confirmation before
     * publishing, and the icon or the content area opens the image source popup.
     */
    public class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    showPublishConfirmDialog();
                    break;
                case R.id.ivIcon:
                case R.id.rlContent:
                    showAvatarOptions();
                    break;
            }
        }
    }

    private void pickImageFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, REQUEST_PICK);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button; only the confirm button
     * starts uploadPublish, after dismissing the dialog.
     */
    private void showPublishConfirmDialog() {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText("您的发布将提交至管理员审核\n审核通过后即可在域市场检索及收藏");
        dialog.setConfirmButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                uploadPublish();
            }
        });
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows a full-screen, focusable popup with a transparent background. Tapping the backdrop
     * container or cancel dismisses it. Each source button dismisses the popup before launching
     * its activity.
     */
    private void showAvatarOptions() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_group_avatar_options, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);

        View popupRoot = contentView.findViewById(R.id.viewContainer);
        popupRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // showAtLocation anchors on viewContainer, which initViews must already have set.
        popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().add(popupWindow);
        TextView btnTakePhoto = (TextView) contentView.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                takePhoto();
            }
        });

        TextView btnSelectImage = (TextView) contentView.findViewById(R.id.btnSelectImage);
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                pickImageFromGallery();
            }
        });

        TextView btnCancel = (TextView) contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Builds the multipart request. The field map carries the folder name, and the file map
     * carries the image only when imagePath names an existing file, so a publish without a picture
     * sends just the name. The URL travels in the loader args bundle; the callbacks add the maps
     * to that bundle when the loader is created.
     */
    private void uploadPublish() {
        {
            try {
                String apiUrl = ApiUrls2.getPublishUrl(folderInfo.getCfid());
                HashMap<String, String> fields = new HashMap<String, String>();
                fields.put("circleName", folderInfo.getFolderName());
                HashMap<String, File> files = new HashMap<String, File>();
                if (!StringUtils3.isEmpty(imagePath) && new File(imagePath).exists()) {
                    files.put("file", new File(imagePath));
                }

                Bundle bundle = new Bundle();
                bundle.putString("apiUrl", apiUrl);

                loadingView.setVisibility(View.VISIBLE);
                // initLoader reuses an existing loader with the same id instead of creating one.
                // This is why onLoadFinished destroys it; otherwise a second publish would get the
                // old result rather than a new request.
                getSupportLoaderManager().initLoader(LOADER_ID, bundle, new SubmitLoaderCallbacks(LOADER_ID, fields, files));

            } catch (Exception e) {
                // Failures while building the request are only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs both the storage read and the camera permissions. Without both, it only requests them
     * and returns without starting the camera.
     */
    private void takePhoto() {
        int permissionWriteSDCard = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionWriteSDCard == PackageManager.PERMISSION_GRANTED && permissionCamera == PackageManager.PERMISSION_GRANTED) {
            String dir = getImageDir();
            if (null == dir) {
                ToastUtils2.showTextRes(this, R.string.msg_no_sdcard);
                return;
            }

            // A millisecond timestamp gives each shot its own file name in the images directory.
            cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();
            }

            // The camera app receives a FileProvider content URI rather than a raw file path. The
            // authority is the application id plus ".appFileProvider" and has to match the
            // provider the app declares.
            Uri cameraFileUri = FileProvider.getUriForFile(this, StudyBuildConfig.APPLICATION_ID +
                    ".appFileProvider", cameraFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Returns the app's "images" directory, creating it if needed, or null when external storage
     * is not mounted. Both callers treat null as no SD card and abort.
     */
    private String getImageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File imgDir = AppStorage.getInstance().getDirectory("images");
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }
            return imgDir.toString();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // The result code is not consulted; the flow continues only when the shot file exists.
            if (cameraFile == null || !cameraFile.exists())
                return;
            // The crop reads the shot through a content URI and outputs a MAX_IMAGE_SIZE square.
            cropImage(FileProvider.getUriForFile(this, StudyBuildConfig.APPLICATION_ID +
                    ".appFileProvider", cameraFile).toString(), MAX_IMAGE_SIZE, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            // A cancelled crop leaves the previous image in place.
            if (resultCode != RESULT_OK) {
                return;
            }
            // The crop wrote into cropFile, so its file URI is the source. onCreate restores
            // cropFile from saved state, so this also works after the activity is recreated.
            Uri uri = Uri.fromFile(cropFile);
            if (null == uri)
                return;
            String path = uri.toString();
            if (path.startsWith("content://")) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Uri uritemp = Uri.parse(path);
                Cursor cursor = this.getContentResolver().query(uritemp, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            } else if (path.startsWith("file://")) {
                path = path.substring(7);
            }

            // An empty path is reported as a photo upload error. Otherwise the path becomes
            // imagePath for uploadPublish and is shown in the icon.
            if (path == null || path.trim().equals("")) {
                ToastUtils2.showAlert(this, getString(R.string.message_upload_group_photo_error));
            } else {

                imagePath = path;
                showImagePreview(new File(imagePath));
            }
        } else if (requestCode == REQUEST_PICK) {
            // The picked image is decoded once, with memory and disk caching off, only to measure
            // it; the crop edge is then chosen from its size.
            if (null == data) {
                return;
            }
            Uri uri = data.getData();
            if (null == uri)
                return;
            String pic = uri.toString();
            DisplayImageOptions2 options = new DisplayImageOptions2.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();
            imageLoader.loadImage(pic, options, new ImageLoadListener() {

                @Override
                public void onComplete(String u, View v, Bitmap b) {
                    if (b != null) {
                        int w = b.getWidth();
                        int h = b.getHeight();
                        // Examples: 2000x1500 has both sides at least 1024, so 1024; 800x600 gives
                        // the smaller side, 600; 150x300 gives 150, which the next step raises to
                        // 180.
                        int size = w >= MAX_IMAGE_SIZE && h >= MAX_IMAGE_SIZE ? MAX_IMAGE_SIZE : (w > h ? h : w);
                        if (size < MIN_IMAGE_SIZE) {
                            size = MIN_IMAGE_SIZE;
                        }
                        // Only the dimensions were needed, so the bitmap is freed before cropping;
                        // the crop reads the image again from URI u.
                        b.recycle();

                        cropImage(u, size, REQUEST_CROP);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cropFile is restored first, so a crop result delivered after recreation can still find
        // the output file.
        if (savedInstanceState != null && savedInstanceState.getString("cropFile") != null) {
            cropFile = new File(savedInstanceState.getString("cropFile"));
        }
        setContentView(R.layout.activity_publish_resource);
        // Requires an "args" bundle extra holding a parcelable "resource"; the folder info derived
        // from it feeds the publish request.
        Bundle bundle = getIntent().getBundleExtra("args");
        resource = bundle.getParcelable("resource");
        folderInfo = ResourceClassBridge.toFolderInfo(resource);
        initViews();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only cropFile is saved, as an absolute path string that onCreate reads back.
        super.onSaveInstanceState(outState);
        if (cropFile != null) {
            outState.putString("cropFile", cropFile.getAbsolutePath());
        }
    }

    /**
     * 根据图片的地址裁剪出指定大小的图片
     */
    private void cropImage(String uri, int size, int requestCode) {
        // Sends the image to the system crop action with a 1:1 aspect and a size-by-size output,
        // writing JPEG to a new timestamped cropFile. Each call replaces cropFile, so an earlier
        // output is no longer referenced.
        String dir = getImageDir();
        if (null == dir) {
            Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        cropFile = new File(dir, System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(uri), "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // With return-data false the result goes to the output file rather than a bitmap in the
        // result intent, which is why onActivityResult reads cropFile.
        intent.putExtra("return-data", false);
        Uri cropUri = FileProvider.getUriForFile(this, StudyBuildConfig.APPLICATION_ID +
                ".appFileProvider", cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // The output URI is also placed in ClipData so that the read and write grant flags apply
        // to it for the crop app.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Decodes the whole file into the icon; a file that fails to decode leaves the previous image
     * showing.
     */
    private void showImagePreview(File img) {
        Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * Carries the field and file maps into the loader arguments when the loader is created, and
     * handles the server's JSON reply.
     */
    public class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;
        public int loaderId;

        public SubmitLoaderCallbacks(int id, HashMap<String, String> fieldsMap, HashMap<String, File> files) {
            loaderId = id;
            this.fieldsMap = fieldsMap;
            this.filesMap = files;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID builds a DataLoader. args is the bundle from uploadPublish holding
            // apiUrl, and both maps are added to it as serializable extras.
            if (id == LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                return new DataLoader(PublishResourceActivity.this, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Progress is hidden and the loader destroyed before the reply is handled, so a later
            // publish starts a new request.
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(loaderId);
            // With raw data, a JSON "result" of 1 shows "msg", sets RESULT_OK and closes the
            // screen. Any other value shows "errorMsg", and unparsable data shows a generic
            // failure toast. Without raw data, the loader's own message is shown.
            if (!StringUtils3.isEmpty(result.getRawData())) {
                try {

                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    int state = jsonObject.optInt("result");

                    if (state == 1) {
                        String msg = jsonObject.optString("msg");
                        ToastUtils2.showText(PublishResourceActivity.this, msg);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String msg = jsonObject.optString("errorMsg");
                        ToastUtils2.showText(PublishResourceActivity.this, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showText(PublishResourceActivity.this, "发布失败");
                }
            } else {
                String msg = result.getMessage();
                ToastUtils2.showText(PublishResourceActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

}
