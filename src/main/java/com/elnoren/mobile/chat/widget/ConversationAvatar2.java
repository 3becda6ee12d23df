/*
 * Stacks three children in one frame: a single picture, a grid of rows for group pictures, and a
 * cover image on top. The setImage overloads switch between the single picture and the grid,
 * loading URLs with Glide. The cover shows on its own, independent of them. The style changes only
 * the frame's background and clipping.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The avatar of a conversation: one picture (a person), or up to four pictures in a square (a
 * group), optionally under a cover drawable; style 1 rounds its corners.
 */
public class ConversationAvatar2 extends FrameLayout {
    /**
     * Shown for a person's picture; hidden while the grid is shown.
     */
    private final ImageView single;
    private final LinearLayout grid;
    private final ImageView cover;

    public ConversationAvatar2(Context context) {
        this(context, null);
    }

    public ConversationAvatar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        single = new ImageView(context);
        single.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(single, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setVisibility(GONE);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last so it draws over both the single picture and the grid.
        cover = new ImageView(context);
        cover.setVisibility(GONE);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Style 1: rounded corners; else square. */
    public void setAvatarStyle(int style) {
        if (style == 1) {
            GradientDrawable round = new GradientDrawable();
            // 8dp converted to pixels through the screen density; for example, density 3 gives a
            // 24px radius.
            round.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            round.setColor(0xFFEEEEEE);
            setBackground(round);
            // Clipping to the outline, which comes from the rounded background, trims the children
            // to the rounded corners.
            setClipToOutline(true);
        } else {
            setBackground(null);
            setClipToOutline(false);
        }
    }

    public void setCoverResource(int resId) {
        cover.setImageResource(resId);
        // Resource id 0 hides the cover.
        cover.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setImage(String url) {
        grid.setVisibility(GONE);
        single.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).into(single);
    }

    public void setImageResource(int resId) {
        grid.setVisibility(GONE);
        single.setVisibility(VISIBLE);
        single.setImageResource(resId);
    }

    /** A group's avatar: its first four members' pictures, two per row. */
    public void setImage(List<String> urls) {
        // Zero or one URL falls back to the single picture, with null for a null or empty list.
        if (urls == null || urls.size() <= 1) {
            setImage(urls == null || urls.isEmpty() ? null : urls.get(0));
            return;
        }
        single.setVisibility(GONE);
        grid.setVisibility(VISIBLE);
        grid.removeAllViews();
        // More than four URLs are cut to four. Three URLs, for example, give a top row of two and
        // a bottom row of one, and the lone picture takes that row's full width.
        int count = Math.min(4, urls.size());
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // Each even index starts a new row, and every row gets equal height (weight 1), so the
            // pictures pair up two per row.
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits each row evenly between its pictures.
            row.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            Glide.with(getContext()).load(urls.get(i)).into(image);
        }
    }
}
