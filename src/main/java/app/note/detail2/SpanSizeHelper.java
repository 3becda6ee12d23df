/*
 * Replaces a GridLayoutManager's span size lookup with one that asks a SpanSizeProvider for each
 * position's span, passing the previous lookup along so the provider can delegate to it.
 */
package app.note.detail2;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SpanSizeHelper {

    /**
     * 得到正确的span size
     */
    public interface SpanSizeProvider {
        int getSpanSize2(GridLayoutManager layoutManager,
                 GridLayoutManager.SpanSizeLookup originalLookup,
                 int position);
    }

    /**
     * 重新计算span count
     */
    public static void attachSpanSizeLookup(RecyclerView.Adapter adapter,
                                            RecyclerView recyclerView,
                                            final SpanSizeProvider provider) {
        // Runs before the lookup is read, so if the adapter sets a lookup in this hook, that
        // lookup is the one captured as originalLookup.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Any other layout manager is left as it is.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return provider.getSpanSize2(gridLayoutManager, originalLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }
}
