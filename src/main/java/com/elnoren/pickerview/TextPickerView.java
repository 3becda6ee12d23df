/*
 * Shows a single column wheel of text options inside the picker container provided by
 * BasePickerView. Builder gathers each setting with its default, and build passes it to the
 * constructor, which copies the values into fields and calls initView once. initView runs the base
 * setup and inflates either the built-in layout with title, submit and cancel buttons or a caller
 * layout handed to CustomLayoutListener. It then applies colors and sizes and builds a WheelPicker
 * over options inside the view with id textpicker. Clicking submit reports the wheel's current
 * text and index to OnSubmitListener, and both buttons dismiss the picker.
 */
package com.elnoren.pickerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.pickerview.lib.WheelView;
import com.fanzhou.R;

import app.core.picker.listener.CustomLayoutListener;
import app.core.picker.view.BasePickerView;
import app.core.picker.view.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Des：选项选择器或文本选择
 */
public class TextPickerView extends BasePickerView implements View.OnClickListener {
    /**
     * Set as tags on the built-in buttons; onClick tells submit from cancel by these strings, not
     * by view id.
     */
    public static final String SUBMIT_TAG = "submit";
    public static final String CANCEL_TAG = "cancel";

    /**
     * Copied from the builder, where it defaults to false, and reported by isCancelable; back-key
     * cancelling is switched on separately in initView regardless of this value.
     */
    public boolean cancelable;

    public Button btnCancel;
    public Button btnSubmit;

    /**
     * Button and title sizes go to TextView.setTextSize with an int, so they are scaled pixels
     * (sp); the builder defaults are 17 for buttons and 18 for the title.
     */
    public int buttonTextSize; //按钮文字大小
    public int titleTextSize; //标题文字大小
    public int contentTextSize;//内容文字大小

    public Type type;
    public WheelPicker wheelPicker;
    public TextView tvTitle;
    public String cancelText;

    /**
     * A color left at 0 falls back in initView to the base class default for that element, so a
     * color whose int value is 0, fully transparent black, cannot be chosen.
     */
    public int cancelColor;
    public int submitColor;
    public String titleText;
    public int titleColor;
    public int contentBgColor;
    public int topBarColor;//顶部栏背景颜色
    public int textColorOut;
    public int textColorCenter;

    public int gravity = Gravity.CENTER;

    public String submitText;

    public boolean linkage;//联动
    public boolean cyclic;//循环
    public boolean centerLabel;//是否只显示中间选中项的label

    public String labelYear, labelMonth, labelDay, labelHour, labelMinute, labelSecond;

    public OnSubmitListener submitListener;
    public CustomLayoutListener customLayout;
    public WheelPicker.OnItemSelectedListener selectListener;

    /**
     * Inflated only when customLayout is set; the built-in branch always inflates pickerview_text
     * whatever this holds.
     */
    public int layoutId;

    public float lineSpacing = 1.6f;
    public int selectedPosition;

    /**
     * Replaced in the constructor by the builder's list, which is null unless setOptions was
     * called; the wheel is built from this list.
     */
    public List<String> options = new ArrayList<>();//选项
    public WheelView.DividerType dividerType;
    public int dividerColor;

    public int itemsVisible;

    /**
     * Copies the builder's values before building views, so changing the builder afterwards does
     * not affect this picker, except for options, whose list object is shared by reference.
     */
    public TextPickerView(Builder builder) {
        super(builder.context);
        this.submitListener = builder.submitListener;
        this.selectListener = builder.selectListener;
        this.gravity = builder.gravity;
        this.type = builder.pickerType;
        this.submitText = builder.submitText;
        this.cancelText = builder.cancelText;
        this.titleText = builder.titleText;
        this.submitColor = builder.submitColor;
        this.cancelColor = builder.cancelColor;
        this.titleColor = builder.titleColor;
        this.contentBgColor = builder.contentBgColor;
        this.topBarColor = builder.topBarColor;
        this.buttonTextSize = builder.buttonTextSize;
        this.titleTextSize = builder.titleTextSize;
        this.contentTextSize = builder.contentTextSize;
        this.linkage = builder.linkage;
        this.cyclic = builder.cyclic;
        this.centerLabel = builder.centerLabel;

        this.labelYear = builder.labelYear;
        this.labelMonth = builder.labelMonth;
        this.labelDay = builder.labelDay;
        this.labelHour = builder.labelHour;
        this.labelMinute = builder.labelMinute;
        this.labelSecond = builder.labelSecond;

        this.dividerColor = builder.dividerColor;

        this.textColorOut = builder.textColorOut;

        this.options = builder.options;
        this.textColorCenter = builder.textColorCenter;

        this.customLayout = builder.customLayout;
        this.layoutId = builder.layoutId;

        this.lineSpacing = builder.lineSpacing;
        this.cancelable = builder.cancelable;

        this.itemsVisible = builder.itemsVisible;
        this.selectedPosition = builder.selectedPosition;
        initView(builder.context);
    }

    private void initView(Context context) {
        // The base class setup runs first; the layouts below are then inflated into
        // contentContainer.
        initViews(centerLabel);
        initAnimation();
        init();
        initEvents();

        if (customLayout == null) {//非自定义布局
            LayoutInflater.from(context).inflate(R.layout.pickerview_text, contentContainer);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            btnCancel = (Button) findViewById(R.id.btnCancel);
            // Tags are set before the listeners so onClick can tell the two buttons apart.
            btnSubmit.setTag(SUBMIT_TAG);
            btnCancel.setTag(CANCEL_TAG);
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);

            //设置文字
            btnSubmit.setText(TextUtils.isEmpty(submitText) ? context.getResources().getString(R.string.pickerview_submit) : submitText);
            btnCancel.setText(TextUtils.isEmpty(cancelText) ? context.getResources().getString(R.string.pickerview_cancel) : cancelText);
            tvTitle.setText(TextUtils.isEmpty(titleText) ? "" : titleText);

            //设置颜色
            btnSubmit.setTextColor(submitColor == 0 ? this.defaultButtonColor : submitColor);
            btnCancel.setTextColor(cancelColor == 0 ? this.defaultButtonColor : cancelColor);
            tvTitle.setTextColor(titleColor == 0 ? defaultTitleColor : titleColor);

            //设置尺寸
            btnSubmit.setTextSize(buttonTextSize);
            btnCancel.setTextSize(buttonTextSize);
            tvTitle.setTextSize(titleTextSize);

            //设置背景
            RelativeLayout rvTopBar = (RelativeLayout) findViewById(R.id.rv_topbar);
            rvTopBar.setBackgroundColor(topBarColor == 0 ? defaultTopBarColor : topBarColor);

        } else {
            // With a custom layout the built-in title, buttons and click handling are skipped; the
            // listener gets the inflated root and must wire its own controls, and the layout still
            // needs a LinearLayout with id textpicker, looked up next.
            customLayout.onLayoutInflated(LayoutInflater.from(context).inflate(layoutId, contentContainer));
        }

        // The wheel host is found in either layout and must be a LinearLayout, as the cast
        // requires.
        LinearLayout textpicker = (LinearLayout) findViewById(R.id.textpicker);
        textpicker.setBackgroundColor(contentBgColor == 0 ? defaultBackgroundColor : contentBgColor);
        // ----滚轮布局

        wheelPicker = new WheelPicker(options, textpicker, selectedPosition);
        // Back-key cancelling is enabled for every picker, independent of cancelable.
        setBackKeyCancelable(true);

        wheelPicker.setLineSpacing(lineSpacing);
        wheelPicker.setGravity(gravity);

        wheelPicker.setCyclic(Boolean.valueOf(cyclic));

        // itemsVisible, linkage and the select listener are passed as given; itemsVisible is 0 and
        // selectListener null unless their setters were called.
        wheelPicker.setItemsVisible(itemsVisible);
        wheelPicker.setLinkage(linkage);
        wheelPicker.setOnItemSelectedListener(selectListener);
    }


    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    public WheelPicker getWheelPicker() {
        return wheelPicker;
    }

    @Override
    public void onClick(View v) {
        // The built-in buttons always carry a string tag, so this cast holds for them.
        String tag = (String) v.getTag();
        // Submit reads the wheel's selection at click time and calls submitListener only if it is
        // set; cancel, or any other view with a string tag, just dismisses.
        if (tag.equals(SUBMIT_TAG)) {
            if (submitListener != null) {
                submitListener.onSubmit(getWheelPicker().getSelectedText(), getWheelPicker().getSelectedIndex());
            }
        }
        dismiss();
    }

    /**
     * Receives the selected option's text and its index as reported by the wheel.
     */
    public interface OnSubmitListener {
        void onSubmit(String option, int position);
    }

    /**
     * Stored as type through setPickerType; the builder defaults to ALL.
     */
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH, YEAR_MONTH_DAY_HOUR_MIN, YEAR
    }

    /**
     * Each setter stores one value and returns this for chaining; values are not checked, and
     * nothing is built until build is called.
     */
    public static class Builder {
        public Context context;//上下文
        public OnSubmitListener submitListener;//确定按钮监听
        public WheelPicker.OnItemSelectedListener selectListener;//滚动选中监听
        public int gravity = Gravity.CENTER;
        public int layoutId = R.layout.pickerview_text;

        public String submitText;//确定按钮文字
        public String cancelText;//取消按钮文字
        public String titleText;//标题文字

        public int submitColor; //确定按钮文字颜色
        public int cancelColor;//取消按钮文字颜色
        public int titleColor;//标题文字颜色
        public int contentBgColor;//内容背景颜色
        public int buttonTextSize = 17;//确定取消按钮文字大小
        public int titleTextSize = 18;//标题文字大小
        public int contentTextSize = 18;//内容文字大小
        public int topBarColor;//顶部栏背景颜色
        public int textColorOut;
        public int textColorCenter;
        /**
         * Stays 0 unless setItemsVisible is called.
         */
        public int itemsVisible;
        public boolean cancelable;

        public List<String> options;
        public Type pickerType = Type.ALL;//默认：全部显示

        public boolean linkage = false;
        public boolean centerLabel = true;
        public boolean cyclic = true;//循环
        public int dividerColor;
        public int selectedPosition;
        public float lineSpacing = 1.6f;// 条目间距倍数 默认1.6

        public CustomLayoutListener customLayout;

        public String labelYear, labelMonth, labelDay, labelHour, labelMinute, labelSecond;

        /**
         * The only values the constructor demands; submitListener may be null, in which case
         * submit only dismisses.
         */
        public Builder(Context context, OnSubmitListener submitListener) {
            this.context = context;
            this.submitListener = submitListener;
        }

        public Builder setSelectListener(WheelPicker.OnItemSelectedListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public Builder setSubmitText(String textContentConfirm) {
            this.submitText = textContentConfirm;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContentTextSize(int textSizeContent) {
            this.contentTextSize = textSizeContent;
            return this;
        }

        /**
         * 设置分隔线的颜色
         */
        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /**
         * 外部文字颜色
         */
        public Builder setTextColorOut(int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        /**
         * Item文字颜色
         */
        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setButtonTextSize(int textSizeSubmitCancel) {
            this.buttonTextSize = textSizeSubmitCancel;
            return this;
        }

        public Builder setSubmitColor(int textColorSubmit) {
            this.submitColor = textColorSubmit;
            return this;
        }

        public Builder setCancelColor(int textColorCancel) {
            this.cancelColor = textColorCancel;
            return this;
        }


        public Builder setTopBarColor(int bgColorTopbar) {
            this.topBarColor = bgColorTopbar;
            return this;
        }

        public Builder setTitleColor(int textColorTitle) {
            this.titleColor = textColorTitle;
            return this;
        }

        public Builder setTitleTextSize(int textSizeTitle) {
            this.titleTextSize = textSizeTitle;
            return this;
        }

        public Builder setPickerType(Type type) {
            this.pickerType = type;
            return this;
        }

        public Builder setContentBgColor(int bgColorWheel) {
            this.contentBgColor = bgColorWheel;
            return this;
        }

        public Builder setTitleText(String textContentTitle) {
            this.titleText = textContentTitle;
            return this;
        }

        public Builder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /** The option selected when the picker opens. */
        public Builder setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            return this;
        }

        /**
         * 设置选项
         */
        public Builder setOptions(List<String> options) {
            this.options = options;
            return this;
        }

        /**
         * 是否联动
         */
        public Builder setLinkage(boolean linkage) {
            this.linkage = linkage;
            return this;
        }

        /**
         * Labels are taken by position: year, month, day, hour, minute, second.
         */
        public Builder setLabels(String label1, String label2, String label3, String label4, String label5, String label6) {
            this.labelYear = label1;
            this.labelMonth = label2;
            this.labelDay = label3;
            this.labelHour = label4;
            this.labelMinute = label5;
            this.labelSecond = label6;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setCancelText(String textContentCancel) {
            this.cancelText = textContentCancel;
            return this;
        }

        /**
         * 使用自定义布局
         */
        public Builder setLayout(int res, CustomLayoutListener listener) {
            this.layoutId = res;
            this.customLayout = listener;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setItemsVisible(int visibleItems) {
            this.itemsVisible = visibleItems;
            return this;
        }

        /**
         * Each call builds a new picker and inflates its views from the settings held at that
         * moment.
         */
        public TextPickerView build() {
            return new TextPickerView(this);
        }
    }
}
