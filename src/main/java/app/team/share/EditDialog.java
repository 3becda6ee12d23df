/*
 * Text-input dialog with a title, an EditText with a clear icon, and optional OK and Cancel
 * buttons, all looked up by resource name at construction. Callers configure it through chained
 * setters that make the views they touch visible and store DialogInterface listeners.
 * ButtonClickListener runs the stored listener for the pressed button and then dismisses. show
 * also registers the dialog with PopupManager, and getInput reads the current text.
 */
package app.team.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ResourceUtils;
import app.base.popup.PopupManager;
import app.net.http2.StringUtils2;

public class EditDialog extends Dialog {

	public TextView titleView;

	public Button cancelButton, okButton;

	public LinearLayout contentLayout;

	public EditText contentEdit;

	public Context context;

	public android.content.DialogInterface.OnClickListener positiveListener,
			negativeListener;

	public ImageView deleteIcon;

	@Override
	public void show() {
		super.show();

		PopupManager.getInstance().register(this);
	}

	/**
	 * Resolves every resource by its name through ResourceUtils using the context field, which
	 * both constructors assign before calling this. The layout must contain the six named views,
	 * because the casts and listener setup below depend on them.
	 */
	private void initViews() {
		super.setContentView(ResourceUtils.getResId(context, "layout",
				"persongroup_dialog"));
		titleView = (TextView) findViewById(ResourceUtils.getResId(context, "id",
				"tvTitle"));
		cancelButton = (Button) findViewById(ResourceUtils.getResId(context, "id",
				"btnCancel"));
		okButton = (Button) findViewById(ResourceUtils.getResId(context, "id", "btnOk"));
		contentLayout = (LinearLayout) findViewById(ResourceUtils.getResId(context,
				"id", "vContent"));
		contentEdit = (EditText) findViewById(ResourceUtils.getResId(context, "id",
				"etContent"));
		deleteIcon = (ImageView) findViewById(ResourceUtils.getResId(context, "id",
				"ivDel"));

		ButtonClickListener btnListener = new ButtonClickListener();
		cancelButton.setOnClickListener(btnListener);
		okButton.setOnClickListener(btnListener);
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contentEdit.setText("");
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text decides visibility: whitespace-only input hides the clear icon,
				// and any other text shows it.
				if(StringUtils2.isEmpty(s.toString().trim())){
					deleteIcon.setVisibility(View.GONE);
				}else{
					if(deleteIcon.getVisibility() == View.GONE){
						deleteIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	public EditDialog(Context context) {
		super(context,
				ResourceUtils.getResId(context, "style", "customer_dialog"));
		// context must be set before initViews, which resolves every resource through it.
		this.context = context;
		initViews();
	}

	public EditDialog(Context context, boolean cancelable,
					  OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initViews();
	}

	public EditDialog setHint(String hintText) {

		// An empty hint keeps whatever hint the layout defines, but the edit field is made visible
		// either way.
		if (!StringUtils2.isEmpty(hintText)) {
			contentEdit.setHint(hintText);
		}
		contentEdit.setVisibility(View.VISIBLE);

		return this;
	}

	public EditDialog setHeaderText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public EditDialog setHeaderRes(int id) {
		titleView.setText(id);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public EditDialog setCancelButton(String text,
									  DialogInterface.OnClickListener listener) {
		// The 0 id is ignored because applyCancelButton uses the text whenever it is not null.
		return applyCancelButton(text, 0, listener);
	}

	public EditDialog setCancelButton(int id,
									  DialogInterface.OnClickListener listener) {
		return applyCancelButton(null, id, listener);
	}

	private EditDialog applyCancelButton(String text, int id,
										 DialogInterface.OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);
		// A null text selects the resource-id form of setText. The listener replaces any earlier
		// one and may be null, in which case the button only dismisses.
		if (text != null) {
			cancelButton.setText(text);
		} else {
			cancelButton.setText(id);
		}
		this.negativeListener = listener;
		return this;
	}

	public EditDialog setOkButton(String text,
								  DialogInterface.OnClickListener listener) {
		return applyOkButton(text, 0, listener);

	}

	public EditDialog setOkButton(int id,
								  DialogInterface.OnClickListener listener) {
		return applyOkButton(null, id, listener);
	}

	private EditDialog applyOkButton(String text, int id,
									 DialogInterface.OnClickListener listener) {

		okButton.setVisibility(View.VISIBLE);

		if (text != null) {
			okButton.setText(text);
		} else {
			okButton.setText(id);
		}
		this.positiveListener = listener;
		return this;
	}

	public String getInput() {

		return contentEdit.getText().toString();
	}

	public class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The dialog is dismissed after the listener returns, so the listener can still call
			// getInput; with a null listener the button just dismisses.
			if (view.equals(okButton)) {
				if (positiveListener != null) {
					positiveListener
							.onClick(EditDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
			} else if (view.equals(cancelButton)) {
				if (negativeListener != null) {
					negativeListener
							.onClick(EditDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
			}
		}
	}

}
