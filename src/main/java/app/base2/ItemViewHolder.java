/*
 * Bare RecyclerView holder that only wraps an item view and keeps no child references.
 */
package app.base2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

}
