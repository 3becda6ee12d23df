/*
 * Lets the user pick a new avatar by taking a photo, choosing an album image, or viewing the
 * current one, all from a lazily built bottom popup menu. A menu choice is matched against its
 * title string and sent to the camera activity, the album activity or the avatar viewer. The
 * camera and album results come back through onActivityResult, keyed by the two request codes.
 * resolvePathAndUpload turns the returned URI or path into a file path and passes it to
 * uploadImage.
 */
package app.user.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.peltemex.PelteMexPopup;
import e.g.u.v0.topicutil.PhotoUrlUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.permission.request.PermissionRequester;
import app.base.BaseFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class AvatarPickerFragment extends BaseFragment {
    /**
     * Request code for the camera activity; onActivityResult tells the camera result from the
     * album result by this value and REQUEST_CROP.
     */
    public static final int REQUEST_CAMERA = 0xff01;
    public static final int AVATAR_SIZE = 180; // 图片大小
    public static final int REQUEST_CROP = 0xff02;
    /**
     * Upper pixel bound, used both for the camera crop limit and as the w and h query values when
     * viewing the avatar.
     */
    public static final int MAX_IMAGE_PX = 1024;

    public Handler handler;
    public File tempFile;
    public PelteMexPopup bottomMenu;
    public PermissionRequester photoHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handler = new Handler();
        photoHelper = new PermissionRequester(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // 选择头像上传
    public void showMenu() {
        if (bottomMenu == null) {
            initMenu();
        }

        bottomMenu.showAtLocation(getView().findViewById(R.id.rootView), Gravity.CENTER, 0, 0);
    }

    public void dismissMenu() {
        // Dismisses only a showing menu, so each menu action can call this whether or not the
        // popup is open.
        if (bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.dismiss5();
        }
    }

    private void initMenu() {
        List<BottomItem> itemList = buildMenuItems();
        bottomMenu = new PelteMexPopup();
        bottomMenu.initView(getActivity(), itemList, "", false);
        // Options are matched by their displayed title, so these strings must be the same
        // resources used in buildMenuItems; a title that matches none of them does nothing.
        bottomMenu.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String action) {
                if (StringUtils3.isEqual(action, getString(R.string.take_photo))) {
                    takePhotoAction(AvatarPickerFragment.this);
                } else if (StringUtils3.isEqual(action, getString(R.string.choose_local_image))) {
                    openAlbumAction(AvatarPickerFragment.this);
                } else if (StringUtils3.isEqual(action, getString(R.string.view_original_image))) {
                    viewAvatarAction(AvatarPickerFragment.this);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private List<BottomItem> buildMenuItems() {
        // Item order here sets the order the options appear in: take photo, choose local image,
        // view original.
        List<BottomItem> itemList = new ArrayList<>();
        BottomItem wechatItem = new BottomItem();
        wechatItem.setTitle(getString(R.string.take_photo));
        BottomItem qqFriendItem = new BottomItem();
        qqFriendItem.setTitle(getString(R.string.choose_local_image));
        BottomItem sinaItem = new BottomItem();
        sinaItem.setTitle(getString(R.string.view_original_image));
        itemList.add(wechatItem);
        itemList.add(qqFriendItem);
        itemList.add(sinaItem);
        return itemList;
    }

    /**
     * Static entry point so the anonymous menu listener can reach the private takePhoto through an
     * explicit fragment reference.
     */
    public static void takePhotoAction(AvatarPickerFragment fragment) {
        fragment.takePhoto();
    }

    private void takePhoto() {
        dismissMenu();
        openCamera();
    }

    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();

        //选择拍摄后裁剪
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = 1;
        cutImageConfig.aspectY = 1;
        cutImageConfig.maxPx = MAX_IMAGE_PX;
        builder.cutImageConfig(cutImageConfig);

        builder.captureType(1);
        builder.cameraId(257);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under REQUEST_CAMERA.
        JCameraActivity.startFromFragment(this, builder.build(), REQUEST_CAMERA);
    }

    public static void openAlbumAction(AvatarPickerFragment fragment) {
        fragment.openAlbum();
    }

    private void openAlbum() {
        dismissMenu();

        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumActivity.class);
            intent.putExtra("imgMaxSize", 1);
            intent.putExtra("albumChooseModle", 0);
            intent.putExtra("crop", true);
            // Started from the host activity, so the REQUEST_CROP result is delivered to the
            // activity's onActivityResult; the extras ask the album for one image with cropping.
            // Any failure to start it is printed and the menu stays dismissed.
            getActivity().startActivityForResult(intent, REQUEST_CROP);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void viewAvatarAction(AvatarPickerFragment fragment) {
        fragment.viewAvatar();
    }

    private void viewAvatar() {
        // An empty avatar value shows a toast and opens nothing.
        String accountPic = AccountManager.getInstance().getAccount().getPic();
        if (StringUtils3.isEmpty(accountPic)) {
            ToastUtils2.showToast(getActivity(), R.string.msg_you_not_upload_pic);
            return;
        }
        String url;
        // URLs containing this host are rewritten by PhotoUrlUtils; any other URL gets size
        // parameters added instead.
        if (accountPic.contains("photo.studyapp.example")) {
            url = PhotoUrlUtils.fixPhotoUrl(accountPic);
        } else {
            url = accountPic + (accountPic.contains("?") ? "&" : "?") + "w=" + MAX_IMAGE_PX + "&h=" + MAX_IMAGE_PX;
        }

        Intent intent = new Intent(getActivity(), UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        // The viewer reads the URL from the bundle stored under "args".
        intent.putExtra("args", bundle);
        bundle.putString("imageUrl", url);
        getActivity().startActivity(intent);
    }

    // 选择头像回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String imagePath;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera result needs, in order, an intent, a JCameraResult, an opt mode of 1
                // and a non-empty URI list; missing any of these ends the handling silently.
                if (data == null) {
                    return;
                }
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult == null) {
                    return;
                }
                int optCode = jCameraResult.getOptMode();
                if (optCode != 1) {
                    return;
                }
                List<Uri> uriList = jCameraResult.getImageUris();
                if (uriList == null || uriList.isEmpty()) {
                    return;
                }
                // Only the first URI is used, since a single avatar is wanted.
                resolvePathAndUpload(uriList.get(0).toString());
                break;
            case REQUEST_CROP:
                if (data != null) {
                    // The album returns a plain file path under "cutImagePath", not a URI; an
                    // empty value is ignored.
                    imagePath = data.getStringExtra("cutImagePath");
                    if (!StringUtils3.isEmpty(imagePath)) {
                        resolvePathAndUpload(imagePath);
                    }
                }
                break;
        }
    }

    /**
     * Accepts a content URI, a file URI or a bare path and resolves it to a file system path
     * before uploading.
     */
    private void resolvePathAndUpload(String uriString) {
        String path = uriString;
        if (uriString.startsWith("content://")) {
            // For content URIs, the MediaStore DATA column of the first row gives the file path;
            // no row leaves the URI string itself as the path.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(Uri.parse(uriString),
                    proj,
                    null,
                    null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else if (uriString.startsWith("file://")) {
            path = uriString.substring(7);
        }
        // A null or blank path, for example a DATA column with no value, shows the upload failure
        // message instead of uploading.
        if ( path == null || path.trim().equals("")) {
            showMessage(getString(R.string.upload_photo_faild_with_net_error), false);
            return;
        }
        uploadImage(path);
    }

    public void showMessage(String message, boolean status) {

    }

    public void uploadImage(String imagePath) {

    }

    /**
     * Copies the whole source file into the target through file channels. Exceptions are printed
     * rather than thrown, so callers get no signal of failure.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            // 新建文件输入流
            input = new FileInputStream(sourceFile);
            // 新建文件输出流
            output = new FileOutputStream(targetFile);
            // 取得源文件输入流的通道
            inputChannel = input.getChannel();
            // 用输出流的getChannel()方法取得一个文件通道
            outputChannel = output.getChannel();
            // 将输入通道的数据传输到输出通道
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The nested finally blocks try each close in turn even when an earlier close throws;
            // close errors are ignored.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    if (inputChannel != null) {
                        inputChannel.close();
                    }
                } catch (IOException ignored) {
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException ignored) {
                    } finally {
                        try {
                            if (outputChannel != null) {
                                outputChannel.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

}
