/*
 * Binds a RecommendData entry to an auto-playing image carousel whose slides are the thumbs of its
 * ColumnData list, and passes slide taps to the shared action listener as column clicks. The
 * constructor configures the carousel once. bindData then does one of three things: it hides
 * everything for an empty list, restores a saved scroll position when the list is unchanged, or
 * applies the config's ratio and indicator placement and reloads the images. Scroll state leaves
 * through saveState and comes back through restoreState, which must run before bindData for the
 * restore to take effect.
 */
package app.home.mainpage.holder;

import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.ConfigInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.banner.BannerLayoutManager;
import com.elnoren.mobile.study.home.mainpage.view.banner.BannerView;

import app.net.http2.DisplayUtils;
import app.core.mobile.study.home.mainpage.widget.banner.BannerImageLoader;
import app.net.http2.StringUtils3;
import study.home.mainpage.recommend.BaseRecommendViewHolder;
import study.home.mainpage.recommend.RecommendMarker;

import java.util.ArrayList;
import java.util.List;

public class BannerHolder extends BaseRecommendViewHolder implements RecommendMarker {

    /**
     * Width-to-height ratio used at setup and whenever the config gives no positive ratio.
     */
    public static final float ASPECT_RATIO = 2.3f;
    private static final String BL_RIGHT = "RIGHT";
    private static final String BL_CENTER = "CENTER";
    private static final String BL_LEFT= "LEFT";
    public BannerView bannerView;
    /**
     * Last state handed to restoreState; bindData applies it only when the current list's hash
     * matches the banner's tag.
     */
    public Parcelable savedState;
    public View topDividerView;
    public View dividerView;

    public BannerHolder(View itemView) {
        super(itemView);
        initBanner();
    }

    private void initBanner() {
        topDividerView = itemView.findViewById(R.id.top_divider);
        dividerView = itemView.findViewById(R.id.view_divider);
        bannerView = itemView.findViewById(R.id.view_banner);
        bannerView.setAspectRatio(ASPECT_RATIO);
        bannerView.setIndicatorOffset(8, 6);
        bannerView.setIndicatorNormalColor("#80FFFFFF");
        bannerView.setIndicatorSelectedColor("#FFFFFFFF");
        bannerView.setIndicatorSelectedWidth(8);
        bannerView.setIndicatorWidth(5);
        bannerView.setIndicatorHeight(5);
        bannerView.setIndicatorMargin(5);
        bannerView.setIntervalTime(4000);
        bannerView.setImageLoader(new BannerImageLoader());
        bannerView.setAutoPlay(true);
        bannerView.setCornerRadius(DisplayUtils.dpToPx(bannerView.getContext(), 6));
    }

    @Override
    public void restoreState(Parcelable state) {
        // Only stored here; bindData applies it later, once it has checked that the data still
        // matches.
        savedState = state;
    }

    @Override
    public Parcelable saveState() {
        return bannerView.saveState();
    }

    private void bindBannerClick(final RecommendData data) {
        bannerView.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // The position is checked against the list size, so a tap on a slide index the
                // current list lacks is ignored.
                if (null != actionListener && null != data && null != data.getData()
                        && data.getData().size() > position) {
                    actionListener.onColumnClick(data.getData().get(position));
                }
            }
        });
    }

    @Override
    public void bindData(RecommendData data) {
        List<ColumnData> dataList = data.getData();
        // A null or empty list hides both dividers and the banner, and binds no click listener.
        if (null == dataList || dataList.isEmpty()) {
            dividerView.setVisibility(View.GONE);
            topDividerView.setVisibility(View.GONE);
            bannerView.hideBanner();
            return;
        }
        // Bound before the unchanged-data shortcut, so taps read the newest RecommendData even
        // when the images are not reloaded.
        bindBannerClick(data);
        dividerView.setVisibility(View.VISIBLE);
        topDividerView.setVisibility(View.GONE);
        // 数据未变化时只恢复滚动状态
        if (savedState instanceof BannerLayoutManager.SavedState) {
            Integer hash = (Integer) bannerView.getTag();
            if (hash != null && data.getData().hashCode() == hash) {
                bannerView.restoreState(savedState);
                return;
            }
        }
        ConfigInfo config = data.getConfig();
        if (config != null) {
            // A ratio of 0 or below falls back to 2.3; without a config, the ratio from the
            // previous bind or from setup stays.
            float ratio = config.getRatio() > 0 ? config.getRatio() : ASPECT_RATIO;
            bannerView.setAspectRatio(ratio);
            bannerView.requestLayout();
            applyIndicatorPosition(config);
        }
        List<String> imageUrls = new ArrayList<>();
        for (ColumnData columnData : dataList) {
            ColumnInfo info = columnData.getInfo();
            // One URL per item, in list order, so slide positions line up with the list indexes
            // the click handler reads.
            imageUrls.add(info.getThumb());
        }
        bannerView.setImageUrls(imageUrls);
        // The tag records which list the loaded images belong to, for the shortcut above.
        bannerView.setTag(dataList.hashCode());
    }

    private void applyIndicatorPosition(ConfigInfo config) {
        // A null config or position means RIGHT, and any text other than CENTER or LEFT also keeps
        // the right-side defaults below.
        String mode = BL_RIGHT;
        if (config != null && config.getPosition() != null) {
            mode = config.getPosition();
        }
        int rules = 11;
        int marginLeft = 0;
        int marginRight = 8;
        int marginBottom = 6;
        if (StringUtils3.isEqual(BL_CENTER, mode)) {
            marginRight = 0;
            // Centered indicators drop the right margin and keep the bottom one.
            rules = RelativeLayout.CENTER_HORIZONTAL;
        } else if (StringUtils3.isEqual(BL_LEFT, mode)){
            marginLeft = 8;
            marginRight = 0;
            rules = RelativeLayout.ALIGN_PARENT_LEFT;
        }
        bannerView.setIndicatorPlacement(rules, marginLeft, marginRight, marginBottom);
    }
}
