/*
 * Renders a class invitation QR code attachment as a card. The constructors inflate a shared
 * course card layout and cache its child views. bindContent then fills those views from the
 * attachment's class QR code info, using the attachment, status and callback fields from
 * AttachmentView, so the host must set those fields before calling it. The logo is requested at a
 * fixed width, with a height scaled from the rw and rh parameters in its URL. An attachment that
 * is missing, lacks QR code info or isn't type 44 is cleared through reset instead.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import json.adapter.UrlParamUtils;

/**
 * 班级邀请二维码
 */
public class AttachmentViewClassQrcode extends AttachmentView {
    /**
     * Child views of the inflated card, looked up once in initViews and reused by every later
     * bindContent call.
     */
    public RelativeLayout courseContainer;
    public LinearLayout midLayout;
    public RoundedImageView courseIcon;
    public TextView courseContentView;
    public TextView courseUnitView;
    public TextView courseTagView;
    public ImageView removeButton;

    public AttachmentViewClassQrcode(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and the views are found once per
     * instance, whichever constructor is used.
     */
    public AttachmentViewClassQrcode(@NonNull Context context,
                                        @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns the logo URL rewritten for a 68 dp wide slot, or the blank value unchanged when
     * there is no logo. The height keeps the ratio given by the URL's rw and rh parameters: with
     * rw=400, rh=300 and a pixel width of 136, the height is 300*136/400 = 102.
     */
    private String buildLogoUrl(AttClassQRCodeInfo course) {
        String logoUrl = "";
        int treatedLogoWidthDp = 68;
        int treatedLogoWidthPx = ScreenUtils.dpToPx(getContext(), treatedLogoWidthDp);
        logoUrl = course.getCourseLogo();
        if (!CommonUtils2.isBlank(logoUrl)) {
            int originLogoWith = 0;
            int originLogoHeight = 0;
            // A missing or non-numeric parameter leaves its dimension at 0. The exception is only
            // printed, so a bad parameter still yields a sized URL.
            try {
                String sizeParam = UrlParamUtils.getUrlParam(logoUrl, "rw");
                originLogoWith = CommonUtils2.isBlank(sizeParam) ? 0 : Integer.parseInt(sizeParam);
                sizeParam = UrlParamUtils.getUrlParam(logoUrl, "rh");
                originLogoHeight = CommonUtils2.isBlank(sizeParam) ? 0 : Integer.parseInt(sizeParam);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int treatedLogoHeightPx;
            // Without both source dimensions the ratio is unknown, so a square slot is requested.
            // This also keeps the division below from dividing by zero.
            if (originLogoWith == 0 || originLogoHeight == 0) {
                treatedLogoHeightPx = treatedLogoWidthPx;
            } else {
                treatedLogoHeightPx = Math.round(originLogoHeight * treatedLogoWidthPx / originLogoWith);
            }
            logoUrl = ImageUrls.toSizedUrlWithMode(logoUrl, treatedLogoWidthPx, treatedLogoHeightPx, 1);
        }
        return logoUrl;
    }

    /**
     * Inflates the card layout into this view itself (attach is true), then caches the children by
     * id; each cast relies on the layout's element types.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_course_common, this, true);
        courseContainer = (RelativeLayout) findViewById(R.id.course);
        courseIcon = (RoundedImageView) findViewById(R.id.iv_course_icon);
        courseContentView = (TextView) findViewById(R.id.tv_course_content);
        courseUnitView = (TextView) findViewById(R.id.tv_course_unit);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        midLayout = (LinearLayout) findViewById(R.id.llmid);
        courseTagView = (TextView) findViewById(R.id.tvCourseTag);
    }

    /**
     * Reads callback and attachment when the tap happens rather than when the listener is set, so
     * after a rebind the tap reports the current attachment.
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
        // Type 44 marks the QR code card. A missing or mismatched attachment is cleared, and the
        // method returns before any listener is set.
        if (attachment == null || attachment.getAtt_class_qrcode_info() == null ||
                attachment.getAttachmentType() != 44) {
            reset();
            return;
        }
        AttClassQRCodeInfo courseCloneInfo = attachment.getAtt_class_qrcode_info();
        String logoUrl = buildLogoUrl(courseCloneInfo);
        // A blank URL shows the bundled default image directly; otherwise the same drawable serves
        // as the loader's placeholder.
        if (CommonUtils2.isBlank(logoUrl)) {
            Resources res = getContext().getResources();
            courseIcon.setImageDrawable(res.getDrawable(R.drawable.lib_attachment_icon_default_image));
        } else {
            ImageLoader2.loadImage(getContext(), logoUrl,
                    courseIcon, R.drawable.lib_attachment_icon_default_image);
        }
        courseIcon.setVisibility(View.VISIBLE);

        // The teacher goes in the unit line and the course name in the main line. Each is hidden
        // when empty, so text from an earlier binding isn't left visible.
        if (CommonUtils2.isEmpty(courseCloneInfo.getCourseTeacher())) {
            courseUnitView.setVisibility(View.GONE);
        } else {
            courseUnitView.setText(courseCloneInfo.getCourseTeacher());
            courseUnitView.setVisibility(View.VISIBLE);
        }
        String courseName = courseCloneInfo.getCourseName();
        if (CommonUtils2.isEmpty(courseName)) {
            courseContentView.setVisibility(View.GONE);
        } else {
            courseContentView.setVisibility(View.VISIBLE);
            courseContentView.setText(courseName);
        }
        // mode 1: the attachment can be removed
        if (status == 1) {
            // Remove taps go through notifyListeners, separately from the card-wide tap handler
            // set at the end.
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
        // Called only after the remove button's visibility for this binding is settled; the button
        // is one of its arguments.
        applyRightMargin(removeButton, courseContainer);
        bindClickListener();
    }
}
