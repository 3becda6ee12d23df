/*
 * A vertical LinearLayout that inflates a header with an icon button and a label, then shows one
 * ForwardOption in it. setData stores the option and picks the normal or disabled icon and a
 * darker or lighter label color from the option's availability. getOption returns the option's
 * name, or null until setData has run.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.ResourceUtils;

public class ForwardItem extends LinearLayout {

    public Context context;
    public View headerView;
    public ImageButton iconButton;
    public TextView labelView;
    public ForwardOption option;

    public ForwardItem(Context context) {
        super(context);
        init(context);
    }

    public ForwardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        this.context = context;

        // The header is inflated with a null parent, so the layout params of its XML root are not
        // applied. addView then attaches it with this layout's default params.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_forward_header, null);
        addView(headerView);

        iconButton = (ImageButton) headerView.findViewById(R.id.btn_icon);
        labelView = (TextView) headerView.findViewById(R.id.tv_label);
    }

    public ForwardOption getForwardOption() {
        return option;
    }

    public String getOption() {
        return option == null ? null : option.getOption();
    }

    public void setData(ForwardOption data) {
        this.option = data;

        if (data.isAvailable()) {
            // The icon is stored by name and resolved to a drawable id at runtime through
            // ResourceUtils, using the context saved in init.
            iconButton.setImageResource(ResourceUtils.getDrawableId(context, data.getIcon()));
        } else {
            iconButton.setImageResource(ResourceUtils.getDrawableId(context, data.getDisabledIcon()));
        }
        labelView.setText(data.getOption());

        if (data.isAvailable()) {
            labelView.setTextColor(Color.parseColor("#5b5a5b"));
        } else {
            labelView.setTextColor(Color.parseColor("#b3b3b3"));
        }
    }
}
