/*
 * Provides an edit text that reports the back key to a listener before the soft keyboard handles
 * it, and re-renders smiley codes after a paste.
 */
package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elnoren.mobile.chat.util.SmileUtils;

public class VideoDanmuEditText extends AppCompatEditText {
    public interface BackPressListener {
        void onBackPressed();
    }

    public BackPressListener backListener;

    public VideoDanmuEditText(Context context){ super(context); }
    public VideoDanmuEditText(Context context, AttributeSet attrs){ super(context, attrs); }

    public void setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Notifies only on key release, and returns false so the keyboard and window still handle
     * back.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            if(backListener != null){
                backListener.onBackPressed();
            }
        }
        return false;
    }

    public static final int PASTE_ID = android.R.id.paste;
    @Override
    public boolean onTextContextMenuItem(int id) {
        super.onTextContextMenuItem(id);
        // After a paste, the whole text is replaced by its smiley-rendered form.
        if(id == PASTE_ID) {
            setText(SmileUtils.getSmiledText(getContext(), getText()));
        }
        // Returns true for every menu id, whatever super returned.
        return true;
    }
}
