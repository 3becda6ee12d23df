package app.file.picker;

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

import app.cloud.upload.DalneTiaUtils;
import app.net.http2.StringUtils3;

/**
 * The files and folders of a cloud disk folder. In pick mode (editMode 1) each file carries a
 * check box, enabled only for the files the rules allow: speed classes when chooseSuKe is 1, saved
 * resources by the subscribe extensions, other files by the supported extensions (a null list
 * allows all).
 */
public class CloudFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_FOLDER = 1;

    public interface SelectListener {
        boolean isSelected(DalneTiaFile1 file);

        void onSelectChanged(boolean select, DalneTiaFile1 file);

        void onLongPress(DalneTiaFile1 dalneTiaFile);
    }

    private final Context context;
    private final List<DalneTiaFile1> files;
    private SelectListener listener;
    private int editMode;
    private int chooseSuKe;
    private boolean superAdmin;
    private List<String> supportExps;
    private List<String> subscribeSupportExps;

    public CloudFileAdapter(Context context, List<DalneTiaFile1> files) {
        this.context = context;
        this.files = files;
    }

    public DalneTiaFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isIsfile() ? TYPE_FILE : TYPE_FOLDER;
    }

    public void setSelectionListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setChooseSuKe(int chooseSuKe) {
        this.chooseSuKe = chooseSuKe;
    }

    /** Whether the user administers the unit's disk (the screen's role, kept with its list). */
    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    public void setSupportExps(List<String> supportExps) {
        this.supportExps = supportExps;
    }

    public void setSubscribeSupportExps(List<String> subscribeSupportExps) {
        this.subscribeSupportExps = subscribeSupportExps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FileHolder holder = (FileHolder) viewHolder;
        final DalneTiaFile1 file = getItem(position);
        holder.nameView.setText(file.getName());
        holder.checkBox.setOnCheckedChangeListener(null);
        if (file.isIsfile()) {
            holder.iconView.setImageResource(DalneTiaUtils.getFileIconRes(context, file));
            holder.sizeView.setText(file.getSize());
        } else {
            holder.iconView.setImageResource(R.drawable.home_course_folder);
            holder.sizeView.setText("");
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongPress(file);
                }
                return false;
            }
        });
        if (editMode != 1 || !file.isIsfile()) {
            holder.checkBox.setVisibility(View.GONE);
            return;
        }
        holder.checkBox.setVisibility(View.VISIBLE);
        boolean selectable = isSelectable(file);
        holder.checkBox.setEnabled(selectable);
        holder.checkBox.setChecked(selectable && listener != null && listener.isSelected(file));
        if (selectable) {
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onSelectChanged(isChecked, file);
                    }
                }
            });
        }
    }

    public boolean isSelectable(DalneTiaFile1 file) {
        if (!file.isIsfile()) {
            return false;
        }
        if (StringUtils3.isEqual(file.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            return chooseSuKe == 1;
        }
        String ext = file.getSuffix();
        if (StringUtils3.isEmpty(ext) && file.getName() != null) {
            ext = file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf('.') + 1) : "";
        }
        return matches(file.getExtinfo() != null ? subscribeSupportExps : supportExps, ext);
    }

    private static boolean matches(List<String> exps, String ext) {
        if (exps == null) {
            return true;
        }
        for (String exp : exps) {
            if (exp != null && exp.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static class FileHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public CheckBox checkBox;

        public FileHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }
}
