/*
 * Builds a dialog from the customer_dialog layout: a title, message rows stacked in contentLayout,
 * an optional text field and up to three buttons, all set through chained setters that return the
 * dialog. The views are looked up once in the constructor. Setters change their text and
 * visibility and store button listeners in fields that ButtonListener reads when a button is
 * tapped. Confirm dismisses only while autoDismiss is true, cancel and neutral always dismiss, and
 * dismiss() first hides the soft keyboard. The alias methods at the end forward to the confirm,
 * cancel and message setters.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fanzhou.R;

import app.base.ResourceUtils;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.net.http2.StringUtils2;

public class CustomerDialog extends BaseDialog {
	public Context context;

	public Button cancelButton, confirmButton, neutralButton;
	public View dividerLine, dividerLine1;

	public DialogInterface.OnClickListener positiveListener;
	public DialogInterface.OnClickListener negativeListener;
	public DialogInterface.OnClickListener neutralListener;
	public TextView titleView;
	public LinearLayout contentLayout;
	public EditText inputEdit;
	public boolean autoDismiss = true;

	/**
	 * initViews needs context stored first, since every id lookup there passes it to
	 * ResourceUtils.getResId. This constructor does not apply the customer_dialog style that the
	 * other one uses.
	 */
	public CustomerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initViews();
	}

	public CustomerDialog(Context context) {
		super(context, R.style.customer_dialog);
		this.context = context;
		initViews();
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden while the focused field still has its window token. There is no
		// isShowing check here, so every call reaches the base dismiss.
		View view = CustomerDialog.this.getCurrentFocus();
		if (view instanceof EditText){
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();

		// Registration happens after the base show has run.
		PopupManager.getInstance().register(this);
	}

	/**
	 * 添加一条消息并返回其TextView
	 */
	private TextView buildMessageView() {
		// Each call inflates a fresh row and appends it, so repeated message setters stack rows
		// instead of replacing text.
		View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(context, "layout", "customer_dialog_message"), null);
		TextView tvMessage = messageView.findViewById(ResourceUtils.getResId(context, "id", "tvMessage"));
		addContentItem(messageView);
		return tvMessage;
	}

	private TextView buildLeftMessageView() {
		View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(context, "layout", "customer_dialog_message"), null);
		TextView tvMessage = messageView.findViewById(ResourceUtils.getResId(context, "id", "tvMessage"));
		tvMessage.setGravity(Gravity.LEFT);
		tvMessage.setPadding(DisplayUtils.dp2px(context, 15), 0, DisplayUtils.dp2px(context, 15), 0);
		addContentItem(messageView);
		return tvMessage;
	}

	private void initViews() {
		// Must finish before any setter runs, because the other methods use these fields without
		// null checks. One ButtonListener serves all three buttons and identifies them by the
		// clicked view.
		super.setContentView(ResourceUtils.getResId(context, "layout", "customer_dialog"));
		titleView = findViewById(ResourceUtils.getResId(context, "id", "tvTitle"));
		cancelButton = findViewById(ResourceUtils.getResId(context, "id", "btnCancel"));
		confirmButton = findViewById(ResourceUtils.getResId(context, "id", "btnOk"));
		neutralButton = findViewById(ResourceUtils.getResId(context, "id", "btnNeutral"));
		dividerLine = findViewById(ResourceUtils.getResId(context, "id", "vDividerLine"));
		dividerLine1 = findViewById(ResourceUtils.getResId(context, "id", "vDividerLine1"));
		contentLayout = findViewById(ResourceUtils.getResId(context, "id", "vContent"));
		inputEdit = findViewById(ResourceUtils.getResId(context, "id", "etContent"));

		ButtonListener listener = new ButtonListener();
		cancelButton.setOnClickListener(listener);
		confirmButton.setOnClickListener(listener);
		neutralButton.setOnClickListener(listener);
	}

	/**
	 * 设置标题文本并显示标题
	 */
	public CustomerDialog setTitleText(String titleText) {
		titleView.setText(titleText);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerDialog setMessageRes(int messageId) {
		buildMessageView().setText(messageId);
		return this;
	}

	public CustomerDialog setLeftMessageRes(int messageId) {
		buildLeftMessageView().setText(messageId);
		return this;
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public CustomerDialog setLeftMessageText(String messageId) {
		buildLeftMessageView().setText(messageId);
		return this;
	}

	/**
	 * Dividers are only turned on, and only when another button is already visible. So cancel then
	 * confirm lights dividerLine1 in applyConfirmButton, while confirm then cancel lights
	 * dividerLine here. Non-null text takes precedence over the resource id.
	 */
	private CustomerDialog applyCancelButton(String cancelButtonText, int cancelButtonId, DialogInterface.OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);

		if (confirmButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
			dividerLine.setVisibility(View.VISIBLE);
		}

		if (cancelButtonText != null) {
			cancelButton.setText(cancelButtonText);
		} else {
			cancelButton.setText(cancelButtonId);
		}

		negativeListener = listener;
		return this;
	}

	public CustomerDialog setConfirmButton(String confirmButtonText, DialogInterface.OnClickListener listener) {
		return this.applyConfirmButton(confirmButtonText, 0, listener);
	}

	public CustomerDialog setMessageText(String message) {
		buildMessageView().setText(message);
		return this;
	}

	public CustomerDialog setTitleRes(int resourceId) {
		titleView.setText(resourceId);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerDialog setConfirmButton(int resourceId, DialogInterface.OnClickListener listener) {
		return this.applyConfirmButton(null, resourceId, listener);
	}

	public CustomerDialog setMessageMaxLines(int maxLines) {
		// Walks the rows from last to first and limits only the nearest row holding a tvMessage
		// TextView. With no such row, including an empty layout, nothing changes and no row is
		// added.
		int messageId = ResourceUtils.getResId(context, "id", "tvMessage");
		for (int i = contentLayout.getChildCount() - 1; i >= 0; i--) {
			View tvMessage = contentLayout.getChildAt(i).findViewById(messageId);
			if (tvMessage instanceof TextView) {
				((TextView) tvMessage).setMaxLines(maxLines);
				break;
			}
		}
		return this;
	}

	private CustomerDialog applyConfirmButton(String confirmButtonText, int confirmButtonId, DialogInterface.OnClickListener listener) {
		confirmButton.setVisibility(View.VISIBLE);

		if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
			dividerLine1.setVisibility(View.VISIBLE);
		}

		if (confirmButtonText != null) {
			confirmButton.setText(confirmButtonText);
		} else {
			confirmButton.setText(confirmButtonId);
		}

		positiveListener = listener;
		return this;
	}

	public CustomerDialog setMessage(CharSequence message) {
		buildMessageView().setText(message);
		return this;
	}

	public CustomerDialog setIntroduceMessage(CharSequence message, int msgTextSize, int msgTextColor) {
		TextView messageView = createIntroduceView(msgTextSize, msgTextColor);
		messageView.setText(message);
		return this;
	}

	/**
	 * msgTextColor is a color value, not a resource id. msgTextSize is passed to
	 * TextView.setTextSize(float), which reads it as scaled pixels.
	 */
	private TextView createIntroduceView(int msgTextSize, int msgTextColor) {
		View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(context, "layout", "customer_dialog_message_introduce"), null);
		TextView tvMessage = messageView.findViewById(ResourceUtils.getResId(context, "id", "tvMessage"));
		tvMessage.setTextColor(msgTextColor);
		tvMessage.setTextSize(msgTextSize);
		addContentItem(messageView);
		return tvMessage;
	}

	public CustomerDialog setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener) {
		return this.applyNeutralButton(neutralButtonText, 0, listener);
	}

	public CustomerDialog setNeutralButton(int resourceId, DialogInterface.OnClickListener listener) {
		return this.applyNeutralButton(null, resourceId, listener);
	}

	public CustomerDialog setInputText(String inputText) {
		// inputText must be non-null, since its length puts the cursor at the end. The message
		// area is hidden so the field replaces it.
		inputEdit.setText(inputText);
		inputEdit.setSelection(inputText.length());
		inputEdit.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		return this;
	}

	public CustomerDialog setInputHint(String inputHint) {
		// A null or empty hint keeps the existing hint, but the field still becomes visible. The
		// message rows stay shown.
		if (!StringUtils2.isEmpty(inputHint)) {
			inputEdit.setHint(inputHint);
		}
		inputEdit.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerDialog setCancelButton(String cancelButtonText, DialogInterface.OnClickListener listener) {
		return this.applyCancelButton(cancelButtonText, 0, listener);
	}

	public EditText getInputView() {
		return inputEdit;
	}

	public CustomerDialog setCancelButton(int resourceId, DialogInterface.OnClickListener listener) {
		return this.applyCancelButton(null, resourceId, listener);
	}

	public String getInputText() {
		return inputEdit.getText().toString();
	}

	/**
	 * A visible confirm turns on dividerLine1 and a visible cancel turns on dividerLine, so with
	 * all three buttons both dividers show in any order.
	 */
	private CustomerDialog applyNeutralButton(String neutralButtonText, int neutralButtonId, DialogInterface.OnClickListener neutralListener) {
		neutralButton.setVisibility(View.VISIBLE);

		if (confirmButton.getVisibility() == View.VISIBLE) {
			dividerLine1.setVisibility(View.VISIBLE);
		}

		if (cancelButton.getVisibility() == View.VISIBLE) {
			dividerLine.setVisibility(View.VISIBLE);
		}

		if (neutralButtonText != null) {
			neutralButton.setText(neutralButtonText);
		} else {
			neutralButton.setText(neutralButtonId);
		}
		this.neutralListener = neutralListener;
		return this;
	}

	/**
	 * 延迟200毫秒弹出软键盘
	 */
	public static void showKeyboard(final Context context, final View view) {
		// Posting to the main looper allows calls from any thread. The null check runs 200 ms
		// later, inside the runnable, and the input method service comes from the application
		// context.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (context != null && view != null) {
					InputMethodManager inMethod = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inMethod.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
			}
		}, 200);
	}

	public class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// Codes -1, -2 and -3 equal DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
			// BUTTON_NEUTRAL. Listeners run before dismiss, so getInputText() still works inside
			// them.
			if (view.equals(getConfirmButton())) {
				if (positiveListener != null) {
					positiveListener.onClick(CustomerDialog.this, -1);
				}

				// With autoDismiss false the dialog stays open after confirm, and the listener or
				// caller must dismiss it.
				if (autoDismiss) {
					dismiss();
				}

			} else if (view.equals(cancelButton)) {
				if (negativeListener != null) {
					negativeListener.onClick(CustomerDialog.this, -2);
				}

				dismiss();

			} else if (view.equals(neutralButton)) {
				if (neutralListener != null) {
					neutralListener.onClick(CustomerDialog.this, -3);
				}

				dismiss();
			}
		}
	}

	public Button getConfirmButton() {
		return confirmButton;
	}

	public void addContentItem(View view) {
		contentLayout.addView(view);
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	// Other names the callers use for the same buttons and message (positive = confirm,
	// negative = cancel).
	public CustomerDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		return setConfirmButton(text, listener);
	}

	public CustomerDialog setPositiveButton(int resourceId, DialogInterface.OnClickListener listener) {
		return setConfirmButton(resourceId, listener);
	}

	public CustomerDialog setPositiveButtonRes(int resourceId, DialogInterface.OnClickListener listener) {
		return setConfirmButton(resourceId, listener);
	}

	public CustomerDialog setConfirmButtonRes(int resourceId, DialogInterface.OnClickListener listener) {
		return setConfirmButton(resourceId, listener);
	}

	public CustomerDialog setConfirmButtonText(String text, DialogInterface.OnClickListener listener) {
		return setConfirmButton(text, listener);
	}

	public CustomerDialog setPositiveText(String text, DialogInterface.OnClickListener listener) {
		return setConfirmButton(text, listener);
	}

	public CustomerDialog withPositiveButton(int resourceId, DialogInterface.OnClickListener listener) {
		return setConfirmButton(resourceId, listener);
	}

	public CustomerDialog withPositiveButton(String text, DialogInterface.OnClickListener listener) {
		return setConfirmButton(text, listener);
	}

	/**
	 * The cancel aliases end in applyCancelButton, so the same call-order rule for dividers
	 * applies to them.
	 */
	public CustomerDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		return setCancelButton(text, listener);
	}

	public CustomerDialog setNegativeButton(int resourceId, DialogInterface.OnClickListener listener) {
		return setCancelButton(resourceId, listener);
	}

	public CustomerDialog setNegativeButtonRes(int resourceId, DialogInterface.OnClickListener listener) {
		return setCancelButton(resourceId, listener);
	}

	public CustomerDialog withNegativeButton(int resourceId, DialogInterface.OnClickListener listener) {
		return setCancelButton(resourceId, listener);
	}

	public CustomerDialog withNegativeButton(String text, DialogInterface.OnClickListener listener) {
		return setCancelButton(text, listener);
	}

	/**
	 * The String is passed on as a CharSequence, so setContent and withMessage each append a new
	 * message row, as setMessage does.
	 */
	public CustomerDialog setContent(String message) {
		return setMessage(message);
	}

	public CustomerDialog withMessage(String message) {
		return setMessage(message);
	}
}
