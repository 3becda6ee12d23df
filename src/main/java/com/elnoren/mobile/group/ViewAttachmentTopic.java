/*
 * Renders a type 1 topic attachment as a card with an optional thumbnail, title, content and a
 * source line naming the group, and opens the topic screen when tapped. bind decides visibility in
 * order: title and content from their text, then a placeholder title when only images exist or
 * when nothing exists at all, then the image. The image size depends on the content's line count,
 * so it is set in a task posted to run after layout. imageWidth and imageHeight keep the layout's
 * original image size, so each bind can undo the shrink that an earlier bind applied.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttTopic;

import app.attachment.AttachmentHelper;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;
import app.core.mobile.theme.ThemeManager;
import topic.body.TopicBodyFragment;

public class ViewAttachmentTopic extends ViewAttachment {

    public View container;

    public LayoutInflater inflater;
    public ImageView image;
    public TextView titleView;
    public TextView contentView;
    public TextView groupView;
    public TextView tagView;

    public AttachmentHelper attachmentHelper = AttachmentHelper.getInstance();
    public Context context;
    /**
     * Sized URL of the first image for the current bind, or null. The posted task reads this field
     * when it runs, so another bind before then changes what that task loads.
     */
    public String imageUrl;
    /**
     * Image size taken from the inflated layout, read once in bindViews before any bind alters the
     * image's params.
     */
    private int imageWidth;
    private int imageHeight;

    public ViewAttachmentTopic(Context context) {
        super(context);
        init(context);
    }

    public View getRlcontainer() {
        return container;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout root's own layout params, so an explicit
        // match-parent width and wrap-content height are supplied when adding it. rootView is this
        // child, not the card view itself.
        rootView = inflater.inflate(R.layout.view_attachment_topic, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        addView(rootView, params);

        bindViews(rootView);
    }

    public ViewAttachmentTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void bindViews(View rootView) {
        this.tagView = (TextView) rootView.findViewById(R.id.tv_tag);
        this.image = (ImageView) rootView.findViewById(R.id.ivImage);
        // Read here because bind later overwrites the image's layout params. The values are the
        // layout's declared width and height, which may be the MATCH_PARENT or WRAP_CONTENT
        // constants rather than pixels.
        this.imageWidth = image.getLayoutParams().width;
        this.imageHeight = image.getLayoutParams().height;
        this.titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        this.contentView = (TextView) rootView.findViewById(R.id.tvContent);
        this.groupView = (TextView) rootView.findViewById(R.id.tvGroup);
        this.container = rootView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bind(Attachment attachment, boolean clickable) {
        // Only type 1 with a non-null AttTopic is shown. Listeners on the root and the group line
        // are cleared, so a reused view cannot open a previous topic.
        if (attachment == null || attachment.getAttachmentType() != 1 || attachment.getAtt_topic() ==
                null) {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            groupView.setOnClickListener(null);
            groupView.setOnLongClickListener(null);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final AttTopic attTopic = attachment.getAtt_topic();
        // w is 68dp in pixels. The height follows the URL's rh/rw ratio, for example rw=400,
        // rh=300 and w=204 give 153, or equals w when either value is missing.
        int w = DisplayUtils.dp2px(context, 68);
        imageUrl = null;
        //设置图片
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty()) {
            // Only the first image is shown. imageUrl is cleared above, so a topic without images
            // has no URL.
            imageUrl = attTopic.getImages().get(0);
            if (!StringUtils3.isEmpty(imageUrl)) {
                int rw = 0;
                int rh = 0;
                try {
                    String rwStr = HttpHelper.getQueryParam(imageUrl, "rw");
                    if (!StringUtils3.isEmpty(rwStr)) {
                        rw = Integer.parseInt(rwStr);
                    }
                    String rhStr = HttpHelper.getQueryParam(imageUrl, "rh");
                    if (!StringUtils3.isEmpty(rhStr)) {
                        rh = Integer.parseInt(rhStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting rh forces the square fallback even when rw parsed before the
                    // failure.
                    rh = 0;
                }
                int h = rw != 0 && rh != 0 ? Math.round(rh * w / rw) : w;
                imageUrl = ImageUrls.toSizedUrlWithMode(imageUrl, w, h, 1);
            }
        }
        if (StringUtils3.isEmpty(attTopic.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(attTopic.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEmpty(attTopic.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(attTopic.getContent());
            contentView.setVisibility(View.VISIBLE);
        }
        // A topic with images but no title or content gets the placeholder title 图片. That makes
        // the title visible, which also keeps the 话题 placeholder below from applying.
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty() && StringUtils3.isEmpty(attTopic.getTitle()) &&
                StringUtils3.isEmpty(attTopic.getContent())) {
            titleView.setText("图片");
            titleView.setVisibility(View.VISIBLE);
        }
        // The group name follows the three-character prefix 来自-, which matches the span offsets 0
        // to 3 and 3 to the end.
        String sourceText = "来自-" + attTopic.getAtt_group().getName();
        SpannableString formatText = new SpannableString(sourceText);
        formatText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        formatText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, sourceText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(formatText);
        // Whether an image exists is read from imageUrl, which was set for this topic above.
        if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.GONE && StringUtils3.isEmpty(
                imageUrl)) {
            titleView.setText("话题");
            titleView.setVisibility(View.VISIBLE);
        } else {
            // The tag view is hidden whenever any title, content or image URL is present; bind
            // only ever hides it.
            tagView.setVisibility(View.GONE);
        }
        // Restores the original image size before any sizing decision, undoing a 60dp shrink left
        // by an earlier bind of this view.
        ViewGroup.LayoutParams imageParams = image.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = imageHeight;
        image.setLayoutParams(imageParams);
        // With both title and content visible, the title is held to one line. Image sizing waits
        // for layout because getLineCount reports lines only after the content has been measured.
        if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils3.isEmpty(imageUrl)) {
                        image.setVisibility(View.GONE);
                    } else {
                        // Two-line content shrinks the image to 60dp square. Each bind first
                        // restores the layout's original size.
                        if (contentView.getLineCount() == 2) {
                            ViewGroup.LayoutParams para = image.getLayoutParams();
                            para.width = DisplayUtils.dp2px(context, 60);
                            para.height = DisplayUtils.dp2px(context, 60);
                            image.setLayoutParams(para);
                        }
                        ImageLoader2.display(
                                context,
                                imageUrl,
                                image,
                                R.drawable.bg_img_default_att_header
                        );
                        image.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            if (StringUtils3.isEmpty(imageUrl)) {
                image.setVisibility(View.GONE);
            } else {
                ImageLoader2.display(
                        context,
                        imageUrl,
                        image,
                        R.drawable.bg_img_default_att_header
                );
                image.setVisibility(View.VISIBLE);
            }
            // Content shown alone is larger and darker, 14 versus 12. These sizes and colours are
            // set only in this non-posted branch, and refreshTheme replaces the colour if it runs
            // afterwards.
            if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }
        // Tapping opens the topic screen built from the topic and its group. With clickable false,
        // both root listeners are removed.
        if (clickable) {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(TopicBodyFragment.createIntent(context, attTopic.getAtt_group(), attTopic, 2));
                }
            });

            rootView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onLongClick();
                    }
                    return true;
                }
            });
        } else {
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    /**
     * Reapplies the themed colours. It overrides the content colour that bind chose, so the result
     * depends on which of the two ran last.
     */
    public void refreshTheme() {
        container.setBackground(ThemeManager.getThemeDrawable(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(ThemeManager.getThemeColor(context, R.color.textcolor_black));
        contentView.setTextColor(ThemeManager.getThemeColor(context, R.color.CommentTextColor2));
    }

}
