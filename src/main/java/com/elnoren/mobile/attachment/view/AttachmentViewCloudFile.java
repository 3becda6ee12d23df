/*
 * Shows a cloud file attachment as a row with a type icon, a name, a readable size and, when
 * status is 1, a remove button. The constructor inflates the layout and caches its child views.
 * bindContent reads the attachment's file record and gets the icon resource from the attachment
 * manager. It turns the size string into text through formatFileSize. A missing attachment or file
 * record sends the view to reset instead.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.attachment.AttachmentServices;

import java.text.DecimalFormat;

public class AttachmentViewCloudFile extends AttachmentView {
    public ViewGroup contentContainer;
    public View cloudFileView;
    public RoundedImageView cloudIconView;
    public TextView cloudTitleView;
    public TextView cloudSizeView;
    public ImageView removeButton;

    /**
     * 格式化单位
     */
    public static String formatFileSize(double size) {
        // Picks the largest binary unit the value reaches (1024, 1024², 1024³) and prints one
        // decimal. For example, 500 gives "500.0B", 1536/1024 = 1.5 gives "1.5KB" and 3221225472
        // gives "3.0GB". The "#.0" pattern drops a leading zero, so 0.5 gives ".5B".
        try {
            DecimalFormat df = new DecimalFormat("#.0");
            String fileSizeString = "";
            // Values below 1024, negatives included, stay in bytes. Only exactly 0 becomes the
            // empty string, which callers treat as nothing to show.
            if (size < 1024) {
                if (size == 0) return "";
                fileSizeString = df.format(size) + "B";
            } else if (size < 1048576) {
                double data = size / 1024;
                if (data == 0) return "";
                fileSizeString = df.format(data) + "KB";
            } else if (size < 1073741824) {
                double data = size / 1048576;
                if (data == 0) return "";
                fileSizeString = df.format(data) + "MB";
            } else {
                double data = size / 1073741824;
                if (data == 0) return "";
                fileSizeString = df.format(data) + "GB";
            }
            return fileSizeString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public AttachmentViewCloudFile(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFile(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated straight into this view; the fields below are looked up from it once per
        // instance.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_cloud_file, this, true);

        cloudFileView = findViewById(R.id.cloud_file);
        cloudIconView = (RoundedImageView) findViewById(R.id.iv_cloud_icon);
        cloudTitleView = (TextView) findViewById(R.id.tv_cloud_title);
        cloudSizeView = (TextView) findViewById(R.id.tv_cloud_size);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.llContainer);
    }

    /**
     * Reads callback and attachment at tap time, so a rebound row reports its current attachment.
     */
    private void bindClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    @Override
    public void bindContent() {
        // Without a file record there is nothing to draw, so the view is cleared and this call
        // sets no listeners.
        if (attachment == null || attachment.getAtt_dalnetia() == null) {
            reset();
            return;
        }
        AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
        // The manager maps the file record to a drawable resource id, which is applied directly.
        int cloudIcon = AttachmentServices.getManager().checkDalneTiaFile(getContext(), attDalneTiaFile);

        cloudIconView.setImageResource(cloudIcon);

        if (CommonUtils2.isBlank(attDalneTiaFile.getSize())) {
            cloudSizeView.setVisibility(View.GONE);
        } else {
            // An unparseable size leaves 0 here. formatFileSize turns 0 into "", which hides the
            // size line rather than showing a zero size.
            double size = 0;
            String sizeStr = attDalneTiaFile.getSize();
            try {
                size = Double.parseDouble(sizeStr);
            } catch (Exception e) {
            }
            String decimalFormat = formatFileSize(size);

            // Also hides the line for a zero size or a formatting failure, not only for a blank
            // field.
            if (CommonUtils2.isBlank(decimalFormat)) {
                cloudSizeView.setVisibility(View.GONE);
            } else {
                cloudSizeView.setText(decimalFormat);
                cloudSizeView.setVisibility(View.VISIBLE);
            }
        }

        // A blank name hides the title. A shown title gets its text set on each bind, so an
        // earlier name isn't left behind.
        if (CommonUtils2.isBlank(attDalneTiaFile.getName())) {
            cloudTitleView.setVisibility(View.GONE);
        } else {
            cloudTitleView.setVisibility(View.VISIBLE);
            if (!CommonUtils2.isEmpty(attDalneTiaFile.getName())) {
                cloudTitleView.setText(attDalneTiaFile.getName());
            }
        }

        // mode 1: the attachment can be removed
        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            // Clearing the listener stops a handler from an earlier status 1 binding from firing
            // once the button is hidden.
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        applyRightMargin(removeButton, contentContainer);
        // Set last and only on the successful path; the whole row then reports taps to the
        // callback.
        bindClickListener();
    }
}
