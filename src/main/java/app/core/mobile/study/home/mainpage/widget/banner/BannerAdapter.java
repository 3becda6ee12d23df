/*
 * Feeds a banner's RecyclerView one full-size, center-cropped ImageView per URL. setImageUrls and
 * setImageCorner both redraw every page. onBindViewHolder hands the view, its URL and the corner
 * radius in pixels to the ImageLoadStrategy given to setImageLoader. It also attaches a tap
 * handler that reports the page's current adapter position.
 */
package app.core.mobile.study.home.mainpage.widget.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a banner: one full-size picture each, loaded by the ImageLoadStrategy; a tap
 * reports the page's position.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * The adapter's own list: setImageUrls replaces its contents and does not keep the caller's
     * list.
     */
    private final List<String> imageUrls = new ArrayList<>();
    private ImageLoadStrategy imageLoader;
    private OnItemClickListener itemClickListener;
    private int cornerPx;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setImageLoader(ImageLoadStrategy imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setImageUrls(List<String> urls) {
        imageUrls.clear();
        // A null list empties the banner.
        if (urls != null) {
            imageUrls.addAll(urls);
        }
        notifyDataSetChanged();
    }

    /** Rounds the pictures' corners by dp density-independent pixels. */
    public void setImageCorner(int dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, and adding 0.5 gives 8.
        cornerPx = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // With no loader set, no picture is requested for the page.
        if (imageLoader != null) {
            imageLoader.loadImage(holder.imageView, imageUrls.get(position), cornerPx);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, since the bound position may be stale after the list changes.
                // NO_POSITION means the page is being removed or is not yet laid out, so the tap
                // is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }
}
