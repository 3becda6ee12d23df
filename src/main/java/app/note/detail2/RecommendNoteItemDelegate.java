/*
 * Renders a recommended note as view type 700, showing its title, an optional cover image and a
 * container styled by whether it is the last item. Taps on that container are forwarded to
 * DynamicEventListener. convert casts the item to RecommendNote and hands it to bindRecommendNote.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.attachment.popup.DynamicEventListener;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class RecommendNoteItemDelegate extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * May be null, in which case taps are ignored.
     */
    public DynamicEventListener listener;

    @Override
    public int layout() {
        return R.layout.item_note_recommend;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable t, int position) {
        bindRecommendNote((RecommendNote) t, holder, position);
    }

    @Override
    public int viewType() {
        return 700;
    }

    public void bindRecommendNote(RecommendNote note, BaseViewHolder holder, int position) {

        TextView tvNoteName = holder.getView(R.id.tv_note_title);
        tvNoteName.setVisibility(View.VISIBLE);
        // The title is trimmed before display, so a null title cannot be bound.
        String title = note.getTitle().trim();
        tvNoteName.setText(title);

        LinearLayout llBottomContainer = holder.getView(R.id.ll_buttom_rlayout);
        ViewGroup.MarginLayoutParams bottomContainerParams = (ViewGroup.MarginLayoutParams) llBottomContainer.getLayoutParams();

        // For the last item, the separator is hidden, a 50dp bottom margin is added and a bottom
        // background drawable is used. Every other item resets the margin to 0 and uses a flat
        // colour, so a recycled view does not keep the last-item styling.
        if (note.isEnd()) {
            holder.getView(R.id.viewline1).setVisibility(View.GONE);
            bottomContainerParams.bottomMargin = DisplayUtils.dpToPx(mContext, 50.0F);
            llBottomContainer.setBackgroundResource(R.drawable.note_recommend_container_bottom_bg);
        } else {
            holder.getView(R.id.viewline1).setVisibility(View.VISIBLE);
            bottomContainerParams.bottomMargin = DisplayUtils.dpToPx(mContext, 0.0F);
            llBottomContainer.setBackgroundColor(0xFFF7F7F7);
        }

        RoundedImageView roundedImageView = holder.getView(R.id.ivConver);
        // A null or empty thumbnail list hides the cover. Otherwise the first URL is loaded, with
        // the default image used as both placeholder and error image.
        if (note.getThumb() == null || note.getThumb().isEmpty()) {
            roundedImageView.setVisibility(View.GONE);
        } else {
            roundedImageView.setVisibility(View.VISIBLE);
            ImageLoader2.load(mContext, note.getThumb().get(0), roundedImageView, R.drawable.bg_img_default, R.drawable.bg_img_default);
        }

        holder.getView(R.id.ll_buttom_rlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a setListener call made after binding still
                // takes effect.
                if (listener != null) {
                    listener.onRecommendOpened(note);
                }
            }
        });
    }

    public void setListener(DynamicEventListener listener) {
        this.listener = listener;
    }
}
