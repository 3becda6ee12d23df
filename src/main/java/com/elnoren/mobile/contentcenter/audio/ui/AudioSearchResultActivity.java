/*
 * Shows audio search results by hosting an AudioContentFragment in search mode, using the keyword
 * from the launching intent. onCreate builds the fragment only on a fresh start and otherwise
 * picks up the one the fragment manager restored. Back-button clicks end the activity through
 * finish, which adds the exit animation.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;

public class AudioSearchResultActivity extends BaseActivity2 implements
		View.OnClickListener {
	public TextView titleView;
	public ImageView backButton;
	public AudioContentFragment contentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_search_result);

		backButton = (ImageView) findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("搜索结果");
		backButton.setOnClickListener(this);
		// On recreation the fragment manager re-adds the earlier fragment itself, so adding a new
		// one here would put a second copy in the same container.
		if (savedInstanceState == null) {
			initSearchFragment();
		} else {
			contentFragment = (AudioContentFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fg_audio);
		}
	}

	private void initSearchFragment() {
		Intent intent = getIntent();
		// A missing "keyWord" extra yields null, which is passed to the fragment unchanged.
		String keyword = intent.getStringExtra("keyWord");
		contentFragment = new AudioContentFragment();
		Bundle args = new Bundle();
		args.putString("keyWord", keyword);
		args.putBoolean("isSearch", true);
		contentFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fg_audio, contentFragment).commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so these animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		}
	}
}
