package app.cloud.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The entries of a folder in the upload file picker: folders open, files carry a check box whose
 * state the selection listener keeps.
 */
public class FileListAdapter extends BaseAdapter {

    public interface SelectionListener {
        boolean isSelected(ImportFileInfo file);

        void onItemChecked(boolean checked, ImportFileInfo file);
    }

    private final Context context;
    private final List<ImportFileInfo> files;
    private SelectionListener selectionListener;

    public FileListAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public ImportFileInfo getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_manager, parent, false);
        }
        final ImportFileInfo file = getItem(position);
        ImageView icon = convertView.findViewById(R.id.iv_icon);
        TextView name = convertView.findViewById(R.id.tv_name);
        TextView info = convertView.findViewById(R.id.tv_info);
        CheckBox checkBox = convertView.findViewById(R.id.cb_selector);
        name.setText(file.getName());
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
        checkBox.setOnCheckedChangeListener(null);
        if (file.isFile()) {
            icon.setImageResource(R.drawable.ic_default_file);
            info.setText(FileSizeFormatter.format(file.length()) + "  " + date);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selectionListener != null && selectionListener.isSelected(file));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectionListener != null) {
                        selectionListener.onItemChecked(isChecked, file);
                    }
                }
            });
        } else {
            icon.setImageResource(R.drawable.home_course_folder);
            info.setText(date);
            checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
