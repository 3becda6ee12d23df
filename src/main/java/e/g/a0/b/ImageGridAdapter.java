/*
 * Shows the pictures attached to a reminder as square image cells in a RecyclerView. The list
 * given to the constructor or to setImages is held as given and read on each bind. Each cell loads
 * its picture through ImageLoadUtils, from the local path when there is one and otherwise from the
 * remote URL. Taps and long presses go, with the cell's current adapter position, to listeners the
 * owner sets, and those listeners decide what opening or removing means.
 */
package e.g.a0.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.attachment.bean.AttImage;

import java.util.List;

import lib.app.reminder.data.ImageLoadUtils;

/**
 * The pictures of a reminder being written, as a grid of squares; a tap opens a picture, a long
 * press offers to remove it.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private final Context context;
    private List<AttImage> images;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ImageGridAdapter(Context context, List<AttImage> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * The adapter keeps this list object itself and redraws every cell from it.
     */
    public void setImages(List<AttImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A quarter of the parent's width fits four squares per row. Before the parent is laid out
        // its width is 0, so the size falls back to 80 dp; at density 2 that is 160 px.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : (int) (80 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AttImage image = images.get(position);
        // An empty local path counts as missing, so the remote URL is used instead.
        String path = image.getLocalUrl() != null && !image.getLocalUrl().isEmpty() ? image.getLocalUrl() : image.getUrl();
        ImageLoadUtils.loadImage(context, (ImageView) holder.itemView, path);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the click happens rather than taken from the bind,
                    // so it stays right after inserts or removals. While the item is being removed
                    // it may be RecyclerView.NO_POSITION.
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, even with no listener set, so no tap
                // follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return images == null ? 0 : images.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
