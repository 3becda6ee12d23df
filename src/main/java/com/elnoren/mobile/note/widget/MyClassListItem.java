/*
 * A list row that inflates its layout into itself and shows a micro-course's title, creator name
 * and cover. Its selection check box is shown or hidden by choice mode.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.MicroCourse;

import app.util2.ImageLoader2;

/**
 * A row of the micro-course list: cover, title and author, with a check box in choice mode.
 */
public class MyClassListItem extends LinearLayout {
    public CheckBox checkBox;
    public ImageView coverView;
    public TextView titleView;
    public TextView authorView;

    public MyClassListItem(Context context) {
        super(context);
        // The view lookups below rely on this inflation having attached the layout to this row.
        LayoutInflater.from(context).inflate(R.layout.item_my_class_list, this);
        checkBox = findViewById(R.id.cb_select);
        coverView = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        authorView = findViewById(R.id.tv_author);
    }

    public void setChoiceModel(boolean choiceMode) {
        // GONE rather than INVISIBLE, so outside choice mode the row gives up the box's space.
        checkBox.setVisibility(choiceMode ? View.VISIBLE : View.GONE);
    }

    public void setData(MicroCourse course) {
        titleView.setText(course.getTitle());
        authorView.setText(course.getCreaterName());
        // course must not be null; bg_img_default is passed along with the cover URL.
        ImageLoader2.display(getContext(), course.getCover(), coverView, R.drawable.bg_img_default);
    }
}
