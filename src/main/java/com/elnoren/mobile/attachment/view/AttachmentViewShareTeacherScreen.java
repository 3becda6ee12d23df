/*
 * Shows a shared teacher-screen course card using a layout inflated in each constructor.
 * bindContent fills it with an optional logo, a title and a start time in parentheses. Any field
 * that is blank hides its view instead of showing an empty one. Taps go to the callback, status 1
 * shows a remove button, and applyRightMargin then runs with the remove button and the container.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 推送授课课件
 */
public class AttachmentViewShareTeacherScreen extends AttachmentView{

    public Context context;
    public LayoutInflater layoutInflater;

    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    /**
     * Holds the data of the last valid bind; an invalid bind returns without clearing it.
     */
    public AttShareTeacherScreen shareData;

    public ImageView removeView;
    public ViewGroup container;

    public AttachmentViewShareTeacherScreen(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewShareTeacherScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // attachToRoot true makes this view the parent, so bindViews can search from this.
        layoutInflater.inflate(R.layout.lib_attachment_view_chat_course, this, true);
        bindViews();
    }

    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
    }

    private void bindItemClick() {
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
        //数据错误
        if (attachment == null || attachment.getAttachmentType() != 46 || attachment.getAtt_shareTeacherScreen() == null) {
            // Invalid data hides this view and clears both listeners. A later valid bind shows
            // this view again.
            setVisibility(GONE);
            setOnClickListener(null);
            setOnLongClickListener(null);
            return;
        }

        //绑定数据
        setVisibility(VISIBLE);
        shareData = attachment.getAtt_shareTeacherScreen();
        String logo = shareData.getLogo();
        // A blank logo hides the image instead of loading it. Otherwise ImageLoader2.load4 also
        // receives the default image resource.
        if (CommonUtils2.isBlank(logo)) {
            imageView.setVisibility(GONE);
        } else {
            ImageLoader2.load4(context, logo, imageView,R.drawable.lib_attachment_icon_default_image);
            imageView.setVisibility(VISIBLE);
        }

        // A start time in the current year becomes month-day hours:minutes, shown as "(MM-dd
        // HH:mm)". A time in any other year also gets a year prefix inside the parentheses.
        String startTime = formatStartTime(shareData.getStartTime());
        if(CommonUtils2.isBlank(startTime)){
            contentView.setVisibility(GONE);
        }else{
            contentView.setText("(" + startTime + ")");
            contentView.setVisibility(VISIBLE);
        }


        if (CommonUtils2.isBlank(shareData.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(shareData.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        // Set again on every valid bind, because an invalid bind cleared the click listener above.
        bindItemClick();

        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentViewShareTeacherScreen.this.notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }

        // Runs last, after removeView's visibility for this bind has been set.
        applyRightMargin(removeView, container);

    }


    /**
     * Reads the current year before setTimeInMillis replaces the calendar's time with the given
     * one; swapping these steps would compare the time's year with itself. Both patterns use the
     * default locale and time zone.
     */
    private String formatStartTime(long time){
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        mCalendar.setTimeInMillis(time);
        int year2 = mCalendar.get(Calendar.YEAR);
        if(year == year2){
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }else{
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

}
