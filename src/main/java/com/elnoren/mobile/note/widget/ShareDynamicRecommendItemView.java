/*
 * Builds a 140dp-wide vertical card in code, with a name of up to two lines above a join button.
 * setDynamicRecommendInfo keeps the recommendation and shows its name, and a button tap hands that
 * same recommendation to the join listener. nameOf is shared with ShareDynamicItemTopView, so both
 * show the same name.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicRecommend;

import app.net.http2.DisplayUtils;

/**
 * One card of the feed's recommendation strip: the recommended group, person, topic or note, and
 * a button to join or follow it.
 */
public class ShareDynamicRecommendItemView extends LinearLayout {
    private final TextView nameView;
    private final Button joinButton;
    /**
     * Null until setDynamicRecommendInfo is called; the button does nothing until both this and
     * the listener are set.
     */
    private DynamicRecommend recommend;
    private JoinGroupListener joinGroupListener;

    public ShareDynamicRecommendItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int width = DisplayUtils.dp2px(context, 140);
        // The width is fixed here; the height follows the name and the button.
        setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setMaxLines(2);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        joinButton = new Button(context);
        joinButton.setText("加入");
        addView(joinButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinGroupListener != null && recommend != null) {
                    joinGroupListener.onJoinGroup(recommend);
                }
            }
        });
    }

    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        this.recommend = recommend;
        nameView.setText(nameOf(recommend));
    }

    public void setJoinGroupListener(JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    /** The name shown for a recommendation: its group, topic's group, note's notebook, or person. */
    static String nameOf(DynamicRecommend recommend) {
        String name = null;
        // Only the first non-null source is tried, so a group with an empty name does not fall
        // through to the topic or the note.
        if (recommend.getDynamicGroup() != null) {
            name = recommend.getDynamicGroup().getName();
        } else if (recommend.getDynamicTopic() != null) {
            name = recommend.getDynamicTopic().getCircleName();
        } else if (recommend.getDynamicNote() != null) {
            name = recommend.getDynamicNote().getNotebookName();
        }
        // The person's puid is the fallback whenever no name was found; for example, a group named
        // "" together with person info gives the puid.
        if (TextUtils.isEmpty(name) && recommend.getDynamicPersonInfo() != null) {
            name = recommend.getDynamicPersonInfo().getPuid();
        }
        // The result is never null, so the "推荐：" line in ShareDynamicItemTopView never shows the
        // word null.
        return name == null ? "" : name;
    }

    /** Joins (or follows) what a card recommends. */
    public interface JoinGroupListener {
        void onJoinGroup(DynamicRecommend recommend);
    }

    /** The listener of the strip's cards. */
    public interface ItemListener extends JoinGroupListener {
    }
}
