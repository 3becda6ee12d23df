/*
 * Puts the given layout into a focusable popup that is full width and sized to its content's
 * height; the caller decides where to show it.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The PDF/PDZ reader's reading-progress popup, from its layout. */
public class ReadProgressPopupWindow extends PopupWindow {

    public ReadProgressPopupWindow(Context context, int layout) {
        super(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
