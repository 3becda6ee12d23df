/*
 * Autocomplete text input for contacts that feeds a ContactsCompletionAdapter and shows or hides
 * its drop-down from the result counts the adapter reports. Each constructor runs init, which
 * wires the adapter both ways: as this view's adapter and, through setListener, as the source of
 * onCountChanged calls. onCountChanged defers its work on the view's handler and tells an optional
 * PopStateChangeListener whether the list is being shown.
 */
package com.elnoren.mobile.notify.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.elnoren.mobile.notify.ui.ContactsCompletionAdapter;

import app.speech.ScreenUtils;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;

@SuppressLint("AppCompatCustomView")
public class ContactsCompletionInputView extends AutoCompleteTextView implements ContactsCompletionAdapter.ResultCountListener {
    /**
     * Handler bound to the thread that builds the view; both delayed steps in onCountChanged run
     * on it.
     */
    public Handler handler = new Handler();
    public ContactsCompletionAdapter adapter;
    public PopStateChangeListener popStateListener;

    public ContactsCompletionInputView(Context context) {
        super(context);
        init(context);
    }

    public void setOnPopStateChangeListener(final PopStateChangeListener listener) {
        this.popStateListener = listener;
    }

    private void init(Context context) {
        adapter = new ContactsCompletionAdapter(context);
        setMinWidth(DisplayUtils.dpToPx(context, 1));
        setTextSize(16);
        setAdapter(adapter);
        // Clears the no-suggestions and auto-complete flags from whatever input type the view
        // already has, leaving the other bits intact.
        this.setInputType(getInputType() & (~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) & (~EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE));
        // A threshold of 1 starts filtering and the drop-down after the first typed character.
        this.setThreshold(1);
        setDropDownVerticalOffset(ScreenUtils.dpToPx(getContext(), 15.0f));
        // The drop-down spans the full screen width and sits 15dp below the field.
        setDropDownWidth(ScreenUtils.getScreenWidth(getContext()));
        /**
         * 设置输入字数为1行
         */
        setMaxLines(1);
        setSingleLine();
        setBackgroundColor(Color.TRANSPARENT);
        adapter.setListener(this);
    }

    public ContactsCompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onCountChanged(final int count) {
        // Work runs 50ms after the count arrives; if the context reports finishing by then,
        // nothing happens, so no list is shown on a closing screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isFinishing(ContactsCompletionInputView.this.getContext()))
                    return;
                if (count > 0) {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(true);
                    }
                    /**
                     * 延迟150毫秒再刷新数据
                     */
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 150);

                    // The isPopupShowing checks keep repeated counts from showing or dismissing
                    // the list a second time.
                    if (!isPopupShowing()) {
                        showDropDown();
                    }
                } else {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(false);
                    }
                    if (isPopupShowing()) {
                        dismissDropDown();
                    }
                }
            }
        }, 50);

    }

    public interface PopStateChangeListener {
        /**
         * 弹窗状态改变监听
         *
         * @param isShow 是否展示
         */
        void onPopStateChanged(boolean isShow);
    }
}
