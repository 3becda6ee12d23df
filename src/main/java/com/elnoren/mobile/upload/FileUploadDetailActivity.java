/*
 * Lists the uploads of one type still held in UploadManager and reacts as the row adapter reports
 * each one removed, finished or deleted. Each of these callbacks drops the record from the shown
 * list. Once the store holds nothing of that type, the screen closes through finishWithResult,
 * which returns RESULT_OK with whether any upload finished. Progress listeners passed to
 * addListener live in ListenerRegistry and are paused and resumed with the activity, and a
 * RecordObserver is registered in onCreate and unregistered in onDestroy.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.fanzhou.widget.GestureRelativeLayout;

import app.net.http2.GestureCallback;
import app.common.upload.record.RecordObserver;
import app.core.api.upload.UploadCallbacks.ProgressListener;
import app.core.api.upload.UploadCallbacks.UploadCallback;
import app.core.api.upload.UploadRecordAdapter;
import app.base.BaseActivity;
import app.core.store.db.UploadManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileUploadDetailActivity extends BaseActivity implements
		View.OnClickListener, UploadCallback{

	public UploadManager uploadStore;

	public ListenerRegistry listeners = new ListenerRegistry();

	public TextView titleText = null;

	public ImageView backButton = null;
	// Tips Panel

	public TextView emptyText;

	public TextView tipsText;

	public ImageView itemImage;

	public UploadRecordAdapter adapter;

	public int uploadType;

	public boolean uploadFinished;

	public RecordObserver receiver;

	public Context context;
	
	public List<UploadFileInfo> records;
	public ListView listView;
	public View noContentView;
	
	public GestureRelativeLayout gestureLayout;
	public GestureDetector gestureDetector;

	/**
	 * The context is set to the activity itself so the observer, the store and the adapter can be
	 * built from it in onCreate.
	 */
	public FileUploadDetailActivity() {
		this.context = this;
	}

	/**
	 * The back key, the back button and a back fling all exit through here, so the caller always
	 * gets the uploadFinished flag under that key.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("uploadFinished", uploadFinished);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btnBack);
		titleText = (TextView) findViewById(R.id.title);
		emptyText = (TextView) findViewById(R.id.tvText);
		emptyText.setText(R.string.no_uploading);
		tipsText = (TextView) findViewById(R.id.tvTips);
		tipsText.setText("");
		itemImage = (ImageView)findViewById(R.id.iv_item);
		itemImage.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lvUpload);
		noContentView = findViewById(R.id.view_no_content);
		
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		gestureDetector = new GestureDetector(this, new GestureCallback(this) {
			@Override
			public void onFlingBack() {
				FileUploadDetailActivity.this.finishWithResult();
			}
		});
        gestureLayout.setGestureDetector(gestureDetector);
	}

	@Override
	public void onUploadRemoved(UploadFileInfo record) {
		// The store is queried after the row is dropped; if nothing of this type remains there,
		// the screen closes.
		records.remove(record);
		adapter.notifyDataSetChanged();
		//判断如果数据库当前没有上传数据，删除上传活动。
		List<UploadFileInfo> uploadRecords = uploadStore.getRecords(uploadType);
		if(uploadRecords.size()==0){
			finishWithResult();
		}
	}

	@Override
	public void onUploadFinished(UploadFileInfo record) {
		records.remove(record);
		adapter.notifyDataSetChanged();
		// Set once and never cleared during this screen, so one finished upload is enough for the
		// result to report true.
		uploadFinished = true;
		//判断如果数据库当前没有上传数据，删除上传活动。
		List<UploadFileInfo> uploadRecords = uploadStore.getRecords(uploadType);
		if(uploadRecords.size()==0){
			finishWithResult();
		}

	}


	/**
	 * Holds progress listeners in a synchronized list and passes pause and resume on to each of
	 * them. It implements UploadCallback only as a type, since each of its upload callbacks throws
	 * UnsupportedOperationException.
	 */
	public class ListenerRegistry implements UploadCallback{
		public List<ProgressListener> listeners = Collections.synchronizedList(new LinkedList<ProgressListener>());
		public void addListener(ProgressListener listener) {
			listeners.add(listener);
		}
		public void pauseListeners(){
			for (ProgressListener listener: listeners) {
				listener.onPause();
			}
		}
		public void resumeListeners(){
			for (ProgressListener listener: listeners) {
				listener.onResume();
			}
		}
		public void removeListener(ProgressListener listener) {
			listeners.remove(listener);
		}
		@Override
		public void onUploadRemoved(UploadFileInfo record) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void onUploadFinished(UploadFileInfo record) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void onUploadDeleted(UploadFileInfo record) {
			throw new UnsupportedOperationException();
		}
	}
	
	
	@Override
	public void onUploadDeleted(UploadFileInfo record) {
		// The record leaves the observer and the store before the store is counted, so deleting
		// the last record of this type closes the screen.
		receiver.deleteRecord(record.getUpid());
		uploadStore.deleteRecord(record.getUpid());
		records.remove(record);
		adapter.notifyDataSetChanged();
		
		//判断如果数据库当前没有上传数据，删除上传活动。
		List<UploadFileInfo> uploadRecords = uploadStore.getRecords(uploadType);
		if(uploadRecords.size()==0){
			finishWithResult();
		}
	}

	@Override
	public void removeListener(ProgressListener listener) {
		this.listeners.removeListener(listener);
	}

	@Override
	public void addListener(ProgressListener listener) {
		this.listeners.addListener(listener);
	}

	@Override
	public void onBackPressed() {
		this.finishWithResult();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every registered progress listener is paused whenever the activity leaves the
		// foreground; onResume resumes them.
		listeners.pauseListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		listeners.resumeListeners();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			this.finishWithResult();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_upload_detail);
		this.initViews();
		// Read after initViews so titleText exists; the book type gets the book detail title and
		// any other type the audio one.
		uploadType = getIntent().getIntExtra("type", UploadFileInfo.bookType);
		if(uploadType == UploadFileInfo.bookType){
			titleText.setText(R.string.upload_detail);
		}else{
			titleText.setText(R.string.upload_audio_detail);
		}
		uploadFinished = false;
		receiver = new RecordObserver();
		receiver.register(context);
		uploadStore = UploadManager.getInstance(context);
		
		// This list goes to the adapter, and the upload callbacks above remove entries from the
		// records field before refreshing it.
		records = uploadStore.getRecords(uploadType);
		adapter = new UploadRecordAdapter(context);
		adapter.setCallback(this);
		adapter.setItems(records);
		listView.setAdapter(adapter);
		// The empty view is shown only when the screen starts with no records; when records run
		// out later, the screen closes instead.
		if(records.size()==0){
			noContentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		receiver.unregister();
		super.onDestroy();
	}

}
