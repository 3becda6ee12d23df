/*
 * Supplies WindowManager.LayoutParams through one getter; DEFAULT returns null, so callers must
 * handle a null result.
 */
package app.bridge.api;

import android.view.WindowManager;

public interface LayoutParamsProvider {

    WindowManager.LayoutParams getLayoutParams();

    LayoutParamsProvider DEFAULT = new EmptyLayoutParamsProvider();

    class EmptyLayoutParamsProvider implements LayoutParamsProvider {
        @Override
        public WindowManager.LayoutParams getLayoutParams() {
            return null;
        }
    }
}
