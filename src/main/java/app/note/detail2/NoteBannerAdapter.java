/*
 * Renders one banner row in a multi-type list. The item is cast to a banner, and either its image
 * is loaded into the image view or, when there is no banner or no image URL, the image is hidden
 * and a fixed recommendation tip is shown instead. Tapping the image opens the banner's link in a
 * web page when the link is not blank.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;

import app.media.WebViewLauncher;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class NoteBannerAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    @Override
    public int layout() {
        return R.layout.item_note_banner;
    }

    @Override
    public int viewType() {
        // The list hands items of this view type to this provider for layout and binding.
        return 800;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable data, int position) {
        // The cast assumes the list routes only banner items here; any other Parcelable throws
        // ClassCastException.
        bindBanner((Banner) data, holder, position);
    }

    public void bindBanner(final Banner banner, BaseViewHolder holder, int position) {
        ImageView iv = (ImageView) holder.getView(R.id.ivBanner);
        TextView tv = (TextView) holder.getView(R.id.tvBanner);
        // Rows are recycled, so both branches set the visibility of both views rather than only
        // the one they show.
        if (null == banner || TextUtils.isEmpty(banner.getImgUrl())) {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.note_detail_recommend_tip);
        } else {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            ImageLoader2.loadImage(mContext, banner.getImgUrl(), iv, R.drawable.bg_img_default, R.drawable.bg_img_default);
        }

        // The listener is attached even when the image is hidden; the null and blank checks inside
        // cover that case.
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != banner && !StringUtils3.isBlank(banner.getImgLink()))
                    WebViewLauncher.openWebPage(mContext, banner.getImgLink());
            }

        });

    }

}
