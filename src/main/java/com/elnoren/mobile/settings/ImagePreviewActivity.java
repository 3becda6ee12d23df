/*
 * Shows one image chosen by the caller and, unless launched with the preview action, lets the user
 * confirm it by returning the launch intent as an OK result. onCreate binds the views first,
 * because handleIntent writes to the progress bar, image view and submit button. handleIntent
 * tries to decode a local file path first and falls back to fetching the intent's data URI through
 * the image loader with both caches off. When a fetched image arrives and the flag extra names a
 * file that does not yet exist, the bitmap is written there as PNG and announced to the media
 * scanner.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.webview.SwipeBackActivity;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends SwipeBackActivity {

	/**
	 * Intent action that hides the submit button, making the screen view-only.
	 */
	public static final String PREVIEW_ACTION = "preview_image";

	/**
	 * Extra read as a file path where a fetched image is stored.
	 */
	public static final String FLAG_EXTRA = "flag";
	public static final String IMAGE_PATH_EXTRA = "imagePath";

	public Button goBackButton;
	public Button submitButton;
	public ImageView previewImage;
	public Intent launchIntent;
	public ProgressBar loadingProgress;
	
	public ImageLoader imageLoader;
	/**
	 * Holds only a bitmap decoded from a local path; images fetched through the loader are set on
	 * the view directly and not kept here.
	 */
	public Bitmap previewBitmap;

	private void initViews() {
		loadingProgress = (ProgressBar) this.findViewById(R.id.pbLoading);
		previewImage = (ImageView) this.findViewById(R.id.ivSeletedImage);

		goBackButton = (Button) this.findViewById(R.id.ibtnGoBack);
		goBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImagePreviewActivity.this.onBackPressed();
				ImagePreviewActivity.this.finish();
			}
		});

		submitButton = (Button) this.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns the same intent that launched the activity, so the caller gets back its
				// own data URI and extras.
				setResult(RESULT_OK, launchIntent);
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_image_preview);
		
		// Uses the process-wide loader instance rather than creating one per screen.
		imageLoader = ImageLoader.getInstance();

		launchIntent = this.getIntent();

		initViews();
		// Must follow initViews, since handleIntent reads and changes the views bound there.
		handleIntent(launchIntent);
	}

	private void handleIntent(Intent intent) {
		Uri imageUri = intent.getData();
		String tempFilePath = intent.getStringExtra(FLAG_EXTRA);
		String localImagePath = intent.getStringExtra(IMAGE_PATH_EXTRA);

		// With neither a URI nor a local path there is nothing to show, so the views are left as
		// the layout set them.
		if (imageUri == null && StringUtils3.isEmpty(localImagePath))
			return;

		if (PREVIEW_ACTION.equals(intent.getAction())) {
			submitButton.setVisibility(View.GONE);
		}

		if (!StringUtils3.isEmpty(localImagePath)) {
			// decodeFile returns null when the file is missing or not a decodable image, which
			// leads to the URI fallback below.
			previewBitmap = BitmapFactory.decodeFile(localImagePath);
			loadingProgress.setVisibility(View.GONE);
			if (previewBitmap != null) {
				previewImage.setImageBitmap(previewBitmap);
			} else {
				// A stale local path plus a URI ends in a network load; a stale path with no URI
				// ends in the failure toast.
				if (imageUri == null)
					Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				else
					loadImage(imageUri, tempFilePath);
			}
		} else {
			loadImage(imageUri, tempFilePath);
		}
	}

	/**
	 * 加载网络图片
	 */
	private void loadImage(final Uri uri, final String path) {
		if (uri == null) {
			ToastUtils2.showText(this, "图片地址为空");
			return;
		}

		// Both caches are off, so each opening of the screen fetches the image again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();

		imageLoader.loadImage(uri.toString(), options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingProgress.setVisibility(View.GONE);
				Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingProgress.setVisibility(View.GONE);
				previewImage.setImageBitmap(loadedImage);
				// The image is saved only when a target path was given and nothing exists there
				// yet, so an existing file is never overwritten.
				if (path != null) {
					File tempFile = new File(path);
					if (!tempFile.exists()) {
						saveBitmap(loadedImage, tempFile);
						scanFile(tempFile);

					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadingProgress.setVisibility(View.GONE);
			}
		});
	}

	private void scanFile(File file) {
		if (file == null)
			return;

		// The media scanner broadcast lets gallery apps index the newly written file.
		Uri data = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
		sendBroadcast(intent);
	}

	/**
	 * 保存bitmap到文件
	 */
	public boolean saveBitmap(Bitmap bitmap, File file) {
		// Returns false without writing for a null bitmap or file, and true only after compress,
		// flush and close all completed without an exception.
		if (bitmap == null || file == null)
			return false;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG,100, os);
			os.flush();
			os.close();

			scanFile(file);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the stream is closed if it was opened, and any error from that close
			// is swallowed.
			if (os != null) {
				try {
					os.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
	}

}
