/*
 * Fills a home recommendation list row for a video item from a RecommendData: title, summary,
 * avatar, speaker lines and one of three thumbnail layouts. bindData is the entry point. It hides
 * the container and the video views, then bindContent calls bindAvatarAndInfo and
 * bindSummaryColors, sets the texts, picks a thumbnail layout from the style type and then decides
 * whether the summary row shows. The clickListener and filterCallback come from
 * BaseRecommendViewHolder and are read at bind or click time, so either can be null.
 */
package app.home.mainpage.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoImageView;
import com.elnoren.mobile.study.home.mainpage.view.RecommendVideoLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import study.home.mainpage.recommend.BaseRecommendViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐，视频
 * 显示内容：title，summary，avatar，speaker，speakerInfo
 * 视频：封面url，视频时长(video list)
 */

public class BitmapUploader extends BaseRecommendViewHolder {

    /**
     * Outer row view; it stays GONE when bindData receives null, so no empty row is drawn.
     */
    public LinearLayout container;

    public AppCompatTextView titleView;

    /**
     * Multi-thumbnail strip used for any style type other than VIDEO1_TOP and VIDEO1_RIGHT.
     */
    public RecommendVideoLayout videoLayout;
    public RoundedImageView avatarView;
    public AppCompatTextView speakerView;
    public AppCompatTextView speakerInfoView;
    public RelativeLayout topLayout;

    public AppCompatTextView summaryView;
    public RelativeLayout summaryLayout;

    public ImageView deleteButton;
    /**
     * Full-width single thumbnail used only for the VIDEO1_TOP style.
     */
    public HomeVideoImageView topVideoView;
    public View dividerView;
    /**
     * Small single thumbnail used only for the VIDEO1_RIGHT style; its visibility also keeps the
     * summary row shown.
     */
    public HomeVideoImageView rightVideoView;

    /**
     * Views are looked up once here and reused for every later bindData call on this holder.
     */
    public BitmapUploader(View itemView) {
        super(itemView);

        bindViews();
    }

    private void bindViews() {
        container = itemView.findViewById(R.id.ll_recommend_container);
        titleView = itemView.findViewById(R.id.tv_video_title);
        videoLayout = itemView.findViewById(R.id.rl_video2);
        topVideoView = itemView.findViewById(R.id.v_top_video);
        deleteButton = itemView.findViewById(R.id.iv_del);
        dividerView = itemView.findViewById(R.id.view_divider);
        topLayout = itemView.findViewById(R.id.rl_top);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        speakerView = itemView.findViewById(R.id.tv_speaker);
        speakerInfoView = itemView.findViewById(R.id.tv_speaker_info);
        summaryLayout = itemView.findViewById(R.id.rl_summary);
        summaryView = itemView.findViewById(R.id.tv_summary);
        rightVideoView = itemView.findViewById(R.id.v_right_img);
    }

    /**
     * The click hands both the tapped view and the item to the listener, so the listener can tell
     * the delete button apart from other views.
     */
    private void bindDeleteAction(View view, final RecommendData data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendViewClick(v, data);
                }
            }
        });
    }

    /**
     * Tapping the top area passes only the item, as a selection.
     */
    private void bindEnterAction(View view, final RecommendData data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendSelected(data);
                }
            }
        });
    }

    @Override
    public void bindData(RecommendData data) {
        // Holders are reused for other items, so every optional view is hidden first; only the
        // branch chosen below makes one visible again.
        container.setVisibility(View.GONE);
        topVideoView.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        rightVideoView.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        // The container is shown only once data is known to be non-null.
        container.setVisibility(View.VISIBLE);
        topLayout.setClickable(false);
        bindContent(data);

        bindDeleteAction(deleteButton, data);
        bindEnterAction(topLayout, data);

    }


    /**
     * With no filterCallback the text colors are left as they were.
     */
    private void bindSummaryColors(RecommendData data) {
        if (filterCallback != null) {
            boolean played = filterCallback.isAllowed(data);
            // When isAllowed returns true, the title and summary both become #B1B2B3; otherwise
            // they use two different darker colors.
            String color = played ? "#B1B2B3" : "#262626";
            titleView.setTextColor(Color.parseColor(color));
            String summaryColor = played ? "#B1B2B3" : "#7D7E80";
            summaryView.setTextColor(Color.parseColor(summaryColor));
        }
    }

    /**
     * Binds only the first thumbnail, resized to the given pixel size, together with the item's
     * duration.
     */
    private void bindVideoImage(RecommendData data, HomeVideoImageView videoView,
                                int imageWidth, int imageHeight) {
        List<String> thumbList = data.getThumb();
        if (thumbList != null && !thumbList.isEmpty()) {
            OtherInfo info = data.getOther();
            // A missing OtherInfo or a null duration becomes "", so the view never receives null.
            String duration = info == null || info.getDuration() == null ? "" : info.getDuration();
            RecommendVideo video = new RecommendVideo();
            String url = ImageUrls.toSizedUrlWithMode(thumbList.get(0), imageWidth, imageHeight, 1);
            video.setImageUrl(url);
            video.setDuration(duration);
            videoView.bind(video);
        }
    }

    private void bindContent(RecommendData data) {
        bindAvatarAndInfo(data);
        bindSummaryColors(data);
        titleView.setText(data.getTitle());
        summaryView.setText(data.getSummary());
        // A null or empty thumb list leaves every video view hidden.
        if (data.getThumb() == null || data.getThumb().isEmpty()) {
            topVideoView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        } else {
            List<String> urlList = data.getThumb();
            String styleType = data.getStyleType();
            // The style type string picks exactly one of the three thumbnail layouts.
            if ("VIDEO1_TOP".equals(styleType)) {//视频在上面的样式
                topVideoView.setVisibility(View.VISIBLE);
                int width = ScreenUtils.getScreenWidthPixels(topVideoView.getContext());
                // The width is the screen width less 30 dp; for example, on a 1080 px screen where
                // 30 dp is 90 px, the width is 990 px.
                width = width - ScreenUtils.dpToPx(topVideoView.getContext(), 30.0F);
                int height = (int) topVideoView.getContext().getResources().getDimension(R.dimen.home_image_max_height);
                bindVideoImage(data, topVideoView, width, height);
            } else if ("VIDEO1_RIGHT".equals(styleType)) { //右边显示视频的样式
                rightVideoView.setVisibility(View.VISIBLE);
                int width = (int) rightVideoView.getContext().getResources().getDimension(R.dimen.home_image_one_min_width);
                int height = (int) rightVideoView.getContext().getResources().getDimension(R.dimen.home_image_one_min_height);
                bindVideoImage(data, rightVideoView, width, height);
            } else {
                // Here every thumbnail URL is used unresized, and each entry gets the same
                // duration, left unset when OtherInfo is null.
                List<RecommendVideo> images = new ArrayList<>();
                for (String url : urlList) {
                    RecommendVideo video = new RecommendVideo();
                    video.setImageUrl(url);
                    OtherInfo info = data.getOther();
                    if (info != null) {
                        video.setDuration(info.getDuration());
                    }
                    images.add(video);
                }

                videoLayout.setVisibility(View.VISIBLE);
                videoLayout.setImages(images);
            }
        }

        // This must run after the thumbnail branch, because it reads the right video's visibility.
        // The summary row is hidden only when the summary is blank and no right-side video is
        // shown.
        if (CommonUtils2.isBlank(data.getSummary())
                && rightVideoView.getVisibility() == View.GONE) {
            summaryLayout.setVisibility(View.GONE);
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindAvatarAndInfo(RecommendData data) {
        topLayout.setVisibility(View.VISIBLE);
        // A null cover becomes "", and surrounding spaces are trimmed before the square URL is
        // built.
        String cover = data.getCover() == null ? "" : data.getCover().trim();
        String url = ImageUrls.toSquareUrl(cover, 120);
        ImageLoader2.load(avatarView.getContext(), url, avatarView, R.drawable.bg_img_default);


        // Both speaker lines are always set, to "" when info or a field is null, so text from an
        // earlier item never remains.
        ResourceInfo resourceInfo = data.getInfo();
        if (resourceInfo != null) {
            String speaker = resourceInfo.getField1() == null ? "" : resourceInfo.getField1();
            String speakerInfo = resourceInfo.getField2() == null ? "" : resourceInfo.getField2();
            speakerView.setText(speaker);
            speakerInfoView.setText(speakerInfo);
        } else {
            speakerView.setText("");
            speakerInfoView.setText("");
        }
    }

}
