package app.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items: counts, items and ids come from the list; subclasses
 * make the rows (with the inflater).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public LayoutInflater inflater;
    public List<T> dataList;

    public BaseListAdapter(Context context, List<T> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
