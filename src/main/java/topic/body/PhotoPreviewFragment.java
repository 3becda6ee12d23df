/*
 * Shows one image in a zoomable PhotoView and forwards taps on the photo, or on the area around
 * it, to an optional OnTapListener. The URL travels in the fragment arguments. onCreate reads it,
 * onCreateView builds the view and tap wiring, and onActivityCreated loads the image, relying on
 * that callback order.
 */
package topic.body;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.PhotoView;

import app.common.image.loader.DisplayImageOptions2;
import app.util2.ImageLoader2;
import com.bumptech.glide.Glide;

public class PhotoPreviewFragment extends Fragment {

	public PhotoView photoView;
	public String url;
	public OnTapListener tapListener;
	public ProgressBar progressBar;
	public Activity activity;
	public DisplayImageOptions2 imageLoader;

	public interface OnTapListener {
		/**
		 * 照片点击事件
		 */
		public void onPhotoTap();

		/**
		 * 外部点击事件
		 */
		public void onViewTap();
	}

	public void setTapListener(OnTapListener l) {
		this.tapListener = l;
	}

	/**
	 * 创建fragment
	 */
	public static PhotoPreviewFragment newInstance(String url) {
		PhotoPreviewFragment photoPreviewFragment = new PhotoPreviewFragment();

		Bundle bundle = new Bundle();
		// Keeping the URL in the arguments bundle lets it be read back in onCreate, including when
		// the framework re-creates the fragment.
		bundle.putString("url", url);
		photoPreviewFragment.setArguments(bundle);

		return photoPreviewFragment;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Loading waits until here because onCreate has set url and onCreateView has set activity
		// and photoView by this point.
		loadImage(this.url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.preview_photo_item, container,
				false);

		activity = getActivity();
		photoView = (PhotoView) v.findViewById(R.id.mPhotoView);
		progressBar = (ProgressBar) v.findViewById(R.id.pbLoading);

		photoView.setOnPhotoTapListener(new PhotoView.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (tapListener != null) {
					tapListener.onPhotoTap();
				}
			}
		});

		photoView.setOnViewTapListener(new PhotoView.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				if (tapListener != null) {
					tapListener.onViewTap();
				}

			}
		});

		return v;
	}

	public void loadImage(String url) {
		if (url.startsWith("file://")) {
			Glide.with(activity).load(url).into(photoView);
		} else {
			ImageLoader2.load(activity, url, photoView, R.drawable.bg_img_default);
		}

	}

}
