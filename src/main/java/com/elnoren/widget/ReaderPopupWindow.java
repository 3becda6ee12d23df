/*
 * Base of the reader's popups: a focusable popup, full width and as tall as its content, that
 * closes on an outside touch and is shown at the bottom of the parent view. Subclasses reach the
 * activity, the parent view and the reader listener through the protected fields.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.core.reader.page.ReaderCallback;

/** A popup of the reader shown at the bottom over a parent view, with the page's day/night background. */
class ReaderPopupWindow extends PopupWindow {

    protected final Activity activity;
    protected final View parent;
    protected ReaderCallback readerListener;

    ReaderPopupWindow(Activity activity, View parent, View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.parent = parent;
        // Fully transparent, so the colour that changeBackground puts on the content view is what
        // shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setReaderListener(ReaderCallback readerListener) {
        this.readerListener = readerListener;
    }

    /** Read mode 1 is night. */
    public void changeBackground(int readMode) {
        // Night uses the same dark colour as the PDF/PDZ bottom bar, and every other mode uses
        // white.
        getContentView().setBackgroundColor(readMode == 1 ? 0xFF191919 : 0xFFFFFFFF);
    }

    public void show() {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
