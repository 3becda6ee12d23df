/*
 * Shows a calculator keypad as a dialog anchored to the bottom of the screen at full width, with
 * its EditText edited only through a GridView of keys backed by KeyboardAdapter. A builder
 * supplies the context, a ServiceCaller callback and optional CommonParams. onCreate inflates the
 * layout, looks up the views and then attaches listeners, and the show listener fills the text
 * with the params value or "0". Each key press edits the text at the cursor, with ExpressionMath
 * deciding which keys are dropped, replaced or padded. Every change goes to callback.onMessageAt
 * together with the combined height of the input row and key grid, and dismissal sends the final
 * text to callback.onMessage.
 */
package app.calc.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.calculator.ServiceCaller;

import com.elnoren.lib_calculator.R;
import com.elnoren.lib_calculator_api.CommonParams;

import java.lang.reflect.Method;

public class CalcKeyboardDialog extends Dialog {
    public Context context;
    public ServiceCaller callback;

    /**
     * Optional: when it is null or its value is empty the input starts at "0", and when it is null
     * the label view is hidden.
     */
    public CommonParams params;
    public EditText inputEdit;
    public GridView keyGrid;
    public KeyboardAdapter keyAdapter;

    /**
     * Holds ExpressionMath.lastChar of the text as it stood before the current key was inserted;
     * deleteLastIfRepeat and the dot-after-operator check both read it.
     */
    public String expression;
    public LinearLayout inputLayout;

    /**
     * initViews must run before bindListeners, because the listeners attach to keyGrid and call
     * keyAdapter, and both are created in initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_cal_view_keyboard1);
        initViews();
        bindListeners();
    }

    /**
     * Reapplies the bottom, full-width window layout and the system UI flags each time focus is
     * gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setupWindow(false);
    }
    /**
     * Collects the three inputs for the constructor; build may be called with callback or params
     * left unset, and the dialog checks both for null before use.
     */
    public static class CalcKeyboardDialogBuilder {
        public Context context;

        public ServiceCaller callback;
        public CommonParams params;

        public CalcKeyboardDialogBuilder(Context context) {
            this.context = context;
        }

        public CalcKeyboardDialogBuilder setCallback(ServiceCaller callback) {
            this.callback = callback;
            return this;
        }

        public CalcKeyboardDialogBuilder setParams(CommonParams params) {
            this.params = params;
            return this;
        }

        public CalcKeyboardDialog build() {
            return new CalcKeyboardDialog(context, this);
        }
    }

    /**
     * The context argument only reaches super to pick the theme; the stored context, callback and
     * params all come from the builder, so KeyboardAdapter receives the builder's context.
     */
    public CalcKeyboardDialog(@NonNull Context context, CalcKeyboardDialogBuilder builder) {
        super(context, R.style.lib_cal_translucent_dialog_style);
        this.context = builder.context;
        this.callback = builder.callback;
        this.params = builder.params;
    }


    private void bindListeners() {
        // The text is seeded on show rather than in onCreate, so every showing resets it to the
        // params value or "0".
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (params == null || TextUtils.isEmpty(params.getValue())) {
                    setZero();
                } else {
                    restoreInitialValue();
                }
            }
        });

        // Sends the text exactly as it stands, with no evaluation first, so an expression such as
        // "3+4" is passed on as typed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onMessage(inputEdit.getText().toString());
                }
            }
        });

        // Returning false leaves the long press unconsumed.
        keyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                int keyValue = (int) keyAdapter.getItem(position);
                // long press on the delete key resets the input
                if (keyValue == -5) {
                    setZero();
                }
                return false;
            }
        });

        keyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // start is read once before the switch; in the delete branch it is the index just
                // past the character to remove. With "125" and the cursor at the end, start is 3
                // and the "5" at index 2 is deleted.
                Editable editable = inputEdit.getText();
                int start = getCursorPosition();
                int keyValue = (int) keyAdapter.getItem(position);
                switch (keyValue) {
                    case -5: // delete
                        if (editable != null && editable.length() > 0) {
                            if (start > 0) {
                                // When the removed character sat at index 0, the text is reset to
                                // "0" after the delete instead of being refreshed.
                                if (start == 1) {
                                    editable.delete(start - 1, start);
                                    setZero();
                                } else {
                                    editable.delete(start - 1, start);
                                    refresh();
                                }
                            }
                        }
                        break;
                    case 999: // clear all
                        setZero();
                        break;
                    case 61: // '='
                        evaluate();
                        break;
                    case 1000: // confirm or evaluate, depending on the key label
                        // The outcome depends on the label the adapter is currently drawing for
                        // this key: the confirm label dismisses, which fires the dismiss listener,
                        // and any other label evaluates in place.
                        TextView tv = view.findViewById(R.id.keyTv);
                        if (tv.getText().equals("确定")) {
                            dismiss();
                        } else {
                            evaluate();
                        }
                        break;
                    // Only the input and the grid are hidden; the dialog itself stays showing.
                    case -3: // hide input
                        inputEdit.setVisibility(View.GONE);
                        keyGrid.setVisibility(View.GONE);
                        break;
                    default:
                        // Operator keys switch the adapter into confirm mode before the guards
                        // below, so this happens even when the key is then dropped.
                        if (keyValue == '-' || keyValue == '+' || keyValue == '/' || keyValue == '*') {
                            keyAdapter.setConfirmMode(true);
                        }
                        String strVal = Character.toString((char) keyValue);
                        expression = ExpressionMath.lastChar(getInputText());
                        // The key is dropped when one of three ExpressionMath checks holds: a dot
                        // while lastTokenHasDot is true, isSameOperator for the previous character
                        // and the key, or isTooLong together with a key that startsWithDigitOrDot.
                        // Because && binds tighter than ||, the length limit applies only to that
                        // last pair.
                        if ((strVal.equalsIgnoreCase(".") && ExpressionMath.lastTokenHasDot(getInputText()))
                                || ExpressionMath.isSameOperator(expression, strVal)
                                || ExpressionMath.isTooLong(getInputText()) && ExpressionMath.startsWithDigitOrDot(strVal)) {
                            break;
                        }
                        // There are four insertion paths. An operator or dot on the default input
                        // replaces the text with zeroChar followed by the key. On text that isZero
                        // reports, the key replaces the text. A dot right after an operator gets
                        // zeroChar in front of it. Otherwise the key goes in at the cursor after
                        // deleteLastIfRepeat.
                        if (ExpressionMath.isOperatorOrDot(strVal) && ExpressionMath.isDefaultInput(getInputText())) {
                            editable.clear();
                            editable.insert(getCursorPosition(), ExpressionMath.zeroChar());
                            deleteLastIfRepeat(strVal);
                            editable.insert(getCursorPosition(), strVal);
                        } else {
                            if (ExpressionMath.isZero(getInputText())) {
                                editable.clear();
                                deleteLastIfRepeat(strVal);
                                editable.insert(getCursorPosition(), strVal);
                            } else {
                                if (strVal.equalsIgnoreCase(".") && ExpressionMath.isOperator(expression)) {
                                    editable.insert(getCursorPosition(), ExpressionMath.zeroChar());
                                    editable.insert(getCursorPosition(), strVal);
                                } else {
                                    deleteLastIfRepeat(strVal);
                                    editable.insert(getCursorPosition(), strVal);
                                }
                            }
                        }
                        // This path skips refresh, so confirm mode is not recomputed here; only
                        // the new text and the height are reported.
                        notifyResult(inputEdit.getText().toString());
                }
            }
        });
    }

    /**
     * Runs from onCreate after setContentView, so findViewById resolves views from that layout.
     */
    private void initViews() {
        inputEdit = findViewById(R.id.inputText);
        setupWindow(true);
        // keep the system soft keyboard from showing on focus
        try {
            // Called through reflection; if the lookup or the call throws, the exception is only
            // printed and the system keyboard may still appear on focus.
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(inputEdit, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView labelTv = findViewById(R.id.labelTv);
        inputLayout = findViewById(R.id.inputLayout);
        View spaceHolderView = findViewById(R.id.spaceHolderView);
        // When the layout has a spacer view, tapping it dismisses the dialog.
        if (spaceHolderView != null) {
            spaceHolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // When params is present but its label is empty, the label view keeps the visibility set
        // in the layout.
        if (params == null) labelTv.setVisibility(View.GONE);
        else {
            if (!TextUtils.isEmpty(params.getInputBoxLabel())) {
                labelTv.setVisibility(View.VISIBLE);
                labelTv.setText(params.getInputBoxLabel());
            }
        }
        // keyGrid and keyAdapter must exist before the dialog is shown, because setZero and
        // restoreInitialValue reach refresh, which calls keyAdapter.
        keyGrid = findViewById(R.id.keyGridView);
        keyAdapter = new KeyboardAdapter(context);
        keyGrid.setAdapter(keyAdapter);
    }



    /**
     * After the clear the text has length 0, so getCursorPosition returns 0 and the "0" lands at
     * index 0. refresh then recomputes confirm mode from "0" and reports the new text.
     */
    private void setZero() {
        inputEdit.getEditableText().clear();
        String strVal = Character.toString('0');
        inputEdit.getEditableText().insert(getCursorPosition(), strVal);
        refresh();
    }

    /**
     * The guard repeats the show listener's check, so calling this with no value keeps the current
     * text and only refreshes.
     */
    private void restoreInitialValue() {
        if (params != null && !TextUtils.isEmpty(params.getValue())) {
            inputEdit.getEditableText().clear();
            inputEdit.getEditableText().insert(getCursorPosition(), params.getValue());
        }
        refresh();
    }

    /**
     * Empty text does nothing. Otherwise the text is replaced by the result of
     * ExpressionMath.evaluate and refreshed; if evaluation throws, the text stays as it was and an
     * error toast is shown.
     */
    private void evaluate() {
        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
            try {
                String s = ExpressionMath.evaluate(inputEdit.getText().toString());
                inputEdit.setText(s);
                refresh();
            } catch (Exception e) {
                Toast.makeText(inputEdit.getContext().getApplicationContext(), "输入表达式错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Confirm mode follows whether ExpressionMath.hasOperator finds an operator in the current
     * text, and then the text is reported.
     */
    private void refresh() {
        String val = inputEdit.getText().toString();
        boolean confirmFlag = ExpressionMath.hasOperator(val);
        keyAdapter.setConfirmMode(confirmFlag);
        notifyResult(val);
    }

    /**
     * Anchors the window to the bottom at full width with wrap-content height, and does nothing
     * while getWindow returns null; isInit is only passed on to applySystemUi.
     */
    private void setupWindow(boolean isInit) {
        Window win = this.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            int requiredHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = requiredHeight;
            win.setAttributes(lp);
            applySystemUi(win, isInit);
        }
    }

    /**
     * View heights are 0 until layout has run, so a call before the first layout returns 0.
     */
    private int getKeyboardHeight() {
        int inputHeight = inputLayout.getHeight();
        int gridHeight = keyGrid.getHeight();
        return inputHeight + gridHeight;
    }

    /**
     * A selection start of 0 is treated as the end of the text, so inserts and deletes at the very
     * start act at the end instead: with "12" and the cursor at 0, this returns 2.
     */
    private int getCursorPosition() {
        int start = inputEdit.getSelectionStart();
        return start == 0 ? inputEdit.getText().length() : start;
    }

    /**
     * expression must already hold the previous last character. When
     * ExpressionMath.areBothOperators holds for it and the new key, the character before the
     * cursor is removed so the new operator takes its place. For example, if that holds for "+"
     * and "*", then "5+" followed by "*" becomes "5*".
     */
    private void deleteLastIfRepeat(String strVal) {
        if (ExpressionMath.areBothOperators(expression, strVal)) {
            inputEdit.getEditableText().delete(getCursorPosition() - 1, getCursorPosition());
        }
    }

    /**
     * From API 23 up, this sets hide-navigation with sticky immersive flags on the decor view;
     * below that it adds FLAG_FULLSCREEN to the window attributes. Both values of isInit apply
     * these same settings.
     */
    private void applySystemUi(Window win, boolean isInit) {
        View decorView = win.getDecorView();
        if (isInit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flagFullscreen2 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flagFullscreen2);
            } else {
                WindowManager.LayoutParams attrs = win.getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                win.setAttributes(attrs);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flagFullscreen = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flagFullscreen);
            } else {
                WindowManager.LayoutParams attrs = win.getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                win.setAttributes(attrs);
            }
        }
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    /**
     * The height is read at call time, so it reflects whatever layout has produced so far; nothing
     * is sent when there is no callback.
     */
    private void notifyResult(String val) {
        if (callback != null) {
            int h = getKeyboardHeight();
            callback.onMessageAt(val, h);
        }
    }
}
