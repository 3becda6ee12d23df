/*
 * Binds one recommendation item that is either audio or treated as a book. The constructor looks
 * up all child views, and bindData resets visibility and then sets the tag, title, introduction
 * and cover. Only items whose resource type is AUDIO get the speaker row with avatar and a tap
 * action on it; every other type gets the book tag and the info2 text. Title and introduction
 * colors follow filterCallback, and the delete button reports clicks to clickListener.
 */
package app.home.mainpage.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import study.home.mainpage.recommend.BaseRecommendViewHolder;

import java.util.List;

/**
 * 首页推荐，书和听课公用holder
 * 显示内容：图书：bookTag
 * 听课：avatar,speaker
 */

public class SystemAppTableCallback extends BaseRecommendViewHolder {

    public View container;
    public AppCompatTextView titleView;
    public AppCompatTextView introView;
    public AppCompatTextView otherView;
    public ImageView imageView;
    public AppCompatTextView tagView;
    public RoundedImageView avatarView;
    public AppCompatTextView speakerView;
    public AppCompatTextView speakerInfoView;
    public ImageView deleteButton;
    public View topLayout;

    public SystemAppTableCallback(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.ll_container);
        titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
        introView = itemView.findViewById(R.id.tv_introduce);
        imageView = itemView.findViewById(R.id.iv_img);
        tagView = itemView.findViewById(com.fanzhou.R.id.tv_tag);
        otherView = itemView.findViewById(R.id.tv_other);
        deleteButton = itemView.findViewById(R.id.iv_del);
        topLayout = itemView.findViewById(R.id.rl_top);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        speakerView = itemView.findViewById(R.id.tv_speaker);
        speakerInfoView = itemView.findViewById(R.id.tv_speaker_info);
    }

    @Override
    public void bindData(RecommendData data) {
        // Hide the container, cover and speaker row before binding, so a reused holder shows
        // nothing from its previous item. The speaker row is shown again only in the audio branch.
        container.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        if (data == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);
        topLayout.setClickable(false);

        bindResourceType(data);
        bindTitleColors(data);
        titleView.setText(data.getTitle());
        introView.setText(data.getSummary());

        // The cover is requested at 75 by 110 dp converted to pixels, for example 150 by 220 px at
        // density 2, and only the first thumbnail is used. With no thumbnails, the image stays
        // hidden.
        int width = ScreenUtils.dpToPx(itemView.getContext(), 75.0F);
        int height = ScreenUtils.dpToPx(itemView.getContext(), 110.0F);
        List<String> thumbList = data.getThumb();
        if (thumbList != null && thumbList.size() > 0) {
            String url = ImageUrls.toSizedUrl(data.getThumb().get(0), width, height);
            ImageLoader2.load(itemView.getContext(), url, imageView, R.drawable.bg_img_default);
            imageView.setVisibility(View.VISIBLE);
        }
        bindDeleteAction(deleteButton, data);
    }

    /**
     * Picks one title and introduction color pair when filterCallback.isAllowed returns true and
     * another pair when false. With no filterCallback, the colors are untouched.
     */
    private void bindTitleColors(RecommendData data) {
        if (filterCallback != null) {
            boolean played = filterCallback.isAllowed(data);
            String color = played ? "#B1B2B3" : "#262626";
            titleView.setTextColor(Color.parseColor(color));
            String introColor = played ? "#B1B2B3" : "#7D7E80";
            introView.setTextColor(Color.parseColor(introColor));
        }
    }


    private void bindResourceType(RecommendData data) {
        // Cleared first because only the non-audio branch writes this text, so audio items end up
        // with it empty.
        otherView.setText("");
        // The resource type is compared exactly, so null or any value other than AUDIO, including
        // differently cased text, takes the book branch.
        if ("AUDIO".equals(data.getResourceType())) {
            bindAudioAvatar(data);
            setTagText(R.string.string_home_listen, R.drawable.bg_home_listen_tag);
            bindEnterAction(topLayout, data);
        } else {
            setTagText(R.string.string_home_book, R.drawable.bg_home_book_tag);
            otherView.setText(data.getInfo2());
        }
    }


    /**
     * Shows the speaker row and loads the avatar from the other info as a square URL of size 120,
     * using an empty string when that info is null. The speaker texts come from field1 and field2
     * of the resource info, and are empty when it is null.
     */
    private void bindAudioAvatar(RecommendData data) {
        topLayout.setVisibility(View.VISIBLE);
        OtherInfo info = data.getOther();
        String avatar = info == null ? "" : info.getAvatar();
        String url = ImageUrls.toSquareUrl(avatar, 120);
        ImageLoader2.load(topLayout.getContext(), url, avatarView, R.drawable.bg_img_default);

        ResourceInfo resourceInfo = data.getInfo();
        String speaker = resourceInfo == null ? "" : resourceInfo.getField1();
        String speakerInfo = resourceInfo == null ? "" : resourceInfo.getField2();
        speakerView.setText(speaker);
        speakerInfoView.setText(speakerInfo);
    }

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
     * Sets the label and its background together, so the two always match the chosen resource
     * type.
     */
    private void setTagText(int resId, int resBg) {
        tagView.setText(resId);
        tagView.setBackgroundResource(resBg);
    }

    /**
     * Only the audio branch calls this, so only audio items attach an open action to the speaker
     * row here.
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

}
