/*
 * Shows one attachment as a card with an icon, a formatted size and a name, filled in by
 * setAttachment. The constructors inflate the layout into rootView and bind its child views, so
 * setAttachment and applyTheme rely on that having run first. setAttachment hides the card unless
 * the attachment is type 18 and carries file data; otherwise it fills the views from that data.
 * When clickMode is set, a tap starts a download through the routed service and a long press goes
 * to attachmentListener.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;

import app.net.http2.StringUtils3;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileSizeFormatter;
import app.core.mobile.theme.ThemeManager;

/**
 * 云盘文件
 */
public class ViewAttachmentCloudFile extends ViewAttachment {

    /**
     * Kept from construction and reused for icon lookup, theme resolution and starting the
     * download.
     */
    public Context appContext;
    public LayoutInflater inflater;

    public ImageView imageView;
    public TextView sizeView;
    public TextView nameView;
    public TextView timeView;
    public View rlContainer;

    public ViewAttachmentCloudFile(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentCloudFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.appContext = context;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's XML layout params are dropped; the explicit
        // full-width params passed to addView below take their place.
        rootView = inflater.inflate(R.layout.view_attachment_cloud_file, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);

        // Must run after inflation, because the view fields stay null until it does and every
        // later method uses them.
        bindViews(rootView);
    }

    private void bindViews(View content) {
        imageView = (ImageView) content.findViewById(R.id.ivImage);
        sizeView = (TextView) content.findViewById(R.id.tvSize);
        nameView = (TextView) content.findViewById(R.id.tvContent);
        timeView = (TextView) content.findViewById(R.id.tvTime);
        rlContainer = content.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean clickMode) {
        // Any attachment that is null, of another type or without file data gets the hidden branch
        // instead of being filled.
        if (attachment == null || attachment.getAttachmentType() != 18
                || attachment.getAtt_dalnetia() == null) {
            rootView.setVisibility(GONE);
            // Listeners are cleared as well as hiding the view, so a reused view keeps no click
            // actions from an earlier bind.
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            return;
        }

        //数据填充
        AttDalneTiaFile file = attachment.getAtt_dalnetia();
        rootView.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        int iconResId = DalneTiaUtils.getAttachmentIconRes(appContext, file);
        imageView.setImageResource(iconResId);
        if (StringUtils3.isEmpty(file.getSize())) {
            sizeView.setVisibility(GONE);
        } else {
            // If the size text does not parse as a number, the size stays 0 and 0 is what gets
            // formatted. The stack trace is printed but nothing else is done.
            double size = 0;
            try {
                size = Double.parseDouble(file.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            sizeView.setText(FileSizeFormatter.formatSize(size));
            sizeView.setVisibility(VISIBLE);
        }

        if (StringUtils3.isEmpty(file.getName())) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setText(file.getName());
            nameView.setVisibility(VISIBLE);

            // Deferred with post so the check runs after the new text has been laid out; a name
            // that fits on one line gets 16sp, and a wrapped name gets 14sp.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (nameView.getLineCount() == 1) {
                        nameView.setTextSize(16f);
                    } else {
                        nameView.setTextSize(14f);
                    }
                }
            });
        }

        // When clickMode is false the listeners from an earlier bind are cleared, so a recycled
        // view keeps no old click actions.
        if (clickMode) {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudParams cloudParams = new CloudParams();
                    // The download request is built from the attachment captured at bind time, not
                    // from whatever the view shows at the moment of the tap.
                    cloudParams.setDalneTiaFile(DalneTiaUtils.toDalneTiaFile(attachment));

                    IDalneTiaService elnorenDalneTiaService =
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
                    elnorenDalneTiaService.startDownload(appContext, cloudParams);
                }
            });
            rootView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (attachmentListener != null) {
                        attachmentListener.onLongClick();
                    }
                    // Returns true even when no listener is set, so the long press is always
                    // consumed and no click follows it.
                    return true;
                }
            });

        } else {
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    /**
     * Changes only the container background and the name and size colours; the theme resources are
     * resolved through appContext each time it is called.
     */
    public void applyTheme() {
        rlContainer.setBackground(ThemeManager.resolveDrawable(appContext, R.drawable.bg_circle_border_ff0099ff));
        nameView.setTextColor(ThemeManager.resolveColor(appContext, R.color.textcolor_black));
        sizeView.setTextColor(ThemeManager.resolveColor(appContext, R.color.CommentTextColor2));
    }

    public View getRlcontainer() {
        return rlContainer;
    }
}
