package app.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the editor fragments (notes, replies, web viewer) that take the back key themselves.
 * It watches its own view's layout: when the height changes (the soft keyboard opened or closed,
 * or the first layout) onLayoutReady lets the editor lay out its panels again.
 */
public class BaseFragment2 extends BaseFragment implements View.OnLayoutChangeListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop) {
            onLayoutReady();
        }
        // A change of more than a fifth of the screen is the soft keyboard opening or closing.
        int threshold = v.getResources().getDisplayMetrics().heightPixels / 5;
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > threshold) {
            onKeyboardShown();
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > threshold) {
            onKeyboardHidden();
        }
    }

    public FragmentActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHidden();
        } else {
            onFragmentShown();
        }
    }

    public void onKeyboardShown() {
    }

    public void onKeyboardHidden() {
    }

    public void onFragmentShown() {
    }

    public void onFragmentHidden() {
    }

    /**
     * Called after the fragment's view changed its height.
     */
    public void onLayoutReady() {
    }

    /**
     * Hook for editors that act when their host starts them.
     */
    public void onStartCallback() {
    }
}
