/*
 * A circular text view used as a floating button: it builds its oval background, centred white
 * text and a square minimum size in code, starts hidden, and show and hide switch its visibility.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * The round "back to top" button floating over the home page lists; shown once the list has been
 * scrolled down, hidden at the top.
 */
public class HomePageFloatButton extends AppCompatTextView {

    public HomePageFloatButton(Context context) {
        // Delegates so both constructors share the same styling.
        this(context, null);
    }

    public HomePageFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#CC3F9CFA"));
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText("\u2191");
        setTextSize(18);
        // 44 dp converted to pixels: at density 3.0 this is 132 px, and the cast truncates any
        // fraction.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        // Starts GONE, so it takes no space until show is called.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
