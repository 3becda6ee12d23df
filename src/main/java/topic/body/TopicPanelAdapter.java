/*
 * Adapter showing a list of AttachItem entries as icon-and-label cells, reusing inflated views
 * through a ViewHolder kept in each view's tag.
 */
package topic.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import chat.message.AttachItem;

import java.util.List;

public class TopicPanelAdapter extends BaseAdapter {

    public Context mContext;
    public LayoutInflater inflater;
    public List<AttachItem> items;

    public TopicPanelAdapter(Context context, List<AttachItem> list) {
        mContext = context;
        items = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its two children looked up once. Recycled views get the
        // children back from the tag, so only the icon resource and label are set per position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topic_panel_item, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.btn_image);
            holder.operationText = (TextView) convertView.findViewById(R.id.tv_operation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttachItem item = items.get(position);
        holder.iconView.setImageResource(item.getIconRes());
        holder.operationText.setText(item.getLabel());
        return convertView;
    }

    /**
     * Holds a cell's two child views so that getView skips findViewById on reuse.
     */
    public class ViewHolder {
        public ImageView iconView;
        public TextView operationText;
    }
}
