/*
 * Listens for connectivity broadcasts and warns the user when mobile data and Wi-Fi are both down.
 * onReceive first checks both network types through ConnectivityManager and returns if either is
 * connected. Otherwise it posts a check to its Handler that runs 1500 ms later and shows the
 * closed-connection toast only if CommonUtils2 still reports no network.
 */
package com.elnoren.mobile.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.elnoren.mobile.R;

import app.util2.CommonUtils2;
import app.widget.ToastUtils2;

/**
 * 网络变化广播接受者
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeListener listener;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the receiver.
     */
    public Handler handler = new Handler();


    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            //有网
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果当前网络不可用
                if (CommonUtils2.isWifi(context) || CommonUtils2.isNetworkConnected(context)) {
                    return;
                }
                ToastUtils2.showToast(context,context.getString(R.string.net_connection_closed_message));
            }
        }, 1500);
    }

}
