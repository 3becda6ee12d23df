/*
 * Shows a swipeable set of images whose URIs come from the fragment arguments, with one page for
 * each image that the shared ImageLoader2 instance can already return as a bitmap. onCreateView
 * finds the ViewPager. onActivityCreated then creates the page list and adapter, reads the
 * requested start index, adds pages and selects the adjusted index last. Small bitmaps get
 * enlarged minimum sizes, and larger ones get the full screen size as their minimum.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import app.adapter.ImagePagerAdapter;
import app.util2.ImageLoader2;

import java.util.ArrayList;

public class ImagePagerFragment extends Fragment {
	public static final String TAG = ImagePagerFragment.class.getSimpleName();
	public static final int SCALE_FACTOR = 4;
	public ViewPager pager;
	public ImagePagerAdapter adapter;
	public ArrayList<View> views;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	public static final String KEY_URIS = "imageuris";
	public static final String KEY_RES = "imageres";
	public static final String KEY_POSITION = "imageposition";

	public int currentPosition;

	/**
	 * Stores the page's ImageView as the view tag so sizeImageView can reach it from the page list
	 * without another lookup.
	 */
	public View createPageView() {
		View pageView = getActivity().getLayoutInflater().inflate(R.layout.rss_channel_content_image, null);
		ImageView ivImage = (ImageView) pageView.findViewById(R.id.image);
		pageView.setTag(ivImage);
		return pageView;
	}

	// Adds a page only for images that are already available; a missing image before
	// the selected one moves the selection back by one.
	private int loadImage(String imageUrl, int position, int realPosition) {
		// position counts the pages added so far, so it is the index the new view gets in views;
		// realPosition is the index in the URI array. Example: URIs a, b, c with only b missing
		// give pages at 0 and 1.
		final Bitmap bitmap = imageLoader.getBitmap(imageUrl);
		if (bitmap != null) {
			views.add(createPageView());
			// sizeImageView reads views.get(position), which is the view added just above, so the
			// add must come before the sizing call.
			adapter.notifyDataSetChanged();
			ImageView ivImage = sizeImageView(bitmap, position, false);
			ivImage.setImageBitmap(bitmap);
			position++;
		} else {
			if (currentPosition > realPosition) {
				// Compared against the original array index, not the page index. Example:
				// requested index 3 with URI 1 missing lowers it to 2.
				currentPosition--;
			}
		}
		return position;
	}

	public void loadImages() {
		// A null array adds no pages and leaves currentPosition as read from the arguments.
		String[] uris = getArguments().getStringArray(KEY_URIS);
		if (uris != null) {
			int position = 0;
			for (int i = 0; i < uris.length; i++) {
				position = loadImage(uris[i], position, i);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		views = new ArrayList<View>();
		adapter = new ImagePagerAdapter(views);
		pager.setAdapter(adapter);
		// Defaults to 0 when the caller passed no position; loadImages may lower it while it skips
		// images.
		currentPosition = getArguments().getInt(KEY_POSITION, 0);
		loadImages();
		// Runs after loadImages so the pager has its pages and the adjusted index.
		pager.setCurrentItem(currentPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rss_channel_content_viewpager, null);
		pager = (ViewPager) rootView.findViewById(R.id.vpReadContent);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Example on a 1080x1920 screen with SCALE_FACTOR 4: the threshold is 270, so a 200x150 bitmap
	 * gets a minimum of 800 wide by 600 high. A 500-wide bitmap gets the full screen as its
	 * minimum size, because loadImage passes fitXY false. The FIT_XY branch sets only the scale
	 * type.
	 */
	private ImageView sizeImageView(Bitmap bitmap, int position, boolean fitXY) {

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		View pageView = views.get(position);
		ImageView ivImage = (ImageView) pageView.getTag();
		if (width < screenWidth / SCALE_FACTOR) {
			ivImage.setMinimumHeight(height * SCALE_FACTOR);
			ivImage.setMinimumWidth(width * SCALE_FACTOR);
		} else {
			if (fitXY) {
				ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				ivImage.setMinimumHeight(screenHeight);
				ivImage.setMinimumWidth(screenWidth);
			}
		}
		return ivImage;
	}
}
