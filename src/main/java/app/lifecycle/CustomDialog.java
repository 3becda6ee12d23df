/*
 * Builds an alert-style dialog from a fixed layout. Fluent setters append message views to a
 * content container, reveal the title, an input field and up to three buttons with their dividers,
 * and store click listeners. One ButtonClickListener shared by the three buttons calls the
 * matching stored listener with the dialog and the DialogInterface button constant, then
 * dismisses. Dismissing first hides the soft keyboard if an EditText has focus. The views are
 * bound once in the constructors, and every setter works on those bound views.
 */
package app.lifecycle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.R;

import app.util2.CommonUtils2;
import app.speech.ScreenUtils;

public class CustomDialog extends Dialog {
    private Button okButton;
    private Button cancelButton;
    private Button neutralButton;
    private TextView titleView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private View dividerLine;
    private View secondDividerLine;//第二个分割线
    //是否自动消失
    private boolean autoDismiss = true;
    private LinearLayout contentLayout;
    /**
     * Kept for dp conversion and for showing the soft keyboard from the delayed input task.
     */
    private Context context;
    private EditText contentEditText;

    public CustomDialog(Context context) {
        // Uses the library's dialog theme; the other constructor keeps the platform default theme
        // and only sets cancel behaviour.
        super(context, R.style.cl_AppTheme_Dialog);
        this.context = context;
        initViews();
    }

    public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, using the focused field's window token
        // taken while the dialog window still exists.
        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    private TextView createMessageView() {
        // Each call inflates and appends a new message view, so calling setMessage twice shows two
        // messages rather than replacing the first.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cl_customer_dialog_message, null);
        TextView messageView = (TextView) view.findViewById(R.id.tvMessage);
        addContentView(view);
        return messageView;
    }

    private TextView createLeftMessageView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cl_customer_dialog_message, null);
        TextView messageView = (TextView) view.findViewById(R.id.tvMessage);
        messageView.setGravity(Gravity.LEFT);
        // Adds 15 dp of left and right padding, converted to pixels for this screen, with no
        // vertical padding.
        messageView.setPadding(ScreenUtils.dpToPx(context, 15.0F), 0, ScreenUtils.dpToPx(context, 15.0F), 0);
        addContentView(view);
        return messageView;
    }

    private void initViews() {
        // The layout must contain every id looked up below with the matching view type, or the
        // casts or the listener setup fail when the dialog is built.
        super.setContentView(R.layout.cl_customer_dialog);

        titleView = (TextView) findViewById(R.id.tvTitle);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        neutralButton = (Button) findViewById(R.id.btnNeutral);
        dividerLine = findViewById(R.id.vDividerLine);
        secondDividerLine = findViewById(R.id.vDividerLine1);
        contentLayout = (LinearLayout) findViewById(R.id.vContent);
        contentEditText=(EditText) findViewById(R.id.etContent);

        // A single listener instance serves all three buttons and tells them apart by view
        // identity.
        ButtonClickListener listener = new ButtonClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
    }

    public CustomDialog setDialogTitle(int resId) {
        this.titleView.setText(resId);
        // The title is made visible only here, so it shows once either overload is called.
        this.titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setDialogTitle(String message) {
        this.titleView.setText(message);
        this.titleView.setVisibility(View.VISIBLE);
        return this;
    }

    // 添加内容自定义View
    public void addContentView(View view) {
        // Unlike Dialog.addContentView with layout params, this one-argument form adds the view
        // into the content container, after the views already there, not onto the window.
        contentLayout.addView(view);
    }

    /**
     * 获取内容容器
     */
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public CustomDialog setMessage(String message) {
        createMessageView().setText(message);
        return this;
    }

    public CustomDialog setLeftMessage(String message) {
        createLeftMessageView().setText(message);
        return this;
    }

    public CustomDialog setMessage(int strId) {
        createMessageView().setText(strId);
        return this;
    }

    public CustomDialog setLeftMessage(int strId) {
        createLeftMessageView().setText(strId);
        return this;
    }

    public CustomDialog setMessage(CharSequence message) {
        createMessageView().setText(message);
        return this;
    }

    /**
     * Applies the line limit to the message views added before; later messages are not affected.
     */
    public CustomDialog setMaxLines2(int lines) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            // Children without a tvMessage view, such as custom content views, give null and fail
            // the instanceof check, so they are skipped.
            View messageView = contentLayout.getChildAt(i).findViewById(R.id.tvMessage);
            if (messageView instanceof TextView) {
                ((TextView) messageView).setMaxLines(lines);
            }
        }
        return this;
    }

    public CustomDialog setStyledMessage(CharSequence message, int textSize, int textColor) {
        // Uses its own message layout. textSize goes to TextView.setTextSize, which reads it in
        // sp, and textColor is a color value, not a resource id.
        createStyledMessageView(textSize, textColor).setText(message);
        return this;
    }

    private TextView createStyledMessageView(int textSize, int textColor) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cl_customer_dialog_message_introduce, null);
        TextView messageView = (TextView) view.findViewById(R.id.tvMessage);
        messageView.setTextColor(textColor);
        messageView.setTextSize(textSize);
        addContentView(view);
        return messageView;
    }

    public CustomDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Passing null text makes the shared helper use the resource id; the String overloads pass
        // 0 as id, and a null String there falls through to resource id 0.
        return configurePositiveButton(null, textId, listener);
    }

    public CustomDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        return configurePositiveButton(text, 0, listener);
    }

    public CustomDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return configureNegativeButton(null, textId, listener);
    }

    public CustomDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        return configureNegativeButton(text, 0, listener);
    }

    public CustomDialog setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return configureNeutralButton(null, textId, listener);
    }

    public CustomDialog setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        return configureNeutralButton(text, 0, listener);
    }

    /**
     * Switches the dialog to input mode. The message container is hidden and the field is shown
     * with the cursor placed after the given text; a null argument fails at length().
     */
    public CustomDialog setInputText(String stringInputText) {
        contentEditText.setText(stringInputText);
        contentEditText.setSelection(stringInputText.length());
        contentEditText.requestFocus();
        contentEditText.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        // new Handler() binds to the calling thread's looper, so this must run on a looper thread
        // such as the main thread. The keyboard request waits 100 ms instead of running in the
        // same pass as the setter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput2(context,contentEditText);
            }
        }, 100);
        return this;
    }


    /**
     * @description 显示软键盘
     */
    public static void showSoftInput2(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Reaches the input method service through the application context. SHOW_FORCED keeps the
        // keyboard open until it is explicitly hidden, as dismiss does for a focused field.
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public CustomDialog setInputHint(String stringInputHint) {
        // A hint rejected by CommonUtils2.isEmpty leaves the current hint unchanged, but the field
        // is still shown; unlike setInputText, the message container stays visible.
        if (!CommonUtils2.isEmpty(stringInputHint)) {
            contentEditText.setHint(stringInputHint);
        }
        contentEditText.setVisibility(View.VISIBLE);
        return this;
    }
    public EditText getContentEditText(){
        return contentEditText;
    }

    public  String getInputText(){
        // Returns the field's current text, an empty string when nothing was typed.
        return contentEditText.getText().toString();
    }

    private CustomDialog configurePositiveButton(String stringId, int textId, DialogInterface.OnClickListener listener) {
        this.okButton.setVisibility(View.VISIBLE);

        // Each divider is only ever turned visible in these helpers, and only when a neighbouring
        // button is already visible at the time of the call, so order matters. With all buttons
        // hidden beforehand, negative then positive shows only secondDividerLine, while positive
        // then negative shows only dividerLine.
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        if (stringId != null) {
            this.okButton.setText(stringId);
        } else {
            this.okButton.setText(textId);
        }
        this.positiveListener = listener;
        return this;
    }


    private CustomDialog configureNeutralButton(String stringId, int textId, DialogInterface.OnClickListener listener) {
        this.neutralButton.setVisibility(View.VISIBLE);
        // The neutral button can turn on both dividers, depending on which of the other two
        // buttons is already visible.
        if (okButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (stringId != null) {
            this.neutralButton.setText(stringId);
        } else {
            this.neutralButton.setText(textId);
        }
        this.neutralListener = listener;
        return this;
    }
    private CustomDialog configureNegativeButton(String sring, int textId,
                                                 DialogInterface.OnClickListener listener) {
        this.cancelButton.setVisibility(View.VISIBLE);
        if(this.okButton.getVisibility() == View.VISIBLE || this.neutralButton.getVisibility() == View.VISIBLE){
            this.dividerLine.setVisibility(View.VISIBLE);
        }
        if (sring != null) {
            this.cancelButton.setText(sring);
        } else {
            this.cancelButton.setText(textId);
        }
        this.negativeListener = listener;
        return this;
    }

    /**
     * Exposes the positive button so callers can change it directly, for example to enable or
     * restyle it.
     */
    public Button getOkButton(){
        return this.okButton;
    }

    /**
     * Only the positive button honours this flag; negative and neutral always dismiss. Turning it
     * off lets the positive listener check the input and keep the dialog open.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The stored listener runs before dismiss, so it can still read views such as the
            // input text; with a null listener the button only dismisses.
            if (v.equals(okButton)) {
                if (CustomDialog.this.positiveListener != null) {
                    CustomDialog.this.positiveListener.onClick(CustomDialog.this,DialogInterface.BUTTON_POSITIVE);
                }
                if (autoDismiss) {
                    CustomDialog.this.dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (CustomDialog.this.negativeListener != null) {
                    CustomDialog.this.negativeListener.onClick(CustomDialog.this,DialogInterface.BUTTON_NEGATIVE);
                }
                CustomDialog.this.dismiss();
            } else if (v.equals(neutralButton)) {
                if (CustomDialog.this.neutralListener != null) {
                    CustomDialog.this.neutralListener.onClick(CustomDialog.this,DialogInterface.BUTTON_NEUTRAL);
                }
                CustomDialog.this.dismiss();
            }
        }
    }
}
