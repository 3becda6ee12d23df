/*
 * Callback pair: one action that carries the view involved and one that carries nothing.
 */
package app.webview;

import android.view.View;

public interface ViewActionListener {
    void onActionView(View view);
    void onAction();
}
