/*
 * Custom RelativeLayout that shows a group avatar either as one image or as a grid of two, three
 * or four member images, with a cover ImageView drawn on top. init inflates view_group_avatar into
 * this view, and bindViews stores the child views. setImage(List) picks one of the four layouts by
 * list size and hides the other three; loadAvatar loads each URL as a 120 square image. The
 * single-image entry points share one view, and setAvatarStyle changes the cover and background
 * separately from the image shown.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fanzhou.R;

import app.util2.ImageUrls;
import app.util2.ImageLoader2;
import app.net.http2.QueryStrings;
import app.net.http2.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupAvatar extends RelativeLayout {

    /**
     * Values for setAvatarStyle. Any value not matched there, STYLE_DEFAULT included, takes that
     * method's final else branch.
     */
    public static final int STYLE_DEFAULT = 0;//默认
    public static final int STYLE_ROUND = 1;//白色 圆形头像
    public static final int STYLE_ROUND_GREY = 2; //灰色 圆形
    public static final int STYLE_TRANSPARENT = 3; //透明 transparent
    public static final int STYLE_GRAY_GROUP = 4; //灰色 群头像
    public static final int STYLE_ROUND_NOBORDER = 5; //白色无边框头像

    /**
     * Overlay image whose drawable is set only by setAvatarStyle.
     */
    public ImageView coverView;

    /**
     * bindViews makes this the same ImageView as singleAvatarLayoutImage. One field is used to set
     * content and the other to toggle visibility, but both act on the same view.
     */
    public ImageView singleAvatar;

    public LinearLayout twoAvatarLayout;
    public ImageView twoAvatar1;
    public ImageView twoAvatar2;

    public LinearLayout threeAvatarLayout;
    public ImageView threeAvatar1;
    public ImageView threeAvatar2;
    public ImageView threeAvatar3;

    public LinearLayout fourAvatarLayout;
    public ImageView fourAvatar1;
    public ImageView fourAvatar2;
    public ImageView fourAvatar3;
    public ImageView fourAvatar4;
    public ImageView singleAvatarLayoutImage;


    public GroupAvatar(Context context) {
        super(context);
        init(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. attachToRoot is true, so the inflated children belong to this
     * view before bindViews looks them up.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_group_avatar, this, true);
        bindViews(this);
    }

    private void bindViews(View view) {
        coverView = (ImageView) view.findViewById(R.id.iv_cover);

        singleAvatarLayoutImage = (ImageView) view.findViewById(R.id.view_group_avatar_1);
        singleAvatar = singleAvatarLayoutImage;

        twoAvatarLayout = (LinearLayout) view.findViewById(R.id.view_group_avatar_2);
        // Each image is found inside its own grid layout, so the ids resolve within that layout.
        twoAvatar1 = (ImageView) twoAvatarLayout.findViewById(R.id.iv_avatar2_1);
        twoAvatar2 = (ImageView) twoAvatarLayout.findViewById(R.id.iv_avatar2_2);

        threeAvatarLayout = (LinearLayout) view.findViewById(R.id.view_group_avatar_3);
        threeAvatar1 = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_1);
        threeAvatar2 = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_2);
        threeAvatar3 = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_3);

        fourAvatarLayout = (LinearLayout) view.findViewById(R.id.view_group_avatar_4);
        fourAvatar1 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_1);
        fourAvatar2 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_2);
        fourAvatar3 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_3);
        fourAvatar4 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_4);
    }

    public void setImage(String url) {
        loadImageOrResource(url, 0);
    }

    /**
     * Switches to the single view and hides all grids. setImage(List) uses it as the fallback for
     * a null or empty list.
     */
    public void setImageResource(int id) {
        singleAvatar.setImageResource(id);
        singleAvatarLayoutImage.setVisibility(VISIBLE);
        twoAvatarLayout.setVisibility(GONE);
        threeAvatarLayout.setVisibility(GONE);
        fourAvatarLayout.setVisibility(GONE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        singleAvatar.setImageBitmap(bitmap);
        singleAvatarLayoutImage.setVisibility(VISIBLE);
        twoAvatarLayout.setVisibility(GONE);
        threeAvatarLayout.setVisibility(GONE);
        fourAvatarLayout.setVisibility(GONE);
    }

    /**
     * Example: with 5 URLs the four-image layout shows the first four and the fifth is ignored.
     * With exactly 2 URLs only the two-image layout is visible.
     */
    public void setImage(final List<String> imageUrlList) {
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            setImageResource(R.drawable.ic_group_head_item);
            return;
        }

        if (imageUrlList.size() == 1) {
            loadAvatar(singleAvatar, imageUrlList.get(0));
            singleAvatarLayoutImage.setVisibility(VISIBLE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUrlList.size() == 2) {
            loadAvatar(twoAvatar1, imageUrlList.get(0));
            loadAvatar(twoAvatar2, imageUrlList.get(1));
            singleAvatarLayoutImage.setVisibility(GONE);
            twoAvatarLayout.setVisibility(VISIBLE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUrlList.size() == 3) {
            loadAvatar(threeAvatar1, imageUrlList.get(0));
            loadAvatar(threeAvatar2, imageUrlList.get(1));
            loadAvatar(threeAvatar3, imageUrlList.get(2));
            singleAvatarLayoutImage.setVisibility(GONE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(VISIBLE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUrlList.size() >= 4) {
            loadAvatar(fourAvatar1, imageUrlList.get(0));
            loadAvatar(fourAvatar2, imageUrlList.get(1));
            loadAvatar(fourAvatar3, imageUrlList.get(2));
            loadAvatar(fourAvatar4, imageUrlList.get(3));
            singleAvatarLayoutImage.setVisibility(GONE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Example: ("", 0) gives an empty list, so setImage shows ic_group_head_item. ("",
     * R.drawable.x) shows x and returns. A URL with resId 0 goes straight to the single-image
     * layout.
     */
    public void loadImageOrResource(String imageUrl, int resId) {
        List<String> imageUrlList = new ArrayList<String>();
        if (!QueryStrings.isEmpty(imageUrl)) {
            imageUrlList.add(imageUrl);
        }
        // A non-zero resId is shown first: with a URL the image then replaces the resource, and
        // without one the resource stays.
        if (resId != 0) {
            setImageResource(resId);
            if (imageUrlList.isEmpty()) {
                return;
            }
        }
        setImage(imageUrlList);
    }

    private void loadAvatar(ImageView imageView, String url) {
        // Each URL is converted to a 120-pixel square form, and ic_group_head_item is given to
        // ImageLoader2 as the default drawable.
        String imageUrl = ImageUrls.toSquareUrl(url, 120);
        ImageLoader2.display(getContext(), imageUrl, imageView, R.drawable.ic_group_head_item);
    }

    /**
     * STYLE_ROUND and STYLE_ROUND_GREY share the same overlay and differ only in background
     * colour. The default branch uses a themed background drawable, while the other branches set a
     * plain colour.
     */
    public void setAvatarStyle(int style) {
        if (style == STYLE_ROUND) {
            coverView.setImageResource(ThemeHelper.getThemeResource(getContext(), R.drawable.bg_conversation_head_round));
            setBackgroundColor(Color.WHITE);
        } else if (style == STYLE_TRANSPARENT) {
            coverView.setImageResource(android.R.color.transparent);
            setBackgroundColor(Color.TRANSPARENT);
        } else if (style == STYLE_ROUND_GREY) {
            coverView.setImageResource(ThemeHelper.getThemeResource(getContext(), R.drawable.bg_conversation_head_round));
            setBackgroundColor(getResources().getColor(R.color.color_dddee0));
        } else if (style == STYLE_GRAY_GROUP) {
            coverView.setImageResource(ThemeHelper.getThemeResource(getContext(), R.drawable.fg_gray_group_head));
            setBackgroundColor(getResources().getColor(R.color.color_dddee0));
        } else if (style == STYLE_ROUND_NOBORDER) {
            coverView.setImageResource(ThemeHelper.getThemeResource(getContext(), R.drawable.bg_conversation_head_round_noborder));
            setBackgroundColor(Color.WHITE);
        } else {
            coverView.setImageResource(ThemeHelper.getThemeResource(getContext(), R.drawable.fg_group_head));
            setBackgroundResource(ThemeHelper.getThemeResource(getContext(), R.drawable.bg_group_head_circle));
        }
    }
}
