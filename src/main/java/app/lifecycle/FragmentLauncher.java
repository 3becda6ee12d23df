/*
 * Starts FragmentContainerActivity to host a given Fragment class, copying the caller's extras
 * into the intent and adding the class name under "fragment" and the swipe-back flag under
 * "swipeBackEnable". There are three entry forms: a plain start from any Context, a start for
 * result from an Activity, and one from a Fragment. The shorter overloads and the alias methods
 * forward with swipe-back set to true. A null context makes each call a no-op.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Opens a fragment class inside the shared container activity with its arguments and a swipe-back
 * flag. The class is put after the arguments: arguments copied from an opened fragment's hold that
 * fragment's own class (the container hands a fragment all of its intent's extras).
 */
public class FragmentLauncher {

	public static void startFragment(Context context, Class<? extends Fragment> clz, Bundle extras) {
		startFragment(context, clz, extras, true);
	}

	public static void startFragment(Context context, Class<? extends Fragment> clz, Bundle extras, boolean swipeBackEnable) {
		if(context == null){
			return;
		}
        Intent intent = new Intent(context, FragmentContainerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// clz must not be null, since its name is read. Both keys are written after the extras, so
		// they replace any same-named entries the caller passed.
		intent.putExtra("fragment", clz.getName());
		intent.putExtra("swipeBackEnable", swipeBackEnable);
		context.startActivity(intent);
	}
	
	public static void startFragmentForResult(Activity context, Class<? extends Fragment> clz, Bundle extras, int requestCode
            ) {
        startFragmentForResult(context,  clz, extras, requestCode,
                true);
    }

	
	public static void startFragmentForResult(Activity context, Class<? extends Fragment> clz, Bundle extras, int requestCode,
                                              boolean swipeBackEnable) {
		if(context == null){
			return;
		}
		Intent intent = new Intent(context, FragmentContainerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("fragment", clz.getName());
        intent.putExtra("swipeBackEnable", swipeBackEnable);
		// The result returns to this activity's onActivityResult under requestCode.
		context.startActivityForResult(intent, requestCode);
	}
	
	
	public static void startFragmentForResult(Fragment context, Class<? extends Fragment> clz, Bundle extras, int requestCode) {
        startFragmentForResult(context,  clz, extras, requestCode, true);
    }
	
	public static void startFragmentForResult(Fragment context, Class<? extends Fragment> clz, Bundle extras, int requestCode
			,boolean swipeBackEnable) {
		if(context == null){
			return;
		}
		// The intent's context is read from the fragment, which has none while it is not attached.
		Intent intent = new Intent(context.getContext(), FragmentContainerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("fragment", clz.getName());
        intent.putExtra("swipeBackEnable", swipeBackEnable);
		// Calling the fragment's own startActivityForResult routes the result to that fragment's
		// onActivityResult, not only to its host activity.
		context.startActivityForResult(intent, requestCode);
	}

	/** The same as startFragmentForResult, under the names some callers use. */
	public static void launchForResult(Fragment context, Class<? extends Fragment> clz, Bundle extras, int requestCode) {
		startFragmentForResult(context, clz, extras, requestCode, true);
	}

	public static void launchForResult(Fragment context, Class<? extends Fragment> clz, Bundle extras, int requestCode,
									   boolean swipeBackEnable) {
		startFragmentForResult(context, clz, extras, requestCode, swipeBackEnable);
	}

	/**
	 * Activity form with swipe-back enabled, forwarding to the five-argument Activity overload.
	 */
	public static void startForResult(Activity context, Class<? extends Fragment> clz, Bundle extras, int requestCode) {
		startFragmentForResult(context, clz, extras, requestCode, true);
	}
}
