/*
 * Lists video files as rows showing name, formatted size and a thumbnail loaded by Glide. Each row
 * caches its child views in a ViewHolder stored as the view's tag, so recycled rows skip the
 * findViewById lookups. setFiles only swaps the list, so callers must call notifyDataSetChanged to
 * update the rows.
 */
package app.note.detail2;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base2.ThreadPools;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class VideoFileAdapter extends BaseAdapter {

    private static Executor EXECUTOR = ThreadPools.getExecutor();
    private ArrayList<File> files;
    private Context context;
    private boolean choiceMode;

    public List<File> getFiles() {
        return files;
    }

    public VideoFileAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files == null ? null : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = null;
        // A new row is inflated once and its child views are cached in the holder; a recycled row
        // reads that holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_video_file_item, null);
            holder.cover = (ImageView) view.findViewById(R.id.ivCover);
            holder.nameView = (TextView) view.findViewById(com.fanzhou.R.id.tv_name);
            holder.lengthView = (TextView) view.findViewById(com.fanzhou.R.id.tv_length);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        File file = files.get(position);
        // A null entry leaves a recycled row showing its previous file.
        if (file != null) {
            holder.lengthView.setText(formatSize(file.length()));
            holder.nameView.setText(file.getName());
            // A generic video icon is shown first, and Glide replaces it once the thumbnail loads.
            holder.cover.setImageResource(com.fanzhou.R.drawable.ic_video_file);
            loadThumbnail(holder.cover, file);
        }
        return view;
    }

    private void loadThumbnail(ImageView cover, final File file) {

        // Glide decodes the local file as a bitmap and shows it in the cover view.
        Glide.with(context).asBitmap().load(Uri.fromFile(new File(file.getPath()))).into(cover);
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    private class ViewHolder {
        ImageView cover;
        TextView nameView, lengthView;
    }

    /**
     * Uses integer division and keeps one truncated decimal digit. Example: 1,572,864 bytes gives
     * 1 MB with a remainder of 524,288, and 524,288×10/1,048,576 = 5, so the result is "1.5MB".
     * 2,560 bytes gives "2.5KB", and 500 bytes gives "500B".
     */
    public String formatSize(long size) {

        // 判断当前文件是否超过1024b
        if (size / 1024 > 0) {
            // 判断超过超过1024kb(1Mb)
            if ((size / 1024) / 1024 > 0) {
                long m = (size / 1024) / 1024;
                // The remainder is multiplied by 10 before dividing so that the tenths digit
                // survives integer division.
                String unit = m + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
                return unit;
            }
            long k = size / 1024;
            String unit = k + "." + (size % (1024) * 10 / (1024)) + "KB";
            return unit;
        } else {
            return size + "B";
        }
    }
}
