/*
 * Shows TeachClass items as rows with a title and optional delete and rename buttons, and passes
 * taps on those buttons to one listener set by the host. Rows reuse inflated views through a
 * holder kept in each view's tag. Every bind sets new click handlers that capture the class now at
 * that position.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.misavio.common.model.TeachClass;
import com.elnoren.mobile.R;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {
    private List<TeachClass> classes;
    private Context context;

    public ClassListAdapter(Context context, List<TeachClass> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing on size().
        return classes == null ? 0 : classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_item, null);
            holder = new ClassViewHolder();
            holder.titleView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.title);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            holder.editNameView = (TextView) convertView.findViewById(R.id.tvEditName);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its holder in the tag, so findViewById runs only once
            // per inflated view.
            holder = (ClassViewHolder) convertView.getTag();
        }
        final TeachClass teachClass = classes.get(position);

        holder.titleView.setText(teachClass.name);
        // The delete and rename views may be missing from the layout, hence the null checks.
        // Handlers are set again on each bind so a recycled row reports the class now shown in it,
        // not the one it showed before.
        if (holder.deleteView != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the tap happens, so a listener set after the
                    // rows were bound still gets the click.
                    if (listener != null) {
                        listener.onDeleteClicked(teachClass);
                    }
                }
            });
        }

        if (holder.editNameView != null) {
            holder.editNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditNameClicked(teachClass);
                    }
                }
            });
        }

        return convertView;
    }

    public class ClassViewHolder {
        public TextView titleView;
        public TextView deleteView;
        public TextView editNameView;
    }

    private OnClassActionListener listener;

    public void setListener(OnClassActionListener listener) {
        this.listener = listener;
    }

    public interface OnClassActionListener {
        void onDeleteClicked(TeachClass teachClass);
        void onEditNameClicked(TeachClass teachClass);
    }
}
