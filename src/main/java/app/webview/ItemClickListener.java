/*
 * Receives taps and long presses on a list item view together with its position.
 */
package app.webview;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View hostView, int position);

    void onItemLongClick(View hostView, int position);

}
