package app.cloud.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import java.util.List;

/**
 * Rows of the cloud batch-edit screen: icon, name and a selection box; a long press starts a drag.
 * Holds the caller's list by reference.
 */
public class DalneTiaAdapter extends RecyclerView.Adapter<DalneTiaAdapter.FileHolder> {
    private final Context context;
    private final List<DalneTiaFile1> files;
    private boolean selectMode;
    private ItemActionListener listener;

    public DalneTiaAdapter(Context context, List<DalneTiaFile1> files) {
        this.context = context;
        this.files = files;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false));
    }

    @Override
    public void onBindViewHolder(final FileHolder holder, int position) {
        final DalneTiaFile1 file = files.get(position);
        holder.name.setText(file.getName());
        holder.icon.setImageResource(DalneTiaUtils.getFileIconRes(context, file));
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(listener != null && listener.isSelected(file));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onSelectChanged(isChecked, file);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onStartDrag(holder);
                }
                return true;
            }
        });
    }

    public interface ItemActionListener {
        boolean isSelected(DalneTiaFile1 file);

        void onSelectChanged(boolean selected, DalneTiaFile1 file);

        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    public static class FileHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;

        public FileHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }
}
