package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A toolbar action: shows an icon or a text, not both.
 */
public class ActionView extends AppCompatTextView {

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    /** Shows the icon (a drawable resource) in place of any text. */
    public void setActionIcon(int iconRes) {
        setText("");
        setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        setVisibility(VISIBLE);
    }

    /** Shows the text in place of any icon. */
    public void setActionText(String text) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setText(text);
        setVisibility(VISIBLE);
    }

    public void setActionText(int resId) {
        setActionText(getContext().getString(resId));
    }

    /** Removes the icon and the text. */
    public void clearAction() {
        setText("");
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /** Back to the start: no icon, no text, enabled, hidden. */
    public void reset() {
        clearAction();
        setEnabled(true);
        setVisibility(GONE);
    }
}
