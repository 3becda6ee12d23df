/*
 * Puts fixed header views in front of the rows of another BaseAdapter so that one ListView shows
 * both. Positions below the header count return the header view itself; later positions are
 * shifted down by that count and forwarded to the wrapped adapter. Headers are stored in a
 * SparseArrayCompat keyed 0 to n-1 by position, and addHeader and removeHeader keep those keys
 * contiguous.
 */
package app.group.ui;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class HeaderListAdapter extends BaseAdapter {
    public SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<View>();
    public BaseAdapter mWrappedAdapter;

    public HeaderListAdapter(BaseAdapter wrappedAdapter) {
        mWrappedAdapter = wrappedAdapter;
    }

    public int getHeaderCount() {
        return mHeaderViews.size();
    }

    public int getWrappedCount() {
        if (mWrappedAdapter == null) {
            // getCount checks for a null adapter itself, so it never adds this -1 to the header
            // count.
            return -1;
        }
        return mWrappedAdapter.getCount();
    }

    @Override
    public int getCount() {
        if (mWrappedAdapter != null) {
            return getHeaderCount() + getWrappedCount();
        }
        return getHeaderCount();
    }

    @Override
    public Object getItem(int position) {
        if (isHeaderPosition(position)) {
            return mHeaderViews.get(position);
        }
        // Example: with 2 headers, position 5 asks the wrapped adapter for its item 3.
        return mWrappedAdapter.getItem(position - mHeaderViews.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position)) {
            return -1;
        }
        return mWrappedAdapter.getItemId(position - getHeaderCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // -1 is the adapter ignore type, so a ListView never passes header views back for
            // recycling as convertView.
            return -1;
        }
        return mWrappedAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeaderPosition(position)) {
            return mHeaderViews.get(position);
        }
        return mWrappedAdapter.getView(position - mHeaderViews.size(), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Headers use the ignore type, so only the wrapped adapter's types are counted; 1 is the
        // least a ListView accepts.
        if (mWrappedAdapter != null) {
            return mWrappedAdapter.getViewTypeCount();
        }
        return 1;
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public void addHeader(View view) {
        // The new key equals the current size, so the header goes after all existing ones.
        mHeaderViews.put(mHeaderViews.size(), view);
    }

    public void removeHeader(View view) {
        for (int i = 0; i < mHeaderViews.size(); i++) {
            // Later headers move down one key after a removal, so the keys stay contiguous for
            // lookups by position.
            if (mHeaderViews.get(i).equals(view)) {
                int last = mHeaderViews.size() - 1;
                for (int j = i; j < last; j++) {
                    mHeaderViews.put(j, mHeaderViews.get(j + 1));
                }
                mHeaderViews.remove(last);
                // Only the first header equal to the view is removed.
                break;
            }
        }
    }
}
