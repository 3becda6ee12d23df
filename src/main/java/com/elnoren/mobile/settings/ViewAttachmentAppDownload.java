/*
 * Renders an app-download attachment of type 24 as a card with a fixed icon and an optional title.
 * Both constructors inflate and bind the layout, so setAttachment and applyTheme can use the views
 * at once. setAttachment shows or hides the card for each bind and sets a click that opens the
 * download URL in WebAppViewerActivity and a long press that reports to the inherited callback.
 * applyTheme recolours the container and title through ThemeManager.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.widget.CircleImageView;

import app.core.mobile.theme.ThemeManager;
import app.net.http2.StringUtils3;

public class ViewAttachmentAppDownload extends ViewAttachment {

    /**
     * Kept from the constructor to start the web viewer and to resolve themed resources.
     */
    public Context context;
    public LayoutInflater inflater;

    public View container;
    public CircleImageView iconImage;
    public TextView titleText;

    public ViewAttachmentAppDownload(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentAppDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflated with a null parent, so the width and height are set explicitly when the view is
        // added below.
        rootView = inflater.inflate(R.layout.view_attachment_app_download, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        iconImage = (CircleImageView) rootView.findViewById(R.id.ivImage);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        container = rootView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean showAction) {
        // Any other type, a null attachment or a missing download object hides the view and drops
        // both listeners. A valid attachment sets the view back to visible here.
        if (attachment != null
                && attachment.getAttachmentType() == 24
                && attachment.getAtt_appdownload() != null) {

            final AppDownLoadObj appObj = attachment.getAtt_appdownload();
            rootView.setVisibility(View.VISIBLE);

            // An empty title hides the title view rather than showing blank text.
            if (StringUtils3.isEmpty(appObj.getAppTitle())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(appObj.getAppTitle());
                titleText.setVisibility(View.VISIBLE);
            }
            // The icon is the same resource for every app type.
            iconImage.setImageResource(R.drawable.icon_att_app_tag);

            // Without showAction both listeners are cleared, so none left from an earlier bind stay
            // attached.
            if (showAction) {
                rootView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebViewerParams params = new WebViewerParams();
                        params.setUseClientTool(1);
                        // The URL comes from the AppDownLoadObj captured when this attachment was
                        // bound.
                        params.setUrl(appObj.getDownloadUrl());
                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        context.startActivity(intent);
                    }
                });
                rootView.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The long press is consumed even when no callback is set, so no click
                        // follows it.
                        if (callback != null) {
                            callback.onItemLongClick();
                        }
                        return true;
                    }
                });
            } else {
                rootView.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
            }
        } else {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * Uses container and titleText from bindViews, so it works only after a constructor has run.
     */
    public void applyTheme() {
        container.setBackgroundResource(ThemeManager.getDrawableId(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(ThemeManager.getColor(context, R.color.textcolor_black));
    }
}
