/*
 * Draws a group avatar from one to four image URLs by placing them in fixed slots of a grid, with
 * a cover image layered on top. Six child ImageViews are created once. onLayout positions them as
 * one full-size slot, four quadrants and one top-center slot, and setImage chooses which slots
 * receive images for the given count. updateVisibility then shows only the chosen slots and hides
 * the rest, so images left in unused slots disappear.
 */
package com.elnoren.mobile.attachment.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.attachment.R;

import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.util2.ImageUrls;
import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MergeAvatar extends ViewGroup {
    /**
     * Slot 0 is full size, slots 1 to 4 are the top-left, top-right, bottom-left and bottom-right
     * quadrants, and slot 5 is top-center.
     */
    public ImageView[] avatarViews;
    public ImageView coverView;
    /**
     * Gap in pixels between quadrants: 1dp as converted by ScreenUtils.
     */
    public int spacing;

    public MergeAvatar(Context context) {
        super(context);
        init();
    }

    public MergeAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MergeAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        spacing = ScreenUtils.dpToPx(getContext(), 1.0F);

        createViews();
    }

    private void layoutAvatars() {
        // Each quadrant is half of the width less the gap; e.g. width 101 with spacing 3 gives 49.
        // Quadrant heights reuse this width, so the grid assumes a square view.
        int childWidth = (getWidth() - spacing) / 2;
        avatarViews[0].layout(0, 0, getWidth(), getHeight());
        avatarViews[1].layout(0, 0, childWidth, childWidth);
        avatarViews[2].layout(childWidth + spacing, 0, getWidth(), childWidth);
        avatarViews[3].layout(0, childWidth + spacing, childWidth, getHeight());
        avatarViews[4].layout(childWidth + spacing, childWidth + spacing, getWidth(), getHeight());
        // A centered half-width slot on the top row, which sits above the two bottom quadrants
        // when there are three avatars.
        avatarViews[5].layout(getWidth() / 4, 0, getWidth() * 3 / 4, childWidth);
        coverView.layout(0, 0, getWidth(), getHeight());
    }

    private void createViews() {
        coverView = new ImageView(getContext());
        coverView.setImageResource(R.drawable.lib_attachment_bg_conversation_head_round);

        avatarViews = new ImageView[6];
        for (int i = 0; i < avatarViews.length; i++) {
            ImageView view = new ImageView(getContext());
            avatarViews[i] = view;
            this.addView(view);
        }

        // Added after the avatars so it draws over them.
        this.addView(coverView);
    }

    public void setImage(String url) {
        List<String> list = new ArrayList<>();
        if (!CommonUtils2.isBlank(url)) {
            list.add(url);
        }
        setImage(list);
    }

    public void setCoverResource(int resourceId) {
        coverView.setImageResource(resourceId);
    }

    public void setImageResource(int resourceId) {
        avatarViews[0].setImageResource(resourceId);
        updateVisibility(avatarViews[0]);
    }

    public void setImageBitmap(Bitmap bitmap) {
        avatarViews[0].setImageBitmap(bitmap);
        updateVisibility(avatarViews[0]);
    }

    /**
     * 设置代表的图像，如果该列表为空，则显示默认头像
     */
    public void setImage(List<String> list) {
        // A null or empty list falls back to the default group icon in the full-size slot.
        if (list == null || list.isEmpty()) {
            setImageResource(R.drawable.lib_attachment_icon_group_head_item);
            return;
        }
        if (list.size() == 1) {
            loadAvatar(avatarViews[0], list.get(0));
            updateVisibility(avatarViews[0]);
        } else if (list.size() == 2) {
            loadAvatar(avatarViews[1], list.get(0));
            loadAvatar(avatarViews[4], list.get(1));
            updateVisibility(avatarViews[1], avatarViews[4]);
        } else if (list.size() == 3) {
            loadAvatar(avatarViews[5], list.get(0));
            loadAvatar(avatarViews[3], list.get(1));
            loadAvatar(avatarViews[4], list.get(2));
            updateVisibility(avatarViews[5], avatarViews[3], avatarViews[4]);
        } else if (list.size() >= 4) {
            loadAvatar(avatarViews[1], list.get(0));
            loadAvatar(avatarViews[2], list.get(1));
            loadAvatar(avatarViews[3], list.get(2));
            loadAvatar(avatarViews[4], list.get(3));
            updateVisibility(avatarViews[1], avatarViews[2], avatarViews[3], avatarViews[4]);
        }
    }

    private void loadAvatar(ImageView imageView, String avatar) {
        // Requests a 120-size square variant of the URL and shows the group icon as a placeholder.
        String url = ImageUrls.toSquareUrl(avatar, 120);
        ImageLoader2.loadWithPlaceholder(getContext(), url, imageView, R.drawable.lib_attachment_icon_group_head_item);
    }

    /**
     * Each listed view is matched by identity and removed from the working list once found; any
     * avatar slot left unmatched is hidden. The cover view is not one of the slots, so it is never
     * hidden.
     */
    private void updateVisibility(ImageView... imageViews) {
        List<ImageView> list = new ArrayList<>();
        if (imageViews != null) {
            list.addAll(Arrays.asList(imageViews));
        }
        for (ImageView imageView : avatarViews) {
            boolean inlist = false;
            int index = 0;
            while (!inlist && index < list.size()) {
                if (list.get(index) == imageView) {
                    imageView.setVisibility(View.VISIBLE);
                    list.remove(index);
                    inlist = true;
                }
                index++;
            }
            if (!inlist) {
                imageView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are recomputed only when the bounds change, since they depend only on the
        // width, the height and the spacing.
        if (changed) {
            layoutAvatars();
        }
    }

}
