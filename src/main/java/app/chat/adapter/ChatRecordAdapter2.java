/*
 * Maps a flat list of beans onto two view kinds. Beans typed TYPE_LABEL become full-width grey
 * text rows, and every other type becomes an image cell. Views are built in code with anonymous
 * ViewHolders that add no fields, so binding casts itemView directly. Clicks are passed on with
 * their bean, and the adapter keeps no selection state of its own.
 */
package app.chat.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;

import java.util.List;

import app.util2.ImageLoader2;

/**
 * The picture/video history of a chat, month by month: a label row per month, then a square
 * cell per picture or video (its thumbnail). Tapping a cell hands it to the listener.
 */
public class ChatRecordAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View v, ChatRecordSearchByPicItemBean bean);
    }

    /**
     * Local view type ids. getItemViewType maps the bean's own ItemType onto these two values, so
     * any bean that isn't a label is drawn as a picture cell.
     */
    private static final int TYPE_LABEL = 0;
    private static final int TYPE_PIC = 1;

    private final List<ChatRecordSearchByPicItemBean> items;
    private final ItemClickListener listener;

    public ChatRecordAdapter2(List<ChatRecordSearchByPicItemBean> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL ? TYPE_LABEL : TYPE_PIC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        if (viewType == TYPE_LABEL) {
            TextView label = new TextView(parent.getContext());
            label.setPadding((int) (12 * density), (int) (8 * density), 0, (int) (8 * density));
            label.setTextColor(Color.parseColor("#666666"));
            label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(label) {
            };
        }
        ImageView cell = new ImageView(parent.getContext());
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cell height is a quarter of the list's measured width; for example, 1080 px gives
        // 270 px. Before the list has been measured its width is 0, so 90dp is used instead.
        int size = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / 4 : (int) (90 * density);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        // Margins of 1 px on every side leave thin gaps between cells.
        lp.setMargins(1, 1, 1, 1);
        cell.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ChatRecordSearchByPicItemBean bean = items.get(position);
        if (getItemViewType(position) == TYPE_LABEL) {
            ((TextView) holder.itemView).setText(bean.getLabel());
            return;
        }
        ImageView cell = (ImageView) holder.itemView;
        String url = null;
        if (bean.getTopicImage() != null) {
            // Pictures use the thumbnail and fall back to the full URL. Video attachments use
            // their cover URL, and anything else leaves url null.
            url = !TextUtils.isEmpty(bean.getTopicImage().getLitimg()) ? bean.getTopicImage().getLitimg() : bean.getTopicImage().getImgUrl();
        } else if (bean.getAttachment() != null && bean.getAttachment().getAtt_video() != null) {
            url = bean.getAttachment().getAtt_video().getCoverUrl();
        }
        // The placeholder is set first, so a recycled cell doesn't keep the previous item's
        // picture while loading or when there is no URL.
        cell.setImageResource(com.fanzhou.R.drawable.ic_resource_default);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader2.displayImage(url, cell);
        }
        // A new listener is made on each bind, so it captures this position's bean.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, bean);
                }
            }
        });
    }
}
