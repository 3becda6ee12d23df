/*
 * Callbacks for taps and long presses on a RecyclerView row, given the list, the view and the
 * position.
 */
package screencast.control;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemClickListener {
    void onItemClick(RecyclerView recyclerView, View view, int position);
    void onItemLongClick(RecyclerView recyclerView, View view, int position);
}
