/*
 * Renders a link attachment as a tappable row with an image and a title, and opens the link's URL
 * in WebAppViewerActivity when tapped. bindAttachment reads the AttLinker from the attachment;
 * when it is null, nothing is rebound and no listeners are set.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

public class ViewAttachmentLinker extends ViewAttachment {

    public Context context;
    public LayoutInflater inflater;
    public LinearLayout container;
    public ImageView image;
    public TextView text;

    public View getRlcontainer() {
        return container;
    }

    public ViewAttachmentLinker(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentLinker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.view_attachment_linker, null);
        // The row gets a 70dp minimum height before it is added at full width.
        contentView.setMinimumHeight(DisplayUtils.dipToPx(context, 70.0F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);
    }

    private void bindViews(View view) {
        container = view.findViewById(R.id.rlcontainer);
        image = (ImageView) view.findViewById(R.id.iv_linker_image);
        text = (TextView) view.findViewById(R.id.tv_linkers_contexts);
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean clickEnable) {
        // Unlike the other attachment views, this one makes no type check; only a null linker
        // skips binding.
        final AttLinker att = attachment.getAtt_linker();
        if (att != null) {
            // A blank image URL shows the default web-link icon directly; otherwise the same icon
            // serves as the loading placeholder.
            if (!StringUtils3.isBlank(att.getImgUrl())) {
                ImageLoader2.display(context, att.getImgUrl(), image, R.drawable.icon_att_weburl);
            } else {
                image.setImageResource(R.drawable.icon_att_weburl);
            }
            text.setText(att.getTitle() + "");
            // Taps go through the inner container while long clicks go through contentView, and
            // both listeners are set whatever the value of clickEnable.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    // The viewer gets the raw url and title as separate extras, plus useClientTool
                    // set to 1, rather than a WebViewerParams object.
                    intent.putExtra("url", att.getUrl());
                    intent.putExtra("title", att.getTitle() + "");
                    intent.putExtra("useClientTool", 1);
                    context.startActivity(intent);
                }
            });

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onAttachmentLongClick();
                    }
                    // Returning true marks the long click as handled whether or not a callback is
                    // set.
                    return true;
                }
            });
        }
    }
}
