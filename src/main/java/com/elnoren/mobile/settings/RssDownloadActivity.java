/*
 * Offline download screen with a back button and a title; it hides the done button and closes on a
 * back tap or a swipe-back gesture. Every touch goes first to the GestureDetector, and events it
 * consumes never reach the views. finish adds a scale-in and slide-out transition.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import app.net.http2.GestureCallback;

//栏目离线下载
public class RssDownloadActivity extends BaseActivity2 implements View.OnClickListener{
    
    public Button backButton;
	public TextView titleText;
	public GestureDetector gestureDetector;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	private void injectViews() {
	    findViewById(R.id.btnBack).setVisibility(View.GONE);
		titleText = (TextView) this.findViewById(R.id.tvTitle);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		// btnBack was hidden above and is shown again here, so it ends visible with this activity
		// as its click listener.
		backButton = (Button) this.findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText.setText("离线下载");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// gestureDetector is set in onCreate, so it exists before any touch arrives; an event it
		// consumes stops dispatch here.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		} else
			return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rss_download_activity);
		gestureDetector = new GestureDetector(this, new GestureCallback(this) {
			@Override
			public boolean onSwipeBack() {
				// Finishes first, then returns whatever the base callback returns.
				finish();
				return super.onSwipeBack();
			}
		});
		injectViews();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		}
	}

}
