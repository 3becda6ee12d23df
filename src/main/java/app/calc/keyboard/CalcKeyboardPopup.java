/*
 * Shows the same calculator keypad as a PopupWindow with full width and wrap-content height, built
 * from a builder that holds the context, a ServiceCaller callback and optional CommonParams. The
 * constructor inflates the layout, binds the views, configures the popup, seeds the text with the
 * params value or "0" and then attaches listeners. Seeding therefore happens once at construction,
 * not on each show. Key presses edit the text at the cursor under ExpressionMath's rules, and each
 * change goes to callback.onMessageAt with the input row and grid height; dismissal sends the
 * final text to callback.onMessage.
 */
package app.calc.keyboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.calculator.ServiceCaller;

import com.elnoren.lib_calculator.R;
import com.elnoren.lib_calculator_api.CommonParams;

import java.lang.reflect.Method;

public class CalcKeyboardPopup extends PopupWindow {
    public Context context;

    public View rootView;
    public ServiceCaller callback;
    public CommonParams params;
    public int popupHeight;
    public EditText inputEdit;
    public GridView keyGrid;
    public KeyboardAdapter keyAdapter;

    public LinearLayout inputLayout;

    /**
     * The first notifyResult call sets this to false. That first call happens inside the
     * constructor, through initPopup, so every later report is sent straight away.
     */
    public boolean firstShow = true;

    public static class CalcKeyboardPopupBuilder {
        public Context context;

        public ServiceCaller callback;
        public CommonParams params;

        public CalcKeyboardPopupBuilder(Context context) {
            this.context = context;
        }

        public CalcKeyboardPopupBuilder setCallback(ServiceCaller callback) {
            this.callback = callback;
            return this;
        }

        public CalcKeyboardPopupBuilder setParams(CommonParams params) {
            this.params = params;
            return this;
        }

        public CalcKeyboardPopup build() {
            return new CalcKeyboardPopup(context, this);
        }
    }

    /**
     * The order matters. bindViews creates inputEdit, keyGrid and keyAdapter, which initPopup
     * reaches through setZero or restoreInitialValue and then refresh, and bindListeners attaches
     * to keyGrid. The super context only builds the PopupWindow; inflation and the adapter use the
     * builder's context.
     */
    public CalcKeyboardPopup(Context context, CalcKeyboardPopupBuilder builder) {
        super(context);
        this.context = builder.context;
        this.callback = builder.callback;
        this.params = builder.params;
        rootView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.lib_cal_view_keyboard_popup_window, null);
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setContentView(rootView);

        bindViews(rootView);
        initPopup();
        bindListeners();
    }

    public int mode = 1;

    private void bindListeners() {
        // Reports the text as typed, without evaluating it first.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onMessage(inputEdit.getText().toString());
                }
            }
        });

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
                Editable editable = inputEdit.getText();
                // start is read once before the switch and marks the index just past the character
                // that a delete removes.
                int start = getCursorPosition();

                int keyValue = (int) keyAdapter.getItem(position);
                switch (keyValue) {
                    case -5: // delete
                        if (editable != null && editable.length() > 0) {
                            if (start > 0) {
                                // Deleting at index 0 resets to "0" only when that was the sole
                                // character. With "12" and the cursor after "1", the "1" is
                                // removed, "2" remains and refresh runs.
                                if (start == 1 && editable.length() == 1) {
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
                        // The confirm label dismisses, which fires the dismiss listener; any other
                        // label the adapter draws for this key evaluates instead.
                        TextView tv = view.findViewById(R.id.keyTv);
                        if (tv.getText().equals("确定")) {
                            dismiss();
                        } else {
                            evaluate();
                        }
                        break;
                    // Hides the input and the grid while the popup stays showing.
                    case -3: // hide input
                        inputEdit.setVisibility(View.GONE);
                        keyGrid.setVisibility(View.GONE);
                        break;
                    default:
                        // Confirm mode turns on here even when the guards below then drop the key.
                        if (keyValue == '-' || keyValue == '+' || keyValue == '/' || keyValue == '*') {
                            keyAdapter.setConfirmMode(true);
                        }
                        String strVal = Character.toString((char) keyValue);
                        // The previous last character is captured before any edit, for
                        // deleteLastIfRepeat and the dot check below.
                        expression = ExpressionMath.lastChar(getInputText());
                        // A key is dropped on a repeated dot, a same-operator repeat, or an
                        // over-long text combined with a key that starts with a digit or dot; &&
                        // binds tighter than ||, so the length check applies only to that last
                        // pair.
                        if ((strVal.equalsIgnoreCase(".") && ExpressionMath.lastTokenHasDot(getInputText()))
                                || ExpressionMath.isSameOperator(expression, strVal)
                                || ExpressionMath.isTooLong(getInputText()) && ExpressionMath.startsWithDigitOrDot(strVal)) {
                            break;
                        }
                        // An operator or dot on the default input becomes zeroChar plus the key,
                        // zero-valued text is replaced by the key, and a dot after an operator
                        // gets zeroChar in front of it.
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
                        // refresh is not called here, so confirm mode is not recomputed after
                        // ordinary input.
                        notifyResult(inputEdit.getText().toString());
                }
            }
        });
    }

    /**
     * The popup is not focusable, and with a background set and outside touches enabled, a touch
     * outside the popup dismisses it.
     */
    private void initPopup() {
        setAnimationStyle(R.style.lib_cal_bottom_dialog_animation);
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // The text is filled only here, so showing the same instance again keeps whatever text it
        // last held.
        if (params == null || TextUtils.isEmpty(params.getValue())) {
            setZero();
        } else {
            restoreInitialValue();
        }
    }

    /**
     * Clears the text, puts "0" at index 0 and refreshes; this runs on a long press of delete, on
     * clear, and at construction when there is no value.
     */
    private void setZero() {
        inputEdit.getEditableText().clear();
        String strVal = Character.toString('0');
        inputEdit.getEditableText().insert(getCursorPosition(), strVal);
        refresh();
    }

    /**
     * When the value is missing, the current text is kept and only the refresh runs.
     */
    private void restoreInitialValue() {
        if (params != null && !TextUtils.isEmpty(params.getValue())) {
            inputEdit.getEditableText().clear();
            inputEdit.getEditableText().insert(getCursorPosition(), params.getValue());
        }
        refresh();
    }

    /**
     * The text becomes the evaluated result and is refreshed; if evaluation throws, the text is
     * left as it was and an error toast is shown.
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
     * Recomputes confirm mode from ExpressionMath.hasOperator and reports the text.
     */
    private void refresh() {
        String val = inputEdit.getText().toString();
        boolean confirmFlag = ExpressionMath.hasOperator(val);
        keyAdapter.setConfirmMode(confirmFlag);
        notifyResult(val);
    }

    /**
     * Views are looked up in the root passed in, since this runs from the constructor before the
     * popup is shown.
     */
    private void bindViews(View view) {
        inputEdit = view.findViewById(R.id.inputText);
        inputLayout = view.findViewById(R.id.inputLayout);
        TextView labelTv = view.findViewById(R.id.labelTv);

        if (params == null) labelTv.setVisibility(View.GONE);
        else {
            if (!TextUtils.isEmpty(params.getInputBoxLabel())) {
                labelTv.setVisibility(View.VISIBLE);
                labelTv.setText(params.getInputBoxLabel());
            }
        }

        // keep the system soft keyboard from showing on focus
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(inputEdit, false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        View spaceHolderView = view.findViewById(R.id.spaceHolderView);
        if (spaceHolderView != null) {
            spaceHolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        keyGrid = view.findViewById(R.id.keyGridView);
        keyAdapter = new KeyboardAdapter(context);
        keyGrid.setAdapter(keyAdapter);
    }

    /**
     * Returns 0 until both views have been laid out.
     */
    private int getKeyboardHeight() {
        int inputHeight = inputLayout.getHeight();
        int gridHeight = keyGrid.getHeight();
        return inputHeight + gridHeight;
    }

    /**
     * Written by the key handler before each insertion; deleteLastIfRepeat and the
     * dot-after-operator check read it.
     */
    public String expression;

    /**
     * A selection start of 0 maps to the end of the text, so "12" with the cursor at 0 gives 2.
     */
    private int getCursorPosition() {
        int start = inputEdit.getSelectionStart();
        return start == 0 ? inputEdit.getText().length() : start;
    }

    /**
     * When areBothOperators holds for the previous character and the new key, the character before
     * the cursor is removed so the new operator replaces the old one.
     */
    private void deleteLastIfRepeat(String strVal) {
        if (ExpressionMath.areBothOperators(expression, strVal)) {
            inputEdit.getEditableText().delete(getCursorPosition() - 1, getCursorPosition());
        }
    }


    public String getInputText() {
        return inputEdit.getText().toString();
    }

    /**
     * The posted Runnable captures text, so the delayed report carries the value from call time
     * while the height is read after the delay.
     */
    private void notifyResult(String text) {
        // on first show, wait for layout so the keyboard height is known
        if (firstShow) {
            firstShow = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int h = getKeyboardHeight();
                    if (callback != null) {
                        callback.onMessageAt(text, h);
                    }
                }
            }, 150);
        } else {
            if (callback != null) {
                int h = getKeyboardHeight();
                callback.onMessageAt(text, h);
            }
        }
    }
}
