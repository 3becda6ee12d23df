/*
 * Starts a QR scan from the scan icon and opens the scanned address in WebAppViewerActivity,
 * adding a backurl query parameter that points at the course-begin address of the clazz passed in
 * the intent. The scan is launched with request code 991, and onActivityResult hands only
 * successful results carrying data to handleScanResult. The clazz extra is read in onCreate but
 * first used when a scan result arrives.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.qr.QrUtils;
import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***
 * 任务控制台 的Activity
 */
public class MissionControlActivity extends BaseActivity implements View.OnClickListener{

	public Clazz clazz;
	public ImageView scanIcon;
	public Button scanButton;
	public Button backButton;
	public TextView statusText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_control);
		
		clazz = (Clazz)getIntent().getParcelableExtra("clazz");
		
		findViewById(R.id.btnLeft).setOnClickListener(this);
		
		findViewById(R.id.iv_scan).setOnClickListener(this);
	}
	
	private void startScan() {
		// The request code 991 must match the check in onActivityResult, or results are ignored.
		QrUtils.startScan(this, 991);
	}

	//处理扫码结果
	private void handleScanResult(Intent data) {
		try {
			WebViewerParams params = new WebViewerParams();
			String url = data.getStringExtra("SCAN_RESULT");
			if (url != null) {
				String backUrl = ApiUrls2.courseBeginUrl(clazz.id);

				if (url.contains("?")) {
					url = url + "&backurl=" + URLEncoder.encode(backUrl, "utf-8");
				} else {
					url = url + "?backurl=" + URLEncoder.encode(backUrl,	"utf-8");
				}
				params.setUrl(url);
				params.setUseClientTool(2);
				Intent intent = new Intent(MissionControlActivity.this,	WebAppViewerActivity.class);
				intent.putExtra("webViewerParams", params);
				startActivity(intent);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 991) {
			if (resultCode == RESULT_OK && data != null) {
				handleScanResult(data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			onBackPressed();
			break;
		case R.id.iv_scan:
			startScan();
			break;
		default:
			break;
		}
	}
}
