/*
 * Binds a caller-owned list of ImportFileInfo rows to the import item layout and keeps its own
 * selection set. The layout and its views are looked up by name at runtime. toggleSelection
 * changes the set and redraws, and getView reads the set to tick each row's check box. Folders
 * show only their name and an arrow. Files show their size and either a check box or the imported
 * label. getSelectedFiles returns a copy in the order the files were chosen.
 */
package app.main.shelf.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.base.ResourceUtils;
import app.reader.net.FormatUtils;

/**
 * The rows of the import screen: folders (with an arrow) and book files with their size, a check
 * box while they can be chosen, or the imported label once they are on the shelf.
 */
public class FileAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImportFileInfo> files;
    /**
     * A LinkedHashSet keeps the selection order and stores no duplicates; membership depends on
     * how ImportFileInfo defines equals and hashCode.
     */
    private final Set<ImportFileInfo> selected = new LinkedHashSet<>();

    public FileAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    public void toggleSelection(ImportFileInfo file) {
        // remove returns false when the file was absent, so one call flips the state: the first
        // toggle adds a file and the second removes it.
        if (!selected.remove(file)) {
            selected.add(file);
        }
        notifyDataSetChanged();
    }

    /**
     * This does not notify the adapter; the ticks shown stay until the list is next redrawn.
     */
    public void clearSelection() {
        selected.clear();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<ImportFileInfo> getSelectedFiles() {
        // A new list, so changing it leaves the selection untouched.
        return new ArrayList<>(selected);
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
        // The layout is inflated only when no recycled row is given; the five view lookups run on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getResourceId(context, "layout", "add_book_scan_item"), parent, false);
        }
        ImportFileInfo file = getItem(position);
        TextView nameText = convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvFileName"));
        TextView sizeText = convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvFileSize"));
        CheckBox checkBox = convertView.findViewById(ResourceUtils.getResourceId(context, "id", "cbSelector"));
        TextView stateText = convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvState"));
        View nextArrow = convertView.findViewById(ResourceUtils.getResourceId(context, "id", "ivNext"));
        nameText.setText(file.getName());
        // Anything that is not a plain file is treated as a folder and shows only its name and
        // arrow.
        if (!file.isFile()) {
            sizeText.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            nextArrow.setVisibility(View.VISIBLE);
        } else {
            nextArrow.setVisibility(View.GONE);
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setText(FormatUtils.formatSize(file.length()));
            // An imported file hides its check box and shows the state label; a file not yet
            // imported shows the box instead.
            checkBox.setVisibility(file.isImported() ? View.GONE : View.VISIBLE);
            // Set on every file row because a recycled row may still carry the tick of another
            // file.
            checkBox.setChecked(selected.contains(file));
            stateText.setVisibility(file.isImported() ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
