package app.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.fanzhou.common.AlbumItem;

import app.util2.ImageLoader2;

import java.util.List;

public class TopicImageGridAdapter implements TopicGridView.GridAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<AlbumItem> items;

    /**
     * May be null or set later; click handlers read it at tap time, so setting it after binding
     * still works.
     */
    public ImageActionListener listener;

    public TopicImageGridAdapter(Context context,
            List<AlbumItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(View convertView, final int position) {
        ImageHolder2 holder;
        if (convertView == null) {
            holder = new ImageHolder2();
            convertView = inflater.inflate(R.layout.item_topicimg_grid, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder2) convertView.getTag();
        }

        final AlbumItem item = items.get(position);
        // Both click listeners are replaced on every bind, because a recycled cell would otherwise
        // report the position of the item it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(position);
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        String imgPath = item.isFromServer() ? item.getMediaUrl() : "file://" + item.getMediaPath();
        if (imgPath.startsWith("file://")) {
            com.bumptech.glide.Glide.with(context)
                    .load(imgPath)
                    .into(holder.image);
        } else {
            ImageLoader2.loadImage(context, imgPath, holder.image, R.drawable.ic_default_image);
        }
        return convertView;
    }

    /**
     * Inner holder for the image and delete views, kept in the cell's tag.
     */
    public class ImageHolder2 {
        public ImageView image;
        public ImageView deleteButton;
    }

    public interface ImageActionListener {
        public void onItemDelete(int position);

        public void onItemClick(int position);
    }

}
