/*
 * Shows one progress row per transfer and closes itself once no rows remain. Rows follow
 * showtransferprogress broadcasts: op 13 updates a row, and ops 12 and 14 remove it. The activity
 * acts as the TransferControl for each row and turns accept and request actions into acceptcontrol
 * and sendcontrol broadcasts with op 11.
 */
package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.elnoren.booktransfer.ProgressInfo;
import com.elnoren.booktransfer.ProgressItemView;

import app.base.BaseActivity;
import app.base.ResourceUtils;
import permission.BroadcastPermission;

public class TransferProgressActivity extends BaseActivity implements TransferControl {

	public static final String ACTIVITY_TAG = "TransferProgressActivity";
	public BroadcastReceiver progressReceiver;
	public LinearLayout container;

	@Override
	public void acceptTransfer(String ssid) {
		Intent acceptIntent = new Intent();
		acceptIntent.setAction("com.elnoren.acceptcontrol");
		Bundle bundle = new Bundle();
		bundle.putInt("op", 11);// accept transfer
		bundle.putString("ssid", ssid);
		acceptIntent.putExtras(bundle);
		sendBroadcast(acceptIntent);

	}

	@Override
	public void requestTransfer(String ssid) {
		Intent requestIntent = new Intent();
		// BookSender listens for this action and reconnects when the ssid matches its book.
		requestIntent.setAction("com.elnoren.sendcontrol");
		Bundle bundle = new Bundle();
		bundle.putInt("op", 11);// request transfer
		bundle.putString("ssid", ssid);
		requestIntent.putExtras(bundle);
		sendBroadcast(requestIntent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceId(this,"layout","activity_transfer_progress"));
		container = (LinearLayout) findViewById(ResourceUtils.getResourceId(this,"id","ll_progess"));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elnoren.showtransferprogress");
		progressReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.elnoren.showtransferprogress".equals(action)) {
					Bundle exProgress = intent.getExtras();
					int op = exProgress.getInt("op", -1);
					ProgressInfo pInfo = (ProgressInfo) exProgress.getSerializable("pInfo");
					// The row is looked up before the switch, so an unknown transfer gets a new
					// row; a remove message for an unseen transfer briefly adds a row and then
					// removes it.
					ProgressItemView pItem = findProgressItem(pInfo);

					switch (op) {
					case 12:
						removeProgressItem(pItem);
						break;
					case 13:
						pItem.updateProgress(pInfo);
						break;
					case 14:
						removeProgressItem(pItem);
						break;

					default:
						break;
					}
				}
			}
		};
		// Registered here and unregistered in onDestroy, so updates show only while the activity
		// exists.
		registerReceiver(progressReceiver, filter, BroadcastPermission.getBroadcastPermission(this), null);

	}

	/**
	 * Matches rows by comparing each child's ProgressInfo with equals, so every child must be a
	 * ProgressItemView; with no match it inflates, binds and appends a new row.
	 */
	private ProgressItemView findProgressItem(ProgressInfo pInfo) {
		ProgressItemView result = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			ProgressItemView pItem = (ProgressItemView) container.getChildAt(i);
			if (pItem.getpInfo().equals(pInfo)) {
				return pItem;
			}
		}
		if (result == null) {
			ProgressItemView mProgressItem = (ProgressItemView) getLayoutInflater().inflate(
					ResourceUtils.getResourceId(this,"layout","transfer_progress_item"), null);
			mProgressItem.setpInfo(pInfo);
			mProgressItem.setpControl(this);
			container.addView(mProgressItem);
			result = mProgressItem;
		}
		return result;
	}

	private void removeProgressItem(ProgressItemView pItem) {
		container.removeView(pItem);
		// Finishing when the last row goes closes the screen once every listed transfer has ended.
		if (container.getChildCount() == 0) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		if (progressReceiver != null) {
			unregisterReceiver(progressReceiver);
		}
		super.onDestroy();
	}

}
