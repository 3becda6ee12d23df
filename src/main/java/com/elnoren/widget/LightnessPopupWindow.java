/*
 * Inflates the given layout into a focusable popup that matches its parent's width and wraps its
 * content's height; the caller shows it.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The PDF/PDZ reader's brightness popup, from its layout. */
public class LightnessPopupWindow extends PopupWindow {

    public LightnessPopupWindow(Context context, int layout) {
        super(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
