/*
 * Lays out a back label that takes the spare width and a bookmark menu label. Taps on them go to
 * the hosting activity's back and to its Epub_Menu_More button, but only when that activity
 * implements ReaderCallback. changeReadMode gives the bar the same background as the EPUB bottom
 * bar: a fixed colour in night mode, otherwise the stored page colour made opaque.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;

import app.core.reader.page.ReaderCallback;
import app.reader.bean.BookReaderInfo;

/** The top bar of the EPUB reader: back and the bookmark menu; it takes the page's colour. */
public class EpubReaderTopBar extends LinearLayout {

    private final TextView back;
    private final TextView more;

    public EpubReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        back = new TextView(context);
        more = new TextView(context);
        back.setText("返回");
        more.setText("书签");
        // Zero width with weight 1 lets the back label fill the row and pushes the menu label to
        // the far end.
        addView(back, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(more);
        back.setOnClickListener(v -> {
            if (callback() != null) {
                callback().back();
            }
        });
        more.setOnClickListener(v -> {
            if (callback() != null) {
                callback().onClickButton(EnumReaderButton.Epub_Menu_More, v, 0);
            }
        });
    }

    private ReaderCallback callback() {
        // Resolved on every tap, so taps do nothing when the context is not a ReaderCallback.
        return getContext() instanceof ReaderCallback ? (ReaderCallback) getContext() : null;
    }

    public void initData() {
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hidden() {
        setVisibility(GONE);
    }

    public void changeReadMode() {
        BookReaderInfo info = callback() == null ? null : callback().getBookReaderInfo();
        if (info != null) {
            // As in the bottom bar, the OR applies only to the day branch and makes the stored
            // colour fully opaque.
            changeReadMode(info.settings.getEpubReadMode() == 1 ? 0xFF2B2B2B : 0xFF000000 | info.settings.getEpubBgColor());
        }
    }

    public void changeReadMode(int color) {
        setBackgroundColor(color);
    }
}
