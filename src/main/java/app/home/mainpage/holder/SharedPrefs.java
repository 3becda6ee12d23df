/*
 * Fills a home recommendation row for a live item and keeps its status badge in step with updates.
 * bindData sets the title, time, speaker and avatar, and loadLiveParams subscribes this holder to
 * LiveStatusCache. The cache then reports back through onStatusChanged, which rewrites the status
 * text, its trailing icon and the background image. Title color and clicks use the filterCallback
 * and clickListener inherited from BaseRecommendViewHolder.
 */
package app.home.mainpage.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.live.player.LiveStatusListener;
import app.util2.ImageLoader2;
import app.video.upload.LiveStatusCache;
import app.util2.ImageUrls;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;
import study.home.mainpage.recommend.BaseRecommendViewHolder;

import org.json.JSONObject;

/**
 * 首页推荐， 直播
 * 显示内容：status，title，time,speaker,avatar
 */

public class SharedPrefs extends BaseRecommendViewHolder implements LiveStatusListener {

    public AppCompatTextView timeView;//直播时间
    public RoundedImageView avatarView;
    public AppCompatTextView speakerView;
    public AppCompatTextView statusText;
    public AppCompatTextView titleView;
    public ImageView statusBackground;
    public ImageView deleteButton;

    public SharedPrefs(View itemView) {
        super(itemView);
        bindViews(itemView);
    }


    private void bindViews(View view) {
        statusBackground = view.findViewById(R.id.iv_status_bg);
        statusText = view.findViewById(R.id.tv_status);
        titleView = view.findViewById(com.fanzhou.R.id.tv_title);
        timeView = view.findViewById(R.id.iv_time);
        avatarView = view.findViewById(R.id.iv_avatar);
        speakerView = view.findViewById(R.id.tv_speaker);
        deleteButton = view.findViewById(R.id.iv_del);
    }

    @Override
    public void bindData(RecommendData data) {
        // For null data nothing is changed and no subscription is made.
        if (data == null) {
            return;
        }

        loadLiveParams(data);
        setTextColorByState(titleView, data);
        titleView.setText(data.getTitle());

        ResourceInfo info = data.getInfo();
        if (info != null) {
            timeView.setText(timeView.getContext().getText(R.string.string_home_live_play_time) + info.getLiveTime());
            speakerView.setText(info.getAuthor());
        }
        OtherInfo other = data.getOther();
        // The avatar is loaded only when an avatar URL is present.
        if (other != null && other.getAvatar() != null) {
            String url = ImageUrls.toSquareUrl(other.getAvatar(), 120);
            ImageLoader2.load(avatarView.getContext(), url, avatarView, R.drawable.bg_img_default);
        }

        bindDeleteAction(deleteButton, data);
    }

    /**
     * The source data must be a JSON object whose "content" string holds the serialized
     * LiveParams. Those parameters are passed to the cache with this holder as the listener.
     */
    private void loadLiveParams(RecommendData data) {
        try {
            JSONObject jsonObject = new JSONObject(data.getSourceData());
            String content = jsonObject.getString("content");
            LiveParams params = (LiveParams) JsonParser.getInstance().fromJson(content, new TypeToken<LiveParams>() {}.getType());
            LiveStatusCache.getInstance(itemView.getContext()).subscribe(params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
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


    private void setTextColorByState(TextView view, RecommendData data) {
        // Only the title is recolored here: #B1B2B3 when isAllowed returns true, #262626
        // otherwise.
        if (filterCallback != null) {
            boolean played = filterCallback.isAllowed(data);
            String color = played ? "#B1B2B3" : "#262626";
            view.setTextColor(Color.parseColor(color));
        }
    }


    @Override
    public void onStatusChanged(LiveStatus liveStatus) {
        // A null status is treated as -1, so it falls through to the branch that clears the badge.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }

        int status = liveStatus.getLivestatus();
        // Only status 1 adds the trailing tip icon, so it is cleared first; otherwise a reused
        // holder would keep the icon after the status changes.
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (status == 0) {
            statusText.setText(R.string.string_home_live_notstart);
            statusBackground.setImageResource(R.drawable.ic_home_live_notstart);
        } else if (status == 1) {
            statusText.setText(R.string.string_home_live_doing);
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_live_doing_tip, 0);
            statusBackground.setImageResource(R.drawable.ic_home_live_doing);
        } else if (status == 3) {
            statusText.setText(R.string.string_home_live_break);
            statusBackground.setImageResource(R.drawable.ic_home_live_end);
        } else if (status == 4) {
            if (liveStatus.getIfreview() == 0) {
                statusText.setText(R.string.string_home_live_end_back);
            } else {
                statusText.setText(R.string.string_home_live_end);
            }
            statusBackground.setImageResource(R.drawable.ic_home_live_end);
        } else {
            // Any other value, including 2 and the -1 used for null, empties the text and removes
            // the background.
            statusText.setText("");
            statusBackground.setImageDrawable(null);
        }
    }
}
