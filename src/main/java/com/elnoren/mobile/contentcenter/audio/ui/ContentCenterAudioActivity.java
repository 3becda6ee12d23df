/*
 * Runs the audio content-center screen. It fetches the category list, fills the category menu and
 * has the fragment declared in the layout load the first category. Choosing a category from the
 * menu reloads the fragment from page 1. Toolbar buttons open the search screen or, for signed-in
 * non-guest accounts, the upload screen.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.widget.SelectCateMenu;
import com.elnoren.study.account.AccountManager;
import com.elnoren.upload.entity.UploadFileInfo;

import app.base.BaseActivity2;
import app.async.DefaultTaskCallback;
import app.api.ApiUrls2;
import app.mobile.module.content.task.CataListTask;

import java.util.ArrayList;
import java.util.List;

public class ContentCenterAudioActivity extends BaseActivity2 implements
		SelectCateMenu.OnCateSelectListener, View.OnClickListener {

	public TextView titleView;
	public ImageView backButton;
	public ImageView uploadButton;
	public ImageView searchButton;
	public SelectCateMenu cateMenu;
	public List<RssCataInfo> cataList;
	public AudioContentFragment contentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);;
		setContentView(R.layout.content_center_add_audio);

		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.btnBack);
		uploadButton = (ImageView) findViewById(R.id.btnaudioUpload);
		searchButton=(ImageView)findViewById(R.id.btnSearch);

		searchButton.setVisibility(View.VISIBLE);
		uploadButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);

		cateMenu = (SelectCateMenu) findViewById(R.id.llcateView);
		cateMenu.setmCallback(this);
		titleView.setText("有声读物");
		backButton.setOnClickListener(this);
		
		cataList = new ArrayList<RssCataInfo>();
		// The fragment comes from the layout, so it may be null. Every use checks for that.
		contentFragment = (AudioContentFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

		loadCategories();
	}

	private void loadCategories() {
		cataList = new ArrayList<RssCataInfo>();
		CataListTask cloudManager = new CataListTask(this);
		cloudManager.setCallback(new DefaultTaskCallback() {

			@Override
			public void onPreExecute() {
				// Clearing the list and the menu first prevents duplicate entries if the
				// categories are loaded again.
				cataList.clear();
				cateMenu.getContainer().removeAllViews();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				// Categories arrive one at a time as progress updates.
				cataList.add((RssCataInfo) obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				// The first category is loaded before the menu is filled: with three categories,
				// the fragment loads the first and the menu gets all three. With none, no load
				// starts, so the wait bar is hidden instead.
				if (cataList.size() > 0) {
					onCateSelected(cataList.get(0).getCataId());
					for (int i = 0; i < cataList.size(); i++) {
						cateMenu.addCate(cataList.get(i));
					}
				} else {
					if (contentFragment != null) {
						contentFragment.hideWaitBar();
					}
				}
			}

		});
		cloudManager.execute(new String[] { ApiUrls2
				.scribeCatasUrl(4) });
	}

	@Override
	public void onCateSelected(String cataId) {
		if(contentFragment != null){
			contentFragment.setCataId(cataId);
			contentFragment.loadData(false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		}else if(id == R.id.btnSearch){
			Intent intent = new Intent(this,ContentSearchActivity.class);
			intent.putExtra("channel", 10);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}else if(id == R.id.btnaudioUpload){
			// For guests, tapping upload does nothing.
			if(!AccountManager.getInstance().isGuest()){
				Intent intent_file = new Intent(ContentCenterAudioActivity.this,FileUploadActivity.class);
				intent_file.putExtra("uploadType", UploadFileInfo.audioType);
				startActivity(intent_file);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.scale_out_left);
			}
		}
	}
}
