/*
 * Shows one drawable resource in an ImageView. newInstance puts the resource id and a name into
 * the arguments, and onAttach reads the name back. onCreateView inflates the subclass layout and
 * binds R.id.imageView. onActivityCreated sets the resource, which relies on onCreateView having
 * already bound the view. Subclasses supply the layout and the click handling.
 */
package app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/**
 * 显示一幅图片的Fragment。应用程序使用的时候应该从它继承
 */
public abstract class ImageFragment extends Fragment implements View.OnClickListener {

	public final static String KEY_IMAGE_RESOURCE = "image_resource";
	public final static String KEY_IMAGE_NAME = "image_name";

	public ImageView imageView;
	public String imageName;

	public ImageFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getInt returns 0 when the key is missing, and that value is passed on to the ImageView
		// unchanged.
		int imageRes = getArguments().getInt(KEY_IMAGE_RESOURCE);
		imageView.setImageResource(imageRes);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		imageName = getArguments().getString(KEY_IMAGE_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(getLayoutId(),
				container, false);
		imageView = (ImageView) contentView.findViewById(R.id.imageView);
		imageView.setOnClickListener(this);
		return contentView;
	}

	/**
	 * 获得ImageFragment Layout 的id,一般它的内容就是一个ImageView
	 */
	public abstract int getLayoutId();

	/**
	 * Fills the given instance instead of creating one, so the caller chooses the concrete
	 * subclass; any earlier arguments on it are replaced.
	 */
	public static ImageFragment newInstance(ImageFragment imageFragment,
			int imageRes, String name) {
		Bundle args = new Bundle();
		args.putInt(KEY_IMAGE_RESOURCE, imageRes);
		args.putString(KEY_IMAGE_NAME, name);
		imageFragment.setArguments(args);
		return imageFragment;
	}
}
