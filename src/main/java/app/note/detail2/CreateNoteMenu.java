/*
 * A full-screen, transparent popup offers up to three action rows (first, second and tip) plus a
 * cancel row. Each row dismisses the popup and then reports to one listener. Each text setter
 * hides its row when given blank text and shows it otherwise, so callers choose which rows appear
 * before showing the popup. setMenuListener adapts a save/continue/abandon callback onto the
 * generic listener, and a tap on the background root closes the popup without any callback.
 */
package app.note.detail2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.net.http2.StringUtils3;

public class CreateNoteMenu extends PopupWindow implements View.OnClickListener{
	public View menuView;
	public TextView textOneView;
	public TextView textTwoView;
	public TextView cancelView;
	public TextView tipView;
	/**
	 * Single receiver for row taps; while it is null, taps only dismiss the popup.
	 */
	public CreateNoteMenuListener listener;
	public CreateNoteMenu(Context context){
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the popup's own MATCH_PARENT width and height set below
		// decide its size.
		menuView = inflater.inflate(R.layout.create_note_menu, null);
		textOneView = (TextView)menuView.findViewById(R.id.tv_text_one);
		textTwoView = (TextView)menuView.findViewById(R.id.tv_two);
		cancelView = (TextView)menuView.findViewById(R.id.tv_Cancel);
		tipView = (TextView)menuView.findViewById(R.id.tip);
		tipView.setOnClickListener(this);
		textOneView.setOnClickListener(this);
		textTwoView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// The root listens too, so a tap that misses every row still reaches onClick and closes
		// the popup.
		menuView.setOnClickListener(this);
		
		this.setContentView(menuView);
		// Covering the whole window makes the root view a transparent backdrop whose taps onClick
		// can catch.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
		// On older platform versions a PopupWindow needs a non-null background drawable for
		// outside touches and the back key to dismiss it.
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

	public void setListener(CreateNoteMenuListener listener){
		this.listener = listener;
	}
	
	public interface CreateNoteMenuListener{
		void onTextOne();
		void onTip();
		void onTextTwo();
		void onCancel();
	}



	public void setTextOneColor(int color){
		textOneView.setTextColor(color);
	}
	public void setTextTwoColor(int color){
        textTwoView.setTextColor(color);
    }

	public void setTipColor(int color){
		tipView.setTextColor(color);
	}

	public void setTextOne(String textOne){
		// Blank text sets the row to GONE so it takes no space; for example, setTextOne("")
		// removes the first row, and a non-blank string shows it with that text.
		if(StringUtils3.isBlank(textOne)){
			textOneView.setVisibility(View.GONE);
		}else{
			textOneView.setVisibility(View.VISIBLE);
			textOneView.setText(textOne);
		}
	}
	
	public void setTextTwo(String textTwo){
		if(StringUtils3.isBlank(textTwo)){
			textTwoView.setVisibility(View.GONE);
		}else{
			textTwoView.setVisibility(View.VISIBLE);
			textTwoView.setText(textTwo);
		}
	}

	public void setTip(String textTip){
		if(StringUtils3.isBlank(textTip)){
			tipView.setVisibility(View.GONE);
		}else{
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(textTip);
		}
	}
	
	/**
	 * The cancel row follows the same rule, so blank text leaves only the action rows and the
	 * backdrop as ways to close.
	 */
	public void setCancelText(String cancelText){
		if(StringUtils3.isBlank(cancelText)){
			cancelView.setVisibility(View.GONE);
		}else{
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setText(cancelText);
		}
	}

	/** Save-draft / abandon menu of the note editor: save = first row, continue recording = second row, abandon = tip row. */
	public interface OnMenuClickListener {
		void onSave();
		void onContinueRecord();
		void onAbandon();
		void onCancel();
	}

	/**
	 * This shares the one listener field with setListener, so it replaces any listener set there;
	 * passing null clears it, and taps then only dismiss.
	 */
	public void setMenuListener(final OnMenuClickListener menuListener) {
		setListener(menuListener == null ? null : new CreateNoteMenuListener() {
			@Override
			public void onTextOne() {
				menuListener.onSave();
			}

			@Override
			public void onTip() {
				menuListener.onAbandon();
			}

			@Override
			public void onTextTwo() {
				menuListener.onContinueRecord();
			}

			@Override
			public void onCancel() {
				menuListener.onCancel();
			}
		});
	}

	/**
	 * These are aliases for the generic setters using the save/continue/abandon wording; the
	 * message goes into the tip row.
	 */
	public void setMessage(String message) {
		setTip(message);
	}

	public void setMessageColor(int color) {
		setTipColor(color);
	}

	public void setSaveText(String text) {
		setTextOne(text);
	}

	public void setContinueText(String text) {
		setTextTwo(text);
	}

	@Override
	public void onClick(View v) {
		// Each branch dismisses before it notifies, so the popup is already closed when the
		// listener runs.
		if(v.equals(textOneView)){
			dismiss();
			if(listener != null){
				listener.onTextOne();
			}
		}else if(v.equals(tipView)){
			dismiss();
			if(listener != null){
				listener.onTip();
			}
		}else if(v.equals(textTwoView)){
			dismiss();
			if(listener != null){
				listener.onTextTwo();
			}
		}else if(v.equals(cancelView)){
			dismiss();
			if(listener != null){
				listener.onCancel();
			}
		}else if(v.equals(menuView)){
			dismiss();
		}
	}
}
