/*
 * Shows one image given by URL in an ImageView and keeps a copy of it as a local file. newInstance
 * stores the URL in the arguments. onCreateView inflates the subclass layout and binds
 * R.id.imageView. onActivityCreated then asks the image loader for a bitmap at the local file path
 * for that URL. It either shows that bitmap at once or starts a network load whose callback shows
 * the bitmap and writes it to that path. Subclasses supply the layout and handle clicks on the
 * image.
 */
package app.fragment.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import app.net.http2.BitmapUtils;
import app.net.http2.StringUtils3;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;

import java.io.File;

/**
 * 显示一幅网络图片的Fragment。应用程序使用的时候应该从它继承
 */
public abstract class ImageDownloadFragment extends Fragment implements
		View.OnClickListener {

	public final static String KEY_IMAGE_URL = "image_download_url";

	public ImageView imageView;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();

	public ImageDownloadFragment() {
	}

	/**
	 * Downloads only when a local path can be computed for the URL and no file exists there yet;
	 * otherwise it returns without showing anything.
	 */
	private void loadImage(final String url) {
		final String path = PathUtils.getImagePath(url);
		if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
			imageLoader.loadImage(url, new ImageLoadListener() {

				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					// The bitmap is shown before it is saved, so the display does not wait for the
					// disk write.
					showBitmapOn(ImageDownloadFragment.this, loadedImage);
					BitmapUtils.saveBitmap(loadedImage, path);
				}
			});
		}
	}
	
	public static void showBitmapOn(ImageDownloadFragment fragment, Bitmap bitmap) {
		fragment.showBitmap(bitmap);
	}

	public void setScaleFitXY() {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String url = getArguments().getString(KEY_IMAGE_URL);
		// The loader is asked by local file path, not by URL, so only a previously saved copy can
		// be found here.
		Bitmap bitmap = imageLoader.getBitmap(PathUtils.getImagePath(url));
		if (bitmap != null) {
			showBitmap(bitmap);
		} else {
			loadImage(url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater
				.inflate(getLayoutId(), container, false);
		imageView = (ImageView) contentView.findViewById(R.id.imageView);
		imageView.setOnClickListener(this);
		return contentView;
	}

	/**
	 * 获得ImageDownloadFragment Layout 的id,一般它的内容就是一个ImageView
	 */
	public abstract int getLayoutId();

	public static ImageDownloadFragment newInstance(
			ImageDownloadFragment imageFragment, String url) {
		Bundle args = new Bundle();
		args.putString(KEY_IMAGE_URL, url);
		imageFragment.setArguments(args);
		return imageFragment;
	}

	/**
	 * Every shown bitmap is stretched to fill the view on both axes, ignoring its aspect ratio.
	 */
	private void showBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		setScaleFitXY();
	}

	public interface ReadyCallback {
		public void onReady();
	}
}
