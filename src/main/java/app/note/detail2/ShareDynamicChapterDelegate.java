/*
 * Draws a DynamicDataInfo row for the TYPE_SHARE view type using the
 * item_share_dynamic_chapter_new layout. It fills a recommend label, title, content, creator,
 * chapter line and an image area from the item's DynamicSubject. The item's type field decides
 * which text goes where, and the keyword set through ShareDynamicAdapter.setTabType can relabel or
 * hide the recommend label.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;

import app.media.HighlightUtils;
import app.net.http2.StringUtils3;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

public class ShareDynamicChapterDelegate extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Starts empty and is compared only with "1" and "12".
     */
    public String keyword = "";

    @Override
    public int layout() {
        return R.layout.item_share_dynamic_chapter_new;
    }

    @Override
    public int viewType() {
        return ShareDynamicAdapter.TYPE_SHARE;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable item, int position) {
        // Any other Parcelable leaves the holder exactly as it was recycled.
        if (item instanceof DynamicDataInfo) {
            bindChapter(holder, item);
        }
    }

    public void bindChapter(BaseViewHolder holder, Parcelable item) {
        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) item;
        DynamicSubject mDyValue = dynamicDataInfo.getData();
        TextView tvRecommend = (TextView) holder.getView(R.id.tvRecommend);
        TextView tvNoteTitle = (TextView) holder.getView(R.id.tv_note_title);
        TextView tvNoteContent = (TextView) holder.getView(R.id.tv_note_content);
        TextView tvCreator = (TextView) holder.getView(R.id.tv_creator);
        TextView tvChapter = (TextView) holder.getView(com.fanzhou.R.id.tv_chapter);
        DynamicItemImageAndVideoLayout vgImages = (DynamicItemImageAndVideoLayout) holder.getView(R.id.vg_images);
        // The label is reset to "推荐" on each bind, because a recycled holder may still show "活动"
        // from an earlier row.
        tvRecommend.setText("推荐");
        int type = dynamicDataInfo.getType();
        List<TopicImage> imgs = mDyValue.getImgs();
        vgImages.setData(imgs, null);
        // Without images the title gets 3 lines and the content 5; with any image they get 2 and
        // 3.
        if (imgs == null || imgs.isEmpty()) {
            tvNoteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
        } else {
            tvNoteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);
        }
        // For type 3 the chapter line is hidden, the creator shows magname, and the title and
        // content show resTitle and summary with highlighting. For other types the chapter line
        // shows the summary, the creator shows resTitle, and the title and content are hidden.
        if (type == 3) {
            tvChapter.setVisibility(View.GONE);
        } else {
            tvChapter.setVisibility(View.VISIBLE);
            tvChapter.setText(mDyValue.getSummary());
        }
        if (type == 3) {
            tvCreator.setText(mDyValue.getMagname());
        } else {
            tvCreator.setText(mDyValue.getResTitle());
        }
        tvCreator.setVisibility(View.VISIBLE);
        // Clears every compound drawable, so the creator text appears without icons.
        tvCreator.setCompoundDrawables(null, null, null, null);
        String summary = mDyValue.getSummary();
        if (type == 3) {
            String resTitle = mDyValue.getResTitle();
            if (StringUtils3.isEmpty(resTitle)) {
                tvNoteTitle.setVisibility(View.GONE);
            } else {
                tvNoteTitle.setVisibility(View.VISIBLE);
                HighlightUtils.applyHighlight(tvNoteTitle, resTitle);
            }
        } else {
            tvNoteTitle.setVisibility(View.GONE);
        }
        if (type == 3) {
            if (TextUtils.isEmpty(summary)) {
                tvNoteContent.setVisibility(View.GONE);
            } else {
                tvNoteContent.setVisibility(View.VISIBLE);
                HighlightUtils.applyHighlight(tvNoteContent, summary);
            }
        } else {
            tvNoteContent.setVisibility(View.GONE);
        }
        // Example: keyword "1" with isActivity 1 shows "活动". Keyword "12" hides the label, and
        // because that check comes last it wins over anything set before it.
        if (StringUtils3.isEqual(keyword, "1") && dynamicDataInfo.getIsActivity() == 1) {
            tvRecommend.setVisibility(View.VISIBLE);
            tvRecommend.setText("活动");
        }
        if (StringUtils3.isEqual(keyword, "12")) {
            tvRecommend.setVisibility(View.GONE);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
