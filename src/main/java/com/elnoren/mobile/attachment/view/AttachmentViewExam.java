/*
 * Renders an exam attachment as a card with an optional header image and a title. bindContent
 * accepts only an attachment of type 34 that carries an exam payload. Anything else goes to
 * reset(), which this class extends to drop the card's click listener. A bound card forwards taps
 * to the inherited callback, and when the inherited status is 1 a remove control forwards taps to
 * notifyListeners.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;

public class AttachmentViewExam extends AttachmentView {

    public RoundedImageView headerImage;
    public TextView titleView;
    public View removeView;
    public ViewGroup contentContainer;

    public AttachmentViewExam(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_exam, this, true);
        headerImage = findViewById(R.id.ivExamHeader);
        titleView = findViewById(R.id.tvExamTitle);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    /**
     * Clearing the click listener here means a card sent back to reset by bindContent stops
     * reporting taps for an attachment it no longer shows.
     */
    @Override
    public void reset() {
        super.reset();
        setOnClickListener(null);
    }

    @Override
    public void bindContent() {
        if (attachment == null || attachment.getAttachmentType() != 34 || attachment.getAtt_course_ceyan() == null) {
            reset();
            return;
        }
        AttCourseCeyan attCourseCeyan = attachment.getAtt_course_ceyan();
        String examTitle = attCourseCeyan.getTitle();
        String examLogo = attCourseCeyan.getLogo();
        // TextUtils.isEmpty is true for null or an empty string, so either one hides the header
        // image instead of loading it.
        if (!TextUtils.isEmpty(examLogo)) {
            headerImage.setVisibility(View.VISIBLE);
            ImageLoader2.load(getContext(), examLogo, headerImage);
        } else {
            headerImage.setVisibility(View.GONE);
        }
        titleView.setText(examTitle);
        setClickable(true);
        if (isClickable()) {
            // The listener reads the attachment field when tapped, so it reports whatever
            // attachment is bound at that moment.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onAttachmentOperated(attachment);
                    }
                }
            });
        }

        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);

        }

        // Called once the remove control's visibility is final, so applyRightMargin works from the
        // state set just above.
        applyRightMargin(removeView, contentContainer);

    }

}
