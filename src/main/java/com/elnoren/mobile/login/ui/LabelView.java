/*
 * Lays out a list of PersonGroup names as tappable labels that wrap into horizontal rows stacked
 * vertically, optionally followed by a text field for typing a new label. showLabels rebuilds
 * every child on each call: it measures each label, starts a new row when the next one would pass
 * screenWidth, and then places the input either at the end of the last row or on its own line.
 * Selection state, clicks, backspace on an empty field, typed text and submitted labels all go
 * through ItemOperateListener. That listener must be set before showLabels, or no label renders as
 * selected. The input field is recreated on each call and carries over the old field's text and
 * focus.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.PersonGroup;

import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

import java.util.List;

public class LabelView extends LinearLayout {

    public ItemOperateListener listener;
    /**
     * Current input field. Each showLabels call that shows input replaces it. It is null until the
     * first such call, and it keeps pointing at the old, removed field when a later call hides
     * input.
     */
    public EditText inputView;
    public Context context;
    /**
     * Available row width in pixels. Only the AttributeSet constructor sets it and itemMargin;
     * with the one-argument constructor both stay 0.
     */
    public int screenWidth;
    public int itemMargin;

    /**
     * Returns the field's text, or an empty string when no input field has been created yet.
     */
    public String getEditTextVal() {
        if (inputView != null) {
            return inputView.getText().toString();
        } else {
            return "";
        }
    }

    public void setItemOperateListener(ItemOperateListener listener) {
        this.listener = listener;
    }

    /**
     * dataList must not be null. isShowDel only changes labels that the listener reports as
     * selected.
     */
    public void showLabels(List<PersonGroup> dataList, boolean isShowInput, boolean
            isShowDel) {
        // The text and focus are saved before removeAllViews because the old field is thrown away
        // and a fresh one is built by addInputView.
        String inputTmp = "";
        boolean focusTmp = false;
        if (this.getChildCount() > 0) {
            inputTmp = getEditTextVal();
            if (inputView != null) {
                focusTmp = inputView.isFocused();
            }
            this.removeAllViews();
        }
        View childView;
        LayoutParams layoutParams;
        // isNewLine is true while the current row is still empty. The first label of a row is
        // therefore accepted even if it alone is wider than screenWidth, so the retry below cannot
        // loop on one label forever.
        boolean isNewLine = true;
        int horizalWidth = 0;
        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams itemParams = null;
        for (int i = 0; i < dataList.size(); i++) {
            if (isNewLine) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.topMargin = 10;
            }
            childView = createLabelView(i, dataList.get(i).getName(), isShowDel);
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = itemMargin;
            // The width is added before the fit test. On overflow the row is closed, the count is
            // reset, and i-- revisits the same label so it becomes the first label of the new row.
            // Example: a row at 900, margin 15 and label 200 gives 1115, plus 15 is past 1080, so
            // the label moves down and the new row starts at 215.
            horizalWidth += layoutParams.leftMargin + measureWidth(childView);
            // A label overflows when the row plus one more margin would pass screenWidth, unless it
            // is the first label of its row. Example:
            // with screenWidth 1080 and itemMargin 15, a row at 1070 overflows.
            if ((horizalWidth + itemMargin) > screenWidth && !isNewLine) {
                isNewLine = true;
                horizalWidth = 0;
                this.addView(linearLayout, itemParams);
                i--;
            } else {
                linearLayout.addView(childView, layoutParams);
                isNewLine = false;
            }
        }
        // Adds the last, still open row. linearLayout is null only when dataList is empty, in
        // which case no rows exist.
        if (linearLayout != null) {
            this.addView(linearLayout, itemParams);
        }

        if (isShowInput) {
            addInputView(inputTmp, focusTmp);
            LayoutParams inputViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Example: a last row at 215 plus 305 is 520, which is within 1080, so the field joins
            // that row. A row at 900 gives 1205, so the field goes on its own line with a top
            // margin.
            if (linearLayout != null) {
                horizalWidth += 305; // room reserved for the input field on the last row
                if (horizalWidth <= screenWidth) {
                    linearLayout.addView(inputView, inputViewParams);
                } else {
                    if (linearLayout != null) {
                        inputViewParams.topMargin = 15;
                    }
                    this.addView(inputView, inputViewParams);
                }
            } else {
                this.addView(inputView, inputViewParams);
            }
        }
    }

    public LabelView(Context context) {
        super(context);
        this.context = context;
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        screenWidth = getScreenWidth();
        itemMargin = DisplayUtils.dip2px(context, 5.0F);
    }

    /**
     * Builds one label from the inflated layout, whose root must be a TextView. Selected labels
     * get white text, the selected background and, if isShowDel, a right-hand delete icon. Other
     * labels get grey text, the plain background and no icon. index is captured so a click reports
     * the label's position in dataList.
     */
    private View createLabelView(final int index, String textName, boolean isShowDel) {
        View view = LayoutInflater.from(context).inflate(R.layout.labelitemview, null);
        TextView labelText = (TextView) view;
        if (listener != null && listener.isItemSelected(index)) {
            labelText.setTextColor(Color.WHITE);
            labelText.setBackgroundResource(R.drawable.bg_rect_0099ff);
            if (isShowDel) {
                labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_mark_del,
                        0);
            }
        } else {
            labelText.setTextColor(Color.parseColor("#666666"));
            labelText.setBackgroundResource(R.drawable.bg_rect_white);
            labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
        }
        labelText.setText(textName);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });

        return view;
    }

    /**
     * Inflates a new field and restores the saved text with the cursor at its end. The text
     * watcher is attached afterwards, so this restore does not reach onInputChanged.
     */
    private void addInputView(String inputTmp, boolean focusTmp) {
        inputView = (EditText) LayoutInflater.from(context).inflate(R.layout.labelinputview, null);
        if (inputTmp != null) {
            inputView.setText(inputTmp);
            inputView.setSelection(inputTmp.length());
        }

        if (focusTmp) {
            inputView.requestFocus();
        }

        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only reports backspace when the field is already empty, on key down, so deleting
                // typed text never reaches onDeleteLast.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (StringUtils3.isEmpty(inputView.getText().toString())) {
                        if (listener != null) {
                            listener.onDeleteLast();
                        }
                    }
                }
                // Returning false leaves the key to the field's normal handling.
                return false;
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, non-empty text is sent to onLabelAdded and the field is cleared either
                // way. That clear passes through the text watcher, so onInputChanged receives an
                // empty string.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String textVal = v.getText().toString();
                    if (listener != null && !StringUtils3.isEmpty(textVal)) {
                        listener.onLabelAdded(textVal);
                    }
                    inputView.setText("");
                }
                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int
                    count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onInputChanged(s.toString());
                }
            }
        });
    }

    /**
     * The cast requires context to be an Activity. The result is the default display's width in
     * pixels, not this view's own width.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Measures with no size limit, which gives the label's natural width before it is attached to
     * any parent.
     */
    private int measureWidth(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredWidth();
    }

    /**
     * Callbacks for label clicks and input events; isItemSelected is read each time a label is
     * built.
     */
    public interface ItemOperateListener {
        void onItemClick(int pos);

        void onDeleteLast();

        void onInputChanged(String inputStr);

        void onLabelAdded(String submitStr);

        boolean isItemSelected(int position);
    }
}
