/*
 * Shows a remind attachment using a fixed layout inflated in the constructor. bindContent fills it
 * with the remind content and the happen time formatted as a date string. Invalid data hides the
 * inflated root. Valid data shows it, sets up the remove button for status 1, and sends taps on
 * the whole view to the callback.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttRemind;

import app.speech.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachmentViewRemind extends AttachmentView{
    /**
     * Kept so initView can pass it to dpToPx.
     */
    public Context context;
    public LayoutInflater layoutInflater;
    public View rootView;
    public View mainContent;
    public ImageView iconView;
    public TextView titleView;
    public TextView timeView;
    public View containerView;
    public TextView showTimeTagView;
    public ImageView removeView;

    public AttachmentViewRemind(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initView runs once per instance whichever
     * constructor is used.
     */
    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the XML root's layout params, so explicit params
        // (match-parent width, wrap-content height) are supplied when it is added below.
        rootView = layoutInflater.inflate(R.layout.lib_attachment_view_remind, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
        // dpToPx converts 70 dp to pixels for the screen density, so the main content is at least
        // that tall even with a short title.
        mainContent.setMinimumHeight(ScreenUtils.dpToPx(this.context, 70));
    }

    private void bindViews(View rootView) {
        mainContent = rootView.findViewById(R.id.vMainContent);
        iconView = (ImageView) rootView.findViewById(R.id.ivImage);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        timeView = (TextView) rootView.findViewById(R.id.tvTime);
        containerView = rootView.findViewById(R.id.rlcontainer);
        showTimeTagView = (TextView) rootView.findViewById(R.id.tvShowTimeTag);
        // Searched from this view rather than rootView; it is still found because rootView was
        // added to this view just before bindViews runs.
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    private void bindItemClick() {
        // A view holds only one click listener, so each bind replaces the previous one rather than
        // adding another.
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
        //附件或附件的一些属性出错
        if (attachment == null || attachment.getAttachmentType() != 27 || attachment.getAtt_remind() == null) {
            // Returns before the remove button and click listener are touched, so on invalid data
            // these keep their state from the previous bind.
            rootView.setVisibility(View.GONE);
            rootView.setOnLongClickListener(null);
            return;
        }
        //绑定数据
        rootView.setVisibility(View.VISIBLE);
        AttRemind attRemind = attachment.getAtt_remind();
        formatTime(attRemind);
        timeView.setText(formatTime(attRemind));
        titleView.setText(attRemind.getRemindContent());

        // Unlike the red-packet view, tapping remove here notifies listeners at once, with no
        // confirm dialog.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentViewRemind.this.notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }

        bindItemClick();
    }

    /**
     * Reads happenTime as epoch milliseconds, because that is what the Date constructor expects.
     * It formats the time in the default time zone as year年month月day hours:minutes.
     */
    private String formatTime(AttRemind attRemind){
        long time = attRemind.getHappenTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm");
        return sdf.format(new Date(time));
    }
}
