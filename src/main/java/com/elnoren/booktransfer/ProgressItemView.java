/*
 * Shows one transfer's book title, direction and byte progress, with a cancel button. Child views
 * are looked up by resource name in onFinishInflate. Because of that, setpInfo, updateProgress and
 * the button all need inflation to have finished. The cancel click also needs setpControl and
 * setpInfo to have been called.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.ResourceUtils;
import app.reader.net.FormatUtils;
import app.wifi.TransferControl;

public class ProgressItemView extends LinearLayout{
	
	public Context context;
	public TextView titleView;

	public TextView directionView;

	public TextView progressText;

	public ProgressBar progressBar;

	public Button cancelButton;

	// 进度条的数据
	public ProgressInfo info;

	public TransferControl control;

	public ProgressItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ProgressItemView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelTransfer();
			}
		});
	}

	private void bindViews() {
		// IDs are resolved at runtime by name through ResourceUtils instead of through generated R
		// constants.
		titleView = (TextView) findViewById(ResourceUtils.getResId(context,"id", "tv_booktitle"));
		directionView = (TextView) findViewById(ResourceUtils.getResId(context,"id", "tv_transfer_direction"));
		progressBar = (ProgressBar) findViewById(ResourceUtils.getResId(context,"id", "pb_progress"));
		progressText = (TextView) findViewById(ResourceUtils.getResId(context,"id", "tv_progress"));;
		cancelButton = (Button) findViewById(ResourceUtils.getResId(context,"id", "btn_cancel"));;
	}
	
	public void setpControl(TransferControl control){
		this.control = control;
	}

	/**
	 * 设置Progress中的数据.
	 */
	public void setpInfo(ProgressInfo info) {
		this.info = info;
		// The book_title string is a format string that takes the book title as its argument.
		titleView.setText(getResources().getString(ResourceUtils.getResId(context,"string","book_title"), info.getBookTitle()));
		// Direction 0 shows the send label and any other value shows the accept label, passed as a
		// string resource ID.
		directionView.setText( (info.getTransfer_direction() == 0) ? ResourceUtils.getResId(context,"string","send") : ResourceUtils.getResId(context,"string","accept"));
	}

	/**
	 * 更新进度条信息.
	 */
	public void updateProgress(ProgressInfo info) {
		int curProgress = info.getCurProgress();
		int bookSize = info.getBookSize();
		updateProgressBar(curProgress, bookSize);
	}

	/**
	 * update progressbar
	 */
	public void updateProgressBar(int curProgress, int bookSize) {
		// The max is set before the progress, so the progress is checked against the new size. For
		// example, 512 of 2048 bytes fills a quarter of the bar, and the text shows both sizes
		// through FormatUtils.formatSize.
		progressBar.setMax(bookSize);
		progressBar.setProgress(curProgress);
		progressText.setText(FormatUtils.formatSize(curProgress)+"/"+FormatUtils.formatSize(bookSize));
	}
	
	private void cancelTransfer(){
		// Direction 0 calls requestTransfer and any other direction calls acceptTransfer, each
		// with the transfer's ssid.
		if(info.getTransfer_direction() == 0){
			control.requestTransfer(info.getSsid());
		}else{
			control.acceptTransfer(info.getSsid());
		}
	}

	public ProgressInfo getpInfo() {
		return info;
	}

}
