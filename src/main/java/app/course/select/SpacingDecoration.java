/*
 * Item decoration with no overrides, so it keeps the default zero offsets.
 */
package app.course.select;

import android.support.v7.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
}
