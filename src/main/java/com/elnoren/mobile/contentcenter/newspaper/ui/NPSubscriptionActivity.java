/*
 * Shows the newspaper subscription screen: a header with back and search buttons, a cover-flow
 * fragment, and an area list fragment whose data URL is passed as an argument. Selections reported
 * to onSelected that are RSS channels open the channel content screen. Opening and closing screens
 * use custom transition animations.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;

import app.net.http2.RssUtils;
import app.base.BaseActivity2;
import app.api.ApiUrls2;
import app.main.module.channel.ChannelSelectionCallbacks;
import app.main.module.channel.CoverFlowFragment;

public class NPSubscriptionActivity extends BaseActivity2 implements View.OnClickListener, ChannelSelectionCallbacks.Listener{

	private void addListFragment(){
		CoverFlowFragment coverFlow = CoverFlowFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.frangment_npcoverflow, coverFlow).commit();
	}
	
	private void initHeader(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.newspaper);
	}
	
	@Override
	public void onSelected(Object object) {
		if (object instanceof RssChannelInfo) {
			RssChannelInfo info = (RssChannelInfo)object;
			Intent intent = new Intent(this, RssChannelContentActivity.class);
			intent.putExtra("channelInfo", info);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			RssUtils.afterActivityStarted(this);
		}
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btnBack){
			finish();
		} else if (view.getId() == R.id.btnSearch) {
			Intent intent = new Intent(this, ContentSearchActivity.class);
    		// Passes a fixed channel value, 9, to the search screen.
    		intent.putExtra("channel", 9);
    		startActivity(intent);
    		overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_sub_layout);
		initHeader();
		// After recreation the fragment manager restores both fragments itself, so adding them
		// again would create duplicates.
		if (savedInstanceState != null) {
			return;
		}
		addListFragment();
		
		Fragment fragPro = new NPExpandableListFragmentActivity.AreaListFragment();
		Bundle pro = new Bundle();
		pro.putString("requestUrl", ApiUrls2.scribeCatasUrl(2));
		fragPro.setArguments(pro);
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentPro, fragPro).commit();
	}
}
