/*
 * An AppCompatEditText for the live chat footer. It reports a back-key release to an optional
 * listener, and after a paste it re-renders its whole text through SmileUtils.getSmiledText.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elnoren.mobile.chat.util.SmileUtils;

public class LiveChatFooterEditText extends AppCompatEditText {

    public static final int PASTE_ACTION = android.R.id.paste;
    public OnKeyboardListener keyboardListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key up notifies, so one back press gives one callback. Returning false lets the key
        // continue to normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP){
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardBackPressed();
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass performs the action first, so the pasted text is already present when it
        // is converted. True is returned for every id.
        super.onTextContextMenuItem(id);
        if (id == PASTE_ACTION) {
            setText(SmileUtils.getSmiledText(
                    getContext(),
                    getText()
            ));
        }
        return true;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener){
        this.keyboardListener = listener;
    }

    public interface OnKeyboardListener{
        void onKeyboardBackPressed();
    }

    public LiveChatFooterEditText(Context context) {
        super(context);
    }

    public LiveChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
