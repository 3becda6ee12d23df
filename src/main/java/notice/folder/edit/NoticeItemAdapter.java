/*
 * Adapts a list of NoticeInfo to NoticeBaseItem rows, treating a null list as empty and binding
 * each row through setData.
 */
package notice.folder.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;

import java.util.List;

public class NoticeItemAdapter extends BaseAdapter {
    public List<NoticeInfo> items;
    public Context context;

    public NoticeItemAdapter(List<NoticeInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view asks for no items.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView);
    }

    public View getItemView(int position, View convertView) {
        if (convertView == null) {
            // Rows are reused: a NoticeBaseItem is only created when the list has no view to
            // recycle.
            convertView = new NoticeBaseItem(context);
        }

        NoticeInfo item = (NoticeInfo) getItem(position);
        // A null entry leaves the row showing whatever data it held before.
        if (item != null) {
            ((NoticeBaseItem) convertView).setData(item);
        }
        return convertView;
    }
}
