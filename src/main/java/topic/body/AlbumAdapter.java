/*
 * Shows album entries in a RecyclerView as camera, image or video tiles, each tile as tall as a
 * third of the screen width. The view type comes from each item's media type and picks the holder
 * in onCreateViewHolder, and onBindViewHolder then dispatches on the holder's class. Every click
 * and selection query goes through the SelectionListener the caller sets, so the adapter keeps no
 * selection state of its own. After each checkbox toggle it redraws all rows so that the order
 * numbers stay current.
 */
package topic.body;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumItem;

import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils2;
import app.net.http2.FileUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Holds the caller's list as given rather than a copy, so a change the caller makes shows only
     * after refresh() or another notify call.
     */
    public ArrayList<AlbumItem> items;

    /**
     * Tile height and Glide's override size, set once in the constructor from the screen width: a
     * 1080-pixel-wide screen gives 360.
     */
    public int thumbSize;
    /**
     * The binders build and show the checkbox layout only when this is false, so the default of
     * true leaves every selection control hidden.
     */
    public boolean selectMode = true;// 单图模式等无需多选
    public SelectionListener listener;

    public static final int VIEW_TYPE_PLAIN = 0;
    public static final int VIEW_TYPE_ALT = 1;

    /**
     * Callbacks the holders use both to report clicks and to ask about selection, which is why
     * isSelected and getSelectionOrder are queried on every bind.
     */
    public interface SelectionListener {

        void onCameraClick();

        void onItemClick(final int position);

        void onSelectChanged(final CheckBox checkBox, final View maskView, final int position, final boolean isChecked);

        boolean isSelected(AlbumItem item);

        int getSelectionOrder(AlbumItem item);
    }

    public AlbumAdapter(Context context, ArrayList<AlbumItem> items) {
        this.context = context;
        this.items = items;
        thumbSize = DisplayUtils.getScreenWidth(context) / 3;
        this.inflater = LayoutInflater.from(context);
    }

    // 单选模式时无需多选
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public AlbumItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder compares this value against MEDIATYPE ordinals, so getMediaType must
        // return values that match those ordinals for camera and video tiles to get their own
        // layouts.
        return getItem(position).getMediaType();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes whenever items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders are matched by class, not by view type; since onCreateViewHolder only creates
        // these three classes, one branch always applies.
        if (viewHolder instanceof CameraViewHolder) {
            ((CameraViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof ImageViewHolder) {
            ((ImageViewHolder) viewHolder).bind(position);
        } else if (viewHolder instanceof VideoViewHolder) {
            ((VideoViewHolder) viewHolder).bind(position);
        }
        return;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        if (i == AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal()) {
            holder = new CameraViewHolder(inflater.inflate(R.layout.adapter_camera_item, viewGroup, false));
        } else if (i == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
            holder = new VideoViewHolder(inflater.inflate(R.layout.adapter_video_list_item, viewGroup, false));
        } else {
            holder = new ImageViewHolder(inflater.inflate(R.layout.adapter_image_list_item, viewGroup, false));
        }
        return holder;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        // Replaces a null list with a fresh one, so getItemCount and the binders never
        // see null.
        if (items == null) {
            items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public CameraViewHolder(View itemView) {
            super(itemView);
            root = itemView;
        }

        public void bind() {
            // The height is reset on each bind and the tag is cleared, so a recycled camera row
            // carries nothing over from its previous use.
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbSize));
            root.setTag(null);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public ImageView thumbView;
        public View selectLayout;
        public CheckBox checkBox;
        public TextView positionView;
        public View maskView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            maskView = itemView.findViewById(R.id.mask);
            selectLayout = itemView.findViewById(R.id.rlCbSelect);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            positionView = (TextView) itemView.findViewById(R.id.tvSelPosition);
            // Only the height is fixed here, once per holder; the width still fills the parent.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbSize));
        }

        public void bind(final int position) {
            // Holders are recycled, so the checkbox layout and order text are cleared first;
            // otherwise a reused row could still show the previous item's selection.
            selectLayout.setVisibility(View.GONE);
            positionView.setText("");
            final AlbumItem item = getItem(position);
            // The listener captures the bind-time position, which holds because every selection
            // toggle redraws all rows through notifyDataSetChanged.
            thumbView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            if (!selectMode) {
                selectLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checkbox flips before the listener is told, so onSelectChanged
                        // receives the new state. The full redraw that follows renumbers every
                        // selected row, since one toggle can shift the order numbers of others.
                        checkBox.setChecked(!checkBox.isChecked());
                        if (listener != null) {
                            listener.onSelectChanged(checkBox, maskView, position, checkBox.isChecked());
                        }
                        notifyDataSetChanged();
                    }
                });

                boolean isSelected = false;

                if (listener != null) {
                    isSelected = listener.isSelected(item);
                }
                // The order number appears only for selected items and only when a listener
                // exists; unselected rows keep the empty text set above.
                if (isSelected) {
                    checkBox.setChecked(true);
                    if (listener != null) {
                        int order = listener.getSelectionOrder(item);
                        positionView.setText(order + "");
                    }
                } else {
                    checkBox.setChecked(false);
                }
                selectLayout.setVisibility(View.VISIBLE);
            }

            String imgPath = null;
            if (items == null || items.size() <= position) {
                imgPath = "camera_default";
            } else {
                // The thumbnail is preferred, but an empty thumbnail path or one whose file no
                // longer exists falls back to the full media path.
                imgPath = item.getThumbPath();
                if (StringUtils2.isEmpty(imgPath)) {
                    imgPath = item.getMediaPath();
                } else if (!new File(imgPath).exists()) {
                    imgPath = item.getMediaPath();
                }
            }
            // Glide scales each image to a thumbSize square, 360 by 360 on a 1080-pixel-wide
            // screen, and shows ic_default_image until the load completes.
            Glide
                    .with(context)
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.ic_default_image).override(thumbSize, thumbSize))
                    .load(imgPath).into(thumbView);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public View selectLayout;
        public CheckBox checkBox;
        public TextView positionView;
        public TextView durationView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            selectLayout = itemView.findViewById(R.id.rlVideoSelect);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            durationView = (TextView) itemView.findViewById(R.id.tvDuration);
            positionView = (TextView) itemView.findViewById(R.id.tvSelPosition);
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbSize));
        }

        public void bind(final int position) {
            final AlbumItem item = getItem(position);
            // The video is loaded as a bitmap from its media file, which gives Glide a still frame
            // to show as the thumbnail.
            Glide.with(context).asBitmap().load(Uri.fromFile(new File(item.getMediaPath()))).into(thumbView);
            selectLayout.setVisibility(View.GONE);
            positionView.setText("");
            thumbView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            if (!selectMode) {
                selectLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBox.setChecked(!checkBox.isChecked());
                        if (listener != null) {
                            // Video rows pass null for the mask view, so onSelectChanged must
                            // accept a null maskView.
                            listener.onSelectChanged(checkBox, null, position, checkBox.isChecked());
                        }
                        notifyDataSetChanged();
                    }
                });

                boolean isSelected = false;

                if (listener != null) {
                    isSelected = listener.isSelected(item);
                }

                if (isSelected) {
                    checkBox.setChecked(true);
                    if (listener != null) {
                        int order = listener.getSelectionOrder(item);
                        positionView.setText(order + "");
                    }
                } else {
                    checkBox.setChecked(false);
                }

                selectLayout.setVisibility(View.VISIBLE);
            }

            // The duration is cast to int before formatting, so any fractional part is dropped.
            String duration = FileUtils2.formatDuration((int) item.getDuration());
            durationView.setText(duration);
        }

    }
}
