/*
 * ListView adapter for video directories. Each row shows the directory name with its video count
 * and a cover that Glide loads from the directory's first video file. Row views are inflated once
 * and reuse a holder stored in their tag.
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

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.VideoDirBean;

import java.io.File;
import java.util.List;

public class VideoDirAdapter extends BaseAdapter {

    public ImageView imageView;
    public TextView textView;
    /**
     * The same list object the caller passed in; a null list counts as 0 rows.
     */
    public List<VideoDirBean> videoDirs;

    public VideoDirAdapter(List<VideoDirBean> videoDirs) {
        this.videoDirs = videoDirs;
    }

    @Override
    public int getCount() {
        return videoDirs == null ? 0 : videoDirs.size();
    }

    @Override
    public Object getItem(int position) {
        return videoDirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The holder is created only when a view is first inflated; recycled views reuse the
            // one in their tag.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_video_dir, null);
            convertView.setTag(new VideoDirViewHolder(convertView));
        }
        VideoDirBean dirBean = (VideoDirBean) getItem(position);
        VideoDirViewHolder viewHolder = (VideoDirViewHolder) convertView.getTag();
        bindItem(dirBean, viewHolder);
        return convertView;
    }

    private void bindItem(VideoDirBean dirBean, VideoDirViewHolder viewHolder) {
        TextView nameView = viewHolder.name;
        // A directory named "Camera" with 12 videos shows "Camera(12)". Each directory needs at
        // least one video, because the cover is taken from index 0.
        nameView.setText(dirBean.getDir().getName() + "(" + dirBean.getVideoList().size() + ")");
        ImageView coverView = viewHolder.cover;
        // the first video of the directory serves as its cover
        loadCover(coverView, (File) dirBean.getVideoList().get(0));
    }

    private void loadCover(ImageView coverView, File file) {
        Context context = coverView.getContext();
        Glide.with(context).asBitmap().load(Uri.fromFile(new File(file.getPath()))).into(coverView);
    }

    /**
     * Holds the row's cover and name views, looked up once.
     */
    public class VideoDirViewHolder {

        public ImageView cover;
        public TextView name;

        public VideoDirViewHolder(View itemView) {
            this.cover = (ImageView) itemView.findViewById(R.id.ivCover);
            this.name = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
