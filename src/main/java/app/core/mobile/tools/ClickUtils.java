package app.core.mobile.tools;

import android.view.View;

import com.android.common.utils.CommonUtils;

/**
 * Double-tap detection per view: isFastClick(view) is true when the same view was tapped less
 * than 500 ms before.
 */
public class ClickUtils {

    public static boolean isFastClick(View view) {
        return CommonUtils.isFastClick(String.valueOf(System.identityHashCode(view)));
    }
}
