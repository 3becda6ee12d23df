/*
 * Shows a loading or failure panel over a host's container, and a tap on the panel asks the host
 * to retry. The static attach methods look the fragment up by TAG in the given FragmentManager.
 * They either add a new one or reuse and commit the one found, and they carry the icon and
 * background flag in its arguments. onCreateView binds the views and onActivityCreated applies
 * those arguments. After that the host drives the panel through loading, loadFailed and
 * loadSuccess, which removes it; hosts cast the returned Fragment to LoadSateCallback to do this.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;

import app.log.Logger;

/**
 * The listener is passed through a constructor rather than the arguments, so an instance the
 * framework recreates through the no-argument constructor has a null listener until reuse sets it.
 */
@SuppressLint("ValidFragment")
public class LoadStateFragment extends Fragment implements View.OnClickListener, LoadSateCallback {

	/**
	 * Argument key for a drawable id shown in place of the spinner; 0 means none, so the spinner
	 * stays.
	 */
	public static final String KEY_STATE_LOADING = "key_state_loading";
	/**
	 * Argument key read with getInt, so a missing value counts as 0, and 0 paints the panel white
	 * in onActivityCreated.
	 */
	public static final String KEY_STATE_WHITECOLOR = "key_state_whitecolor";
	public static final String TAG = LoadStateFragment.class.getSimpleName();
	public TextView tvLoading;
	public View loadContainer;
	public View pbWait;
	public RelativeLayout rlPbWait;
	public ImageView ivLoad;
	public TextView tvLoad;
	/**
	 * Text used instead of R.string.isLoading once set through setLoadingText; it is kept only in
	 * this instance.
	 */
	public String loadingText;

	public RetryListener listener;

	public LoadStateFragment() {

	}

	public interface RetryListener {
		public void onRetry();
	}

	public LoadStateFragment(RetryListener listener) {
		this.listener = listener;
	}

	/**
	 * Passing icon 0 means the panel starts on the spinner.
	 */
	public static Fragment attach(RetryListener listener, FragmentManager fragmentManager, int containerViewId) {
		return attachWithIcon(listener, fragmentManager, containerViewId, 0);
	}

	/**
	 * Both branches use commitAllowingStateLoss, so a call after the host saved its state does not
	 * throw, but that transaction may be lost on restore.
	 */
	public static Fragment attachWithIcon(RetryListener listener, FragmentManager fragmentManager, int containerViewId, int icon) {
		Fragment fragment = fragmentManager.findFragmentByTag(TAG);
		Bundle args = new Bundle();
		args.putInt(KEY_STATE_LOADING, icon);
		if (fragment == null) {
			fragment = new LoadStateFragment(listener);
			fragment.setArguments(args);
			Logger.d(TAG, "newInstanceAndCommit add");
			fragmentManager.beginTransaction().add(containerViewId, fragment, TAG).commitAllowingStateLoss();
		} else {
			reuse((LoadStateFragment) fragment, listener, args);
			Logger.d(TAG, "newInstanceAndCommit replace");
			fragmentManager.beginTransaction().replace(containerViewId, fragment, TAG).commitAllowingStateLoss();
		}
		return fragment;
	}

	/**
	 * Any nonzero whiteColor keeps the layout's own background instead of white.
	 */
	public static Fragment attachWithIconAndColor(RetryListener listener, FragmentManager fragmentManager, int containerViewId, int icon,
			int whiteColor) {
		Fragment fragment = fragmentManager.findFragmentByTag(TAG);
		Bundle args = new Bundle();
		args.putInt(KEY_STATE_LOADING, icon);
		args.putInt(KEY_STATE_WHITECOLOR, whiteColor);
		if (fragment == null) {
			fragment = new LoadStateFragment(listener);
			fragment.setArguments(args);
			Logger.d(TAG, "newInstanceAndCommit add");
			fragmentManager.beginTransaction().add(containerViewId, fragment, TAG).commitAllowingStateLoss();
		} else {
			reuse((LoadStateFragment) fragment, listener, args);
			Logger.d(TAG, "newInstanceAndCommit replace");
			fragmentManager.beginTransaction().replace(containerViewId, fragment, TAG).commitAllowingStateLoss();
		}
		return fragment;
	}

	/**
	 * A fragment found by tag, e.g. one the framework recreated, takes the new listener and
	 * arguments; a nonzero icon is shown at once when its view exists.
	 */
	private static void reuse(LoadStateFragment existing, RetryListener listener, Bundle args) {
		existing.listener = listener;
		// putAll overwrites only the keys in args, so after attachWithIcon a KEY_STATE_WHITECOLOR
		// value from an earlier call stays in place.
		existing.getArguments().putAll(args);
		int icon = args.getInt(KEY_STATE_LOADING);
		// A non-null ivLoad means onCreateView has run; otherwise onActivityCreated applies the
		// icon later from the arguments.
		if (icon != 0 && existing.ivLoad != null) {
			existing.pbWait.setVisibility(View.GONE);
			existing.loadContainer.setVisibility(View.VISIBLE);
			existing.ivLoad.setImageResource(icon);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the view fields are bound here.
		if (getArguments().getInt(KEY_STATE_LOADING) != 0) {
			pbWait.setVisibility(View.GONE);
			loadContainer.setVisibility(View.VISIBLE);
			ivLoad.setImageResource(getArguments().getInt(KEY_STATE_LOADING));
		}
		if(getArguments().getInt(KEY_STATE_WHITECOLOR) == 0){
			rlPbWait.setBackgroundResource(R.color.white);
		}
		// Taps retry only while the panel is enabled: loading disables it and loadFailed enables
		// it again.
		rlPbWait.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only the text changes here and visibility is left as it was, so the retrying host calls
		// loading itself to show the spinner.
		if (loadingText != null) {
			tvLoad.setText(loadingText);
			tvLoading.setText(loadingText);
		} else {
			tvLoad.setText(R.string.isLoading);
			tvLoading.setText(R.string.isLoading);
		}

		if (null != listener) {
			listener.onRetry();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View attachingFragment = inflater.inflate(R.layout.fragment_load_state, container, false);
		rlPbWait = (RelativeLayout) attachingFragment.findViewById(R.id.rlPbWait);
		loadContainer = attachingFragment.findViewById(R.id.loadContainer);
		pbWait = attachingFragment.findViewById(R.id.pbWait);
		tvLoading = (TextView) attachingFragment.findViewById(R.id.tvLoading);
		ivLoad = (ImageView) attachingFragment.findViewById(R.id.ivLoad);
		tvLoad = (TextView) attachingFragment.findViewById(R.id.tvLoad);
		// Applies text given through setLoadingText before the view existed.
		if (loadingText != null) {
			tvLoading.setText(loadingText);
		}
		return attachingFragment;
	}

	@Override
	public void loading(String message, int icon) {

		if (null != message) {
			tvLoad.setText(message);
			tvLoading.setText(message);
		} else {
			if (loadingText != null) {
				tvLoading.setText(loadingText);
				tvLoad.setText(loadingText);
			} else {
				tvLoad.setText(R.string.isLoading);
			}
		}

		if (icon == 0) {
			ivLoad.setImageResource(R.drawable.state_loading_fail);
			loadContainer.setVisibility(View.GONE);
			pbWait.setVisibility(View.VISIBLE);
		} else {
			ivLoad.setImageResource(icon);
		}

		rlPbWait.setEnabled(false);
	}

	@Override
	public void loadFailed(String message, int icon) {
		if (null != message) {
			tvLoad.setText(message);
		} else {
			tvLoad.setText(R.string.retry_load);
		}
		loadContainer.setVisibility(View.VISIBLE);
		pbWait.setVisibility(View.GONE);

		if (icon == 0) {
			ivLoad.setImageResource(R.drawable.state_loading_fail);
		} else {
			ivLoad.setImageResource(icon);
		}

		rlPbWait.setEnabled(true);
	}

	@Override
	public void loadSuccess(FragmentManager manager) {
		manager.beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
		if (tvLoading != null) {
			tvLoading.setText(this.loadingText);
		}
	}

}
