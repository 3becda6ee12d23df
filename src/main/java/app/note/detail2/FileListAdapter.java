/*
 * Binds a list of audio or video files to rows that show an icon, the file name, a readable size
 * and a check box. getView reuses inflated rows through a ViewHolder kept as the view tag. It
 * picks the icon and check box drawables from fileType, and checks the box when isSelected finds
 * the file's absolute path in selectedFiles. Both lists are held by reference and can be replaced
 * with the setters, which do not call notifyDataSetChanged, so callers must refresh the list
 * themselves.
 */
package app.note.detail2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    public ArrayList<File> files;
    public Context context;
    /**
     * Only the value 3 selects the video drawables; the default 0 and every other value use the
     * voice drawables.
     */
    public int fileType = 0;
    /**
     * Matched by absolute path rather than File identity; null or empty means no row is checked.
     */
    public ArrayList<File> selectedFiles;
    public boolean multiSelect;

    public List<File> getFiles() {
        return files;
    }

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return this.files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return this.files == null ? null : this.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as the tag, which avoids repeated
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_voice_file_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
            holder.icon = (ImageView) convertView.findViewById(com.fanzhou.R.id.ivImage);
            holder.name = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_name);
            holder.length = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_length);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //用来标记是那种文件，是音频还是视频
        if (fileType == 3) {
            holder.icon.setBackgroundResource(com.fanzhou.R.drawable.ic_video_file);
        } else {
            holder.icon.setBackgroundResource(R.drawable.ic_voice_note);
        }
        File file = files.get(position);
        // A null entry skips the name and size update, so those views keep the text the recycled
        // row last showed.
        if (file != null) {
            String fileName = file.getName();
            // An empty name, as from new File(""), shows the fallback text instead of a blank row.
            if (fileName != null && !TextUtils.isEmpty(fileName))
                holder.name.setText(fileName);
            else
                holder.name.setText("未知");
            holder.length.setText(formatSize(file.length()));
        }

        if (fileType == 3) {
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_group_one_member));
            // The check state is set in both branches because a recycled row may still be checked
            // from an earlier position.
            if (isSelected(file)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(com.fanzhou.R.drawable.checkbox_group_member));
            if (isSelected(file)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public void setSelectedFiles(ArrayList<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    /**
     * Does a linear scan over selectedFiles for each bound row, comparing absolute path strings.
     */
    public boolean isSelected(File file) {
        if (file != null && selectedFiles != null && !selectedFiles.isEmpty()) {

            Iterator it = selectedFiles.iterator();
            while (it.hasNext()) {
                File selected = (File) it.next();
                if (selected.getAbsolutePath().equals(file.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param fileType 用来判断是语音还是视频
     */
    public FileListAdapter(ArrayList<File> files, Context context, int fileType) {
        this.files = files;
        this.context = context;
        this.fileType = fileType;
    }

    public FileListAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    /**
     * Integer division truncates to one decimal: 1572864 bytes gives mb 1 and remainder digit
     * 524288*10/1048576 = 5, so "1.5MB"; 2047 bytes gives kb 1 and 1023*10/1024 = 9, so "1.9KB";
     * 1023 bytes stays "1023B".
     */
    public String formatSize(long size) {
        long kb = size / 1024L;
        StringBuilder builder;
        if (kb > 0L) {
            long mb = size / 1048576L;
            if (mb > 0L) {
                builder = new StringBuilder();
                builder.append(mb);
                builder.append(".");
                builder.append(size % 1048576L * 10L / 1048576L);
                builder.append("MB");
                return builder.toString();
            } else {
                builder = new StringBuilder();
                builder.append(kb);
                builder.append(".");
                builder.append(size % 1024L * 10L / 1024L);
                builder.append("KB");
                return builder.toString();
            }
        } else {
            builder = new StringBuilder();
            builder.append(size);
            builder.append("B");
            return builder.toString();
        }
    }

    /**
     * Caches the four child views of a row so rebinding does not search the view tree again.
     */
    public class ViewHolder {
        public CheckBox checkBox;
        public ImageView icon;
        public TextView name;
        public TextView length;
    }
}
