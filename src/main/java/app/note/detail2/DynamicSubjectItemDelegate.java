/*
 * Binds the view type ShareDynamicAdapter.TYPE_CHAPTER from a DynamicDataInfo and its
 * DynamicSubject. The item's data type picks what is shown. Type 3 shows the magname as author,
 * loads the avatar, and highlights the title and summary when they are non-empty. Other types show
 * the resTitle as author and hide the title and content, and type 4 also hides the avatar. Whether
 * images exist sets the line limits, and subjectType, set beforehand via setSubjectType, can
 * relabel or hide the tag.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.fanzhou.widget.CircleImageView;

import app.media.HighlightUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.adapter.BaseRecyclerAdapter;

import java.util.List;

public class DynamicSubjectItemDelegate extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {
    /**
     * Compared with "1" and "12" at the end of each bind; any other value, including the empty
     * default, leaves the tag as "推荐".
     */
    public String subjectType = "";


    public DynamicSubjectItemDelegate() {
    }

    @Override
    public int getViewType() {
        return ShareDynamicAdapter.TYPE_CHAPTER;
    }

    @Override
    public void bindView(BaseViewHolder holder, Parcelable item, int position) {
        // Items that are not DynamicDataInfo are left as the recycled view last showed them.
        if (item instanceof DynamicDataInfo) {
            bindDynamicSubject(holder, item);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_subject_new;
    }

    public void bindDynamicSubject(BaseViewHolder holder, Parcelable item) {
        DynamicDataInfo dynamicInfo = (DynamicDataInfo) item;
        DynamicSubject subjectInfo = dynamicInfo.getData();

        TextView recommendView = (TextView) holder.getView(R.id.tvRecommend);
        TextView noteTitle = (TextView) holder.getView(R.id.tv_note_title);
        TextView noteContent = (TextView) holder.getView(R.id.tv_note_content);
        TextView tvAuthor = (TextView) holder.getView(R.id.tv_creator);
        DynamicItemImageAndVideoLayout imagesView = (DynamicItemImageAndVideoLayout) holder.getView(R.id.vg_images);

        // Reset on every bind, so a recycled row that showed "活动" goes back to the default label.
        recommendView.setText("推荐");

        int dataType = dynamicInfo.getType();
        ImageView imageView = (CircleImageView) holder.getView(R.id.ga_avatar);
        // Only type 4 hides the avatar. Every other type shows it, though only type 3 loads an
        // image into it below.
        if (dataType == 4) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        String mContent;
        List<TopicImage> albumList = subjectInfo.getImgs();

        imagesView.setData(albumList, null);
        // With no images (null or empty), the title gets up to 3 lines and the content up to 5;
        // with images, 2 and 3.
        if (albumList == null || albumList.isEmpty()) {
            noteTitle.setMaxLines(3);
            noteContent.setMaxLines(5);
        } else {
            noteTitle.setMaxLines(2);
            noteContent.setMaxLines(3);
        }

        if (dataType == 3) {
            tvAuthor.setText(subjectInfo.getMagname());
        } else {
            tvAuthor.setText(subjectInfo.getResTitle());
        }
        tvAuthor.setVisibility(View.VISIBLE);
        if (dataType == 3) {
            loadAvatar(subjectInfo.getResLogo(), imageView);
        }
        mContent = subjectInfo.getSummary();

        // For type 3 the title is the resTitle, which other types show as the author line instead.
        String title = "";
        if (dataType == 3) {
            title = subjectInfo.getResTitle();

            //笔记标题为空，则隐藏
            if (!StringUtils3.isEmpty(title)) {
                noteTitle.setVisibility(View.VISIBLE);
                HighlightUtils.applyHighlight(noteTitle, title);
            } else {
                noteTitle.setVisibility(View.GONE);
            }
        } else {
            noteTitle.setVisibility(View.GONE);
        }
        // The summary shows only for type 3 and only when non-empty.
        if (dataType == 3) {
            if (TextUtils.isEmpty(mContent)) {
                noteContent.setVisibility(View.GONE);
            } else {
                noteContent.setVisibility(View.VISIBLE);
                HighlightUtils.applyHighlight(noteContent, mContent);
            }
        } else {
            noteContent.setVisibility(View.GONE);
        }

        // Subject type "1" with an activity flag of 1 shows the tag as "活动"; subject type "12"
        // hides it for every item.
        if (StringUtils3.isEqual(subjectType, "1") && dynamicInfo.getIsActivity() == 1) {
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setText("活动");
        }
        if (StringUtils3.isEqual(subjectType, "12")){
            recommendView.setVisibility(View.GONE);
        }
    }


    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    private void loadAvatar(String url, ImageView imageView) {
        // The user head-portrait drawable is passed as the loader's default image.
        ImageLoader2.loadImage(context, url, imageView, com.fanzhou.R.drawable.icon_user_head_portrait);
    }


}
