/*
 * An EditText that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when a touch is released over that icon. Focus changes and text changes both go
 * through setClearIconVisible, which swaps only the right compound drawable and keeps the other
 * three. Text changes reach the optional TextChangeListener only while the field is focused, and
 * view mode keeps the icon hidden whatever the text.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.R;

public class AutoClearInputBox extends AppCompatEditText implements View.OnFocusChangeListener,
        TextWatcher {
    /**
     * Must have bounds set, because setCompoundDrawables, unlike the intrinsic-bounds variant,
     * draws with whatever bounds the drawable already has.
     */
    public Drawable clearDrawable;

    /**
     * Mirrors the last onFocusChange value; onTextChanged reads it, so text set while unfocused
     * neither shows the icon nor notifies the listener.
     */
    public boolean focused;
    public boolean viewMode;

    public TextChangeListener listener;

    public interface TextChangeListener {
        void onTextChange(CharSequence s);
    }

    /**
     * 首次布局时将光标移到文本末尾
     */
    public boolean selectionPending = true;

    public AutoClearInputBox(Context context) {
        this(context, null);
    }

    public AutoClearInputBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoClearInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right drawable in the order left, top, right, bottom, so an icon given in
        // XML takes precedence over the default resource.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edit_clear_icon);
        }
        clearDrawable.setBounds(0, 0,
                clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        // Starts hidden; the icon appears only once focus arrives with non-empty text.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        applySingleLine();
    }

    private void applySingleLine() {
        // this is a single line edit text
        setSingleLine();
    }

    public void setSingleLineMode(boolean singleLine) {
        setSingleLine(singleLine);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            // Regaining focus with existing text shows the icon at once, without waiting for an
            // edit.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // changed is true on the first layout, so the cursor moves to the end once; the flag is
        // cleared even when the text is empty, so later layouts never move it.
        if (changed && selectionPending) {
            String content = getText().toString();
            if (!TextUtils.isEmpty(content)) {
                setSelection(content.length());
            }
            selectionPending = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
            if (listener != null) {
                listener.onTextChange(s);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起位置落在右侧清除图标上时清空内容
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // getTotalPaddingRight includes the right drawable and its padding, so the band
                // between the two bounds is the icon area: with width 500, padding 20 and a
                // 40-pixel icon, a release at an x between 440 and 480 clears the text.
                boolean isInnerDeleteDrawable =
                        event.getX() > getWidth() - getTotalPaddingRight()
                                && (event.getX() < ((getWidth() - getPaddingRight())));
                if (isInnerDeleteDrawable) {
                    // Clearing fires onTextChanged, which hides the icon while focused; the event
                    // still reaches super, so normal cursor and focus handling runs.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }


    public void setClearDrawable(Drawable clearDrawable) {
        this.clearDrawable = clearDrawable;
        // The new icon is not shown straight away; it appears on the next setClearIconVisible
        // call.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    }

    public void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible && !viewMode ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    public void setInputFilters(int maxLength) {
        // Replaces every filter already on the field with this single length limit.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setOnEditorTextChangedListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public void setViewMode(boolean stats) {
        // Applies from the next visibility update; an icon already showing stays until then.
        this.viewMode = stats;
    }

    public void setPasswordMode() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
