/*
 * Builds a dialog whose title, stacked message rows, optional text field and up to three buttons
 * are set through chained setters that work on views looked up once in the constructor, with an
 * optional countdown on the confirm button. Setters change those views and store the button
 * listeners in fields. ButtonListener reads the listeners when a button is tapped and passes -1,
 * -2 or -3 as the button code. setConfirmButtonWithCountDown prepares a countdown and show() or
 * startCountDown() starts it. The countdown relabels the confirm button on each tick, then runs
 * ConfirmCallback and dismisses when it finishes. dismiss() stops the timer and hides the soft
 * keyboard before closing.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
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

public class CustomerCountDownDialog extends BaseDialog {
	public Context context;
	public CountDownTimer countDownTimer;
	public Button cancelButton, confirmButton, neutralButton;
	public View dividerLine, dividerLine1;

	public DialogInterface.OnClickListener positiveListener;
	public DialogInterface.OnClickListener negativeListener;
	public DialogInterface.OnClickListener neutralListener;
	public ConfirmCallback callback;
	public TextView titleView;
	public LinearLayout contentLayout;
	public EditText inputEdit;
	/**
	 * Only affects the confirm button; cancel and neutral taps dismiss whatever this flag holds.
	 */
	public boolean autoDismiss = true;
	/**
	 * Length of the prepared countdown in seconds. Only applyConfirmCountDown sets it, and show()
	 * starts the timer only while it is above zero.
	 */
	public int countDownSeconds;

	/**
	 * Both constructors store the context before initViews, because every id lookup there passes
	 * it to ResourceUtils.getResId. This one forwards cancelable and the cancel listener and does
	 * not apply the customer_dialog style that the other constructor uses.
	 */
	public CustomerCountDownDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initViews();
	}

	public CustomerCountDownDialog(Context context) {
		super(context, R.style.customer_dialog);
		this.context = context;
		initViews();
	}

	@Override
	public void dismiss() {
		// Cancelling and clearing the timer first stops onTick and onFinish from touching the
		// button or calling dismiss again after the dialog closes. Because the reference is
		// cleared, a later show() starts no countdown unless a countdown setter runs again.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// The keyboard is hidden while the focused field still has the window token it needs for
		// the call.
		View view = CustomerCountDownDialog.this.getCurrentFocus();
		if (view instanceof EditText){
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// The isShowing guard lets dismiss run from onFinish or from a button after the dialog has
		// already closed, without reaching the base dismiss a second time.
		if (this.isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public void show() {
		super.show();
		PopupManager.getInstance().register(this);
		// The timer starts after the window is shown, so the first tick relabels a visible button.
		// startCountDown() starts it as well but skips the seconds check.
		if (countDownTimer != null && countDownSeconds > 0) {
			countDownTimer.start();
		}
	}

	/**
	 * 添加一条消息并返回其TextView
	 */
	private TextView buildMessageView() {
		View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(context, "layout", "customer_dialog_message"), null);
		TextView tvMessage = messageView.findViewById(ResourceUtils.getResId(context, "id", "tvMessage"));
		addContentItem(messageView);
		return tvMessage;
	}

	/**
	 * Uses the same row layout as buildMessageView, but the text is left-aligned with 15 dp of
	 * padding on each side, converted through DisplayUtils.dp2px.
	 */
	private TextView buildLeftMessageView() {
		View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(context, "layout", "customer_dialog_message"), null);
		TextView tvMessage = messageView.findViewById(ResourceUtils.getResId(context, "id", "tvMessage"));
		tvMessage.setGravity(Gravity.LEFT);
		tvMessage.setPadding(DisplayUtils.dp2px(context, 15), 0, DisplayUtils.dp2px(context, 15), 0);
		addContentItem(messageView);
		return tvMessage;
	}

	private void initViews() {
		// Must finish before any setter runs, because every other method uses the fields assigned
		// here without null checks. One ButtonListener serves all three buttons and tells them
		// apart by comparing the clicked view.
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
	public CustomerCountDownDialog setTitleText(String titleText) {
		titleView.setText(titleText);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Each message setter appends a new row to contentLayout instead of replacing earlier text, so
	 * two calls show two messages.
	 */
	public CustomerCountDownDialog setMessageRes(int messageId) {
		buildMessageView().setText(messageId);
		return this;
	}

	public CustomerCountDownDialog setLeftMessageRes(int messageId) {
		buildLeftMessageView().setText(messageId);
		return this;
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public CustomerCountDownDialog setLeftMessageText(String messageId) {
		buildLeftMessageView().setText(messageId);
		return this;
	}

	/**
	 * Dividers are only ever turned on, and only when another button is already visible, so which
	 * divider appears depends on call order. Cancel then confirm turns on dividerLine1 in
	 * applyConfirmButton, while confirm then cancel turns on dividerLine here. A non-null text
	 * takes precedence over the resource id.
	 */
	private CustomerCountDownDialog applyCancelButton(String cancelButtonText, int cancelButtonId, DialogInterface.OnClickListener listener) {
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

	public CustomerCountDownDialog setConfirmButton(String confirmButtonText, DialogInterface.OnClickListener listener) {
		return this.applyConfirmButton(confirmButtonText, 0, listener);
	}

	public CustomerCountDownDialog setMessageText(String message) {
		buildMessageView().setText(message);
		return this;
	}
	public void startCountDown(){
		if (countDownTimer != null) {
			countDownTimer.start();
		}
	}

	public CustomerCountDownDialog setTitleRes(int resourceId) {
		titleView.setText(resourceId);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerCountDownDialog setConfirmButton(int resourceId, DialogInterface.OnClickListener listener) {
		return this.applyConfirmButton(null, resourceId, listener);
	}

	/**
	 * Only the last content row is checked. If that row has no tvMessage, or the layout is empty,
	 * a new empty message row is appended and limited instead. For this reason it should be called
	 * after the message setter it is meant to limit.
	 */
	public CustomerCountDownDialog setMessageMaxLines(int maxLines) {
		int count = contentLayout.getChildCount();
		TextView tvMessage = count > 0 ? (TextView) contentLayout.getChildAt(count - 1).findViewById(ResourceUtils.getResId(context, "id", "tvMessage")) : null;
		if (tvMessage == null) {
			tvMessage = buildMessageView();
		}
		tvMessage.setMaxLines(maxLines);
		return this;
	}

	private CustomerCountDownDialog applyConfirmButton(String confirmButtonText, int confirmButtonId, DialogInterface.OnClickListener listener) {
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

	public CustomerCountDownDialog setMessage(CharSequence message) {
		buildMessageView().setText(message);
		return this;
	}

	/**
	 * msgTextColor is a color value, not a resource id. msgTextSize goes to
	 * TextView.setTextSize(float), which reads it as scaled pixels.
	 */
	public CustomerCountDownDialog setIntroduceMessage(CharSequence message, int msgTextSize, int msgTextColor) {
		TextView messageView = createIntroduceView(msgTextSize, msgTextColor);
		messageView.setText(message);
		return this;
	}

	private TextView createIntroduceView(int msgTextSize, int msgTextColor) {
		View messageView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(context, "layout", "customer_dialog_message_introduce"), null);
		TextView tvMessage = messageView.findViewById(ResourceUtils.getResId(context, "id", "tvMessage"));
		tvMessage.setTextColor(msgTextColor);
		tvMessage.setTextSize(msgTextSize);
		addContentItem(messageView);
		return tvMessage;
	}

	public CustomerCountDownDialog setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener) {
		return this.applyNeutralButton(neutralButtonText, 0, listener);
	}

	public CustomerCountDownDialog setNeutralButton(int resourceId, DialogInterface.OnClickListener listener) {
		return this.applyNeutralButton(null, resourceId, listener);
	}

	/**
	 * inputText must be non-null, because its length is used to put the cursor at the end. The
	 * message area is hidden so the field takes its place; setInputHint, by contrast, leaves the
	 * messages visible.
	 */
	public CustomerCountDownDialog setInputText(String inputText) {
		inputEdit.setText(inputText);
		inputEdit.setSelection(inputText.length());
		inputEdit.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		return this;
	}

	public CustomerCountDownDialog setInputHint(String inputHint) {
		// A null or empty hint keeps the hint already on the field, but the field is still made
		// visible.
		if (!StringUtils2.isEmpty(inputHint)) {
			inputEdit.setHint(inputHint);
		}
		inputEdit.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 确认按钮带倒计时, 倒计时结束时回调ConfirmCallback并关闭对话框; seconds<=0时不倒计时
	 * @param confirmButtonText    按钮文本, 会拼接上倒数的时间(s)
	 * @param listener             按钮监听
	 * @param seconds              对话框消失倒计时
	 * @param offset               多少秒调用一次倒计时回调
	 */
	public CustomerCountDownDialog setConfirmButtonWithCountDown(String confirmButtonText,
																		DialogInterface.OnClickListener listener, int seconds, int offset) {
		// With seconds of zero or less the button is set up as setConfirmButton does and no timer
		// is created, so show() has nothing to start.
		if (seconds <= 0) {
			return this.applyConfirmButton(confirmButtonText, 0, listener);
		} else {
			return this.applyConfirmCountDown(confirmButtonText, 0, listener, seconds, offset);
		}
	}

	public EditText getInputView() {
		return inputEdit;
	}

	public String getInputText() {
		return inputEdit.getText().toString();
	}

	/**
	 * 确认按钮带倒计时, 倒计时结束时回调ConfirmCallback并关闭对话框; seconds<=0时不倒计时
	 * @param confirmButtonResourceId 引用的按钮文本资源id, 倒计时对话框会拼接上倒数的时间(s)
	 * @param listener                按钮监听
	 * @param seconds                 对话框消失倒计时
	 * @param offset                  多少秒调用一次倒计时回调
	 */
	public CustomerCountDownDialog setConfirmButtonWithCountDown(int confirmButtonResourceId,
																		DialogInterface.OnClickListener listener, int seconds, int offset) {
		if (seconds <= 0) {
			return this.applyConfirmButton(null, confirmButtonResourceId, listener);
		} else {
			return this.applyConfirmCountDown(null, confirmButtonResourceId, listener, seconds, offset);
		}
	}

	/**
	 * Follows the same visibility and divider rules as applyConfirmButton. It also labels the
	 * button with the remaining seconds and builds a new timer that becomes the one show() and
	 * dismiss() act on.
	 */
	private CustomerCountDownDialog applyConfirmCountDown(String confirmButtonText, final int confirmButtonId, DialogInterface.OnClickListener listener,
																 int seconds, int offset) {
		confirmButton.setVisibility(View.VISIBLE);

		if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
			dividerLine1.setVisibility(View.VISIBLE);
		}

		if (confirmButtonText != null) {
			confirmButton.setText(confirmButtonText + "(" + seconds + "s)");
		} else {
			confirmButton.setText(getContext().getText(confirmButtonId) + "(" + seconds + "s)");
		}
		countDownSeconds = seconds;
		//倒计时总时长多加600毫秒
		countDownTimer = new CountDownTimer(seconds * 1000 + 600, offset * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String log = "-----onTick----" + millisUntilFinished;
				// Integer division truncates, so any tick below 1000 ms yields 0 and restores the
				// plain label with no seconds suffix.
				long seconds = millisUntilFinished / 1000;
				if (seconds > 0) {
					if (confirmButtonText != null) {
						getConfirmButton().setText(confirmButtonText + "(" + seconds + "s)");
					} else {
						getConfirmButton().setText(getContext().getText(confirmButtonId) + "(" + seconds + "s)");
					}
				} else {
					if (confirmButtonText != null) {
						getConfirmButton().setText(confirmButtonText);
					} else {
						getConfirmButton().setText(getContext().getText(confirmButtonId));
					}
				}

			}

			@Override
			public void onFinish() {
				// The callback runs only when the countdown runs out, not when confirm is tapped;
				// a tap goes to positiveListener instead.
				if (callback != null) {
					callback.onConfirmed();
				}
				dismiss();
			}
		};

		// ButtonListener uses this stored listener. A confirm tap during the countdown takes the
		// normal click path, and when autoDismiss is true its dismiss() cancels the timer, so
		// onFinish and the callback do not run.
		positiveListener = listener;
		return this;
	}

	public CustomerCountDownDialog setCancelButton(String cancelButtonText, DialogInterface.OnClickListener listener) {
		return this.applyCancelButton(cancelButtonText, 0, listener);
	}

	public CustomerCountDownDialog setCancelButton(int resourceId, DialogInterface.OnClickListener listener) {
		return this.applyCancelButton(null, resourceId, listener);
	}

	/**
	 * Each neighbour is checked separately: a visible confirm turns on dividerLine1 and a visible
	 * cancel turns on dividerLine. With all three buttons both dividers show, whatever the order.
	 */
	private CustomerCountDownDialog applyNeutralButton(String neutralButtonText, int neutralButtonId, DialogInterface.OnClickListener neutralListener) {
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
		// Posting to the main looper lets callers use this from any thread. The null check happens
		// 200 ms later, when the runnable runs, and the input method service is fetched through
		// the application context.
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

			// The codes -1, -2 and -3 equal DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
			// BUTTON_NEUTRAL. Each listener runs before dismiss, so it can still read
			// getInputText() while the dialog is open.
			if (view.equals(getConfirmButton())) {
				if (positiveListener != null) {
					positiveListener.onClick(CustomerCountDownDialog.this, -1);
				}

				if (autoDismiss) {
					dismiss();
				}

			} else if (view.equals(cancelButton)) {
				if (negativeListener != null) {
					negativeListener.onClick(CustomerCountDownDialog.this, -2);
				}

				dismiss();

			} else if (view.equals(neutralButton)) {
				if (neutralListener != null) {
					neutralListener.onClick(CustomerCountDownDialog.this, -3);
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

	/**
	 * Called only from the countdown's onFinish, so on a dialog without a countdown it never runs.
	 */
	public void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}

	public interface ConfirmCallback {
		void onConfirmed();
	}
}
