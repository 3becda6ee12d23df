/*
 * Saves an image the page supplies, either by URL or as encoded data, and registers a copy with
 * the media store. execute first asks for storage permission and parses the JSON only when that
 * call reports a grant. A URL is downloaded through a LiveData that is observed forever from a
 * main-thread runnable; encoded data is written synchronously. Both paths end in
 * insertImageIntoGallery, which copies the file into the app images folder, inserts a MediaStore
 * row and shows a toast.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.common.storage.AppStorage;
import app.common.storage.PathUtils;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.media.ImageUtils;
import app.chat.mediapick.BaseProtocol;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端-保存图片
 */
@Protocol(name = "CLIENT_SAVE_IMAGE")
public class SaveImageProtocol extends BaseProtocol {

	/**
	 * Local target path derived from the URL or the data; the download runnable reads it through
	 * getFilePath.
	 */
	public String filePath = "";
	/**
	 * Written by the permission callback; the local variable in execute hides this field.
	 */
	public boolean permissionGranted = false;
	/**
	 * Posts work to the main looper, where the LiveData observation is set up.
	 */
	public Handler mainHandler;

	public SaveImageProtocol(Activity activity, WebClient client) {
		super(activity, client);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void execute(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		// Only a true result continues; a false result ends this call with nothing saved.
		final boolean permissionGranted = requestStoragePermission(tag);
		if (permissionGranted) {
			try {
				JSONObject jsonObject = new JSONObject(tag);
				final String imageUrl = jsonObject.optString("imageUrl", "");
				String imageData = jsonObject.optString("imageData", "");
				// 图片后缀
				String suffix = jsonObject.optString("suffix", "");
				if (!TextUtils.isEmpty(imageUrl)) {
					// The path is set before posting, so the runnable reads this request's path.
					filePath = PathUtils.getLocalPath(imageUrl);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							LiveData<File> fileLiveData = ImageUtils.downloadImageFileLive(getActivity(SaveImageProtocol.this), getFilePath(SaveImageProtocol.this), imageUrl);
							if(fileLiveData != null){
								// A null file emission is ignored, and so is a null LiveData.
								fileLiveData.observeForever(new Observer<File>() {
									@Override
									public void onChanged(@Nullable File file) {
										if (file != null) {
											String path = file.getPath();
											if (!TextUtils.isEmpty(path)) {
												insertImage(SaveImageProtocol.this, path);
											} else {
												ToastUtils2.showToast(getHostActivity(SaveImageProtocol.this), "");
											}
										}
									}
								});
							}
						}
					});
				} else if (!TextUtils.isEmpty(imageData)) {
					filePath = PathUtils.getLocalPath(imageData);
					// A failed write shows nothing and adds no media row.
					boolean success = ImageUtils.saveEncodedToFile(imageData, filePath);
					if (success && this.filePath != null) {
						String path = this.filePath;
						if (!TextUtils.isEmpty(path)) {
							insertImageIntoGallery(path);
						} else {
							ToastUtils2.showToast(activity, "");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean requestStoragePermission(final String tag) {
		com.tbruyelle.rxpermissions2.RxPermissions permissionRequester = new com.tbruyelle.rxpermissions2.RxPermissions((FragmentActivity) activity);
		// Asking the user answers after this returns, so the save then runs again from the answer.
		final boolean askUser = !permissionRequester.isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// requestEach emits one Permission result for each requested name; the lambda records the
		// outcome in the field.
		permissionRequester.requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						   .subscribe((io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>) permissionResult -> {
							   if (permissionResult.granted) {
								   permissionGranted = true;
								   // askUser is true only when permission was missing at call
								   // time, so a grant for a permission already held does not run
								   // execute a second time.
								   if (askUser) {
									   execute(tag);
								   }
							   } else if (permissionResult.shouldShowRequestPermissionRationale) {
								   // Both kinds of denial show the same failure toast and leave
								   // the field false.
								   permissionGranted = false;
								   ToastUtils2.showToast(activity, com.fanzhou.R.string.public_permission_external_storage_failed);
							   } else {
								   permissionGranted = false;
								   ToastUtils2.showToast(activity, com.fanzhou.R.string.public_permission_external_storage_failed);
							   }
						   });
		// Returns whatever the callback has stored by this point.
		return permissionGranted;
	}

	private void insertImageIntoGallery(String filePath) {
		try {
			File imageFileFolder = AppStorage.getInstance().getDir("chaoxingmobile_images");
			// The name is the current time in milliseconds plus .jpg, and the MIME type below is
			// image/jpeg whatever the source format is.
			File file = new File(imageFileFolder, System.currentTimeMillis() + ".jpg");
			ImageLoader2.copyFile(new File(filePath), file);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			// The media store row points at the copy, not at the downloaded or decoded file.
			values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
			ContentResolver cr = getContext().getContentResolver();
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			ToastUtils2.showToast(getContext(), activity.getResources()
					.getString(R.string.preview_image_save));
		} catch (Exception e) {
			// Reached when the copy or the insert throws, so the success toast above is skipped.
			e.printStackTrace();
		}
	}

	/**
	 * These static helpers let the anonymous runnable and observer reach the protocol's members.
	 */
	public static void insertImage(SaveImageProtocol protocol, String filePath) {
		protocol.insertImageIntoGallery(filePath);
	}

	public static String getFilePath(SaveImageProtocol protocol) {
		return protocol.filePath;
	}

	public static Activity getActivity(SaveImageProtocol protocol) {
		return protocol.activity;
	}

	public static Activity getHostActivity(SaveImageProtocol protocol) {
		return protocol.activity;
	}

}
