/*
 * Supplies the rows of a list of album folders: each row shows a cover image, the folder name, the
 * item count, and a tip marking the folder whose position equals
 * CameraAlbumFragment.currentBucketIndex. The constructor reads display metrics through the
 * context, which must be an Activity, and keeps the bucket list it is given. getView reuses rows
 * by storing a FolderViewHolder as the view's tag. The cover comes from the last item of each
 * bucket and is loaded with Glide as a file URI, or is a placeholder drawable when the bucket has
 * no items.
 */
package topic.body;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumBucket;
import com.fanzhou.common.AlbumItem;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import app.net.http2.StringUtils3;
import com.bumptech.glide.Glide;

import java.util.List;

public class FolderListAdapter extends BaseAdapter {
    public final String TAG = FolderListAdapter.class.getSimpleName();
    public Context context;

    public List<AlbumBucket> buckets;
    public DisplayMetrics displayMetrics;

    public FolderListAdapter(Context context, List<AlbumBucket> buckets) {
        super();
        this.context = context;
        // The cast throws ClassCastException if the context is not an Activity.
        displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        this.buckets = buckets;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (null == buckets || buckets.isEmpty()) {
            return 0;
        }
        return buckets.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the bucket; callers needing the bucket must index
        // buckets.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FolderViewHolder holder = null;
        // With no recycled row, a new one is inflated and its holder attached as the tag;
        // otherwise the holder from that earlier inflate is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.plugin_camera_select_folder, null);
            holder = new FolderViewHolder();

            holder.cover = (ImageView) convertView
                    .findViewById(R.id.ivFolderCover);
            holder.folderName = (TextView) convertView
                    .findViewById(R.id.folderName);
            holder.fileCount = (TextView) convertView.findViewById(R.id.filenum);
            holder.cover.setAdjustViewBounds(true);
            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.selectedTip = (ImageView) convertView.findViewById(R.id.selected_tip);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        
        // Starts empty, so a null bucket or one with no items falls through to the placeholder
        // image.
        String coverPath = "";
        AlbumBucket bucket = buckets.get(position);
        if (null != bucket) {

            List<AlbumItem> items = bucket.getImageList();
            if (null == items || items.isEmpty()) {
                coverPath = "";
            } else {
                // With three items, the cover is the item at index 2.
                coverPath = items.get(items.size() - 1).getMediaPath();
            }

            // When bucket is null, the name and count keep the text the recycled row last showed.
            holder.folderName.setText(bucket.getBucketName());

            holder.fileCount.setText("" + bucket.getCount());
        }
        // Both branches set visibility because a recycled row may still show the tip from another
        // position.
        if(CameraAlbumFragment.currentBucketIndex == position){
        	holder.selectedTip.setVisibility(View.VISIBLE);
        }else{
        	holder.selectedTip.setVisibility(View.GONE);
        }

        if (StringUtils3.isEmpty(coverPath)) {
            holder.cover.setImageResource(R.drawable.plugin_camera_no_pictures);
        } else {
            // Adds the file scheme to the path for the image loader.
            coverPath = ImageDownloader.Scheme.FILE.wrap(coverPath);
            Glide.with(context).load(coverPath).into(holder.cover);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public class FolderViewHolder {
        /**
         * 封面
         */
        public ImageView cover;
        public ImageView selectedTip;
        /**
         * 文件夹名
         */
        public TextView folderName;
        /**
         * 文件数
         */
        public TextView fileCount;

    }

}
