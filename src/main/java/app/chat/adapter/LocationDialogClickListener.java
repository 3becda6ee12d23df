/*
 * Handles a button of a dialog on the map screen. If location services are on, it shows a toast
 * and starts a location request through the LocationUtils singleton. Otherwise it shows a toast
 * and closes the map activity.
 */
package app.chat.adapter;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.sign.util.LocationUtils;

import app.widget.ToastUtils2;
import e.g.u.f2.location.LocationUtils2;

public class LocationDialogClickListener implements DialogInterface.OnClickListener{

    public final MyLocationMapActivity activity;

    public LocationDialogClickListener(MyLocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int positon) {
        if (LocationUtils2.isLocationEnabled(activity)) {
            ToastUtils2.showToast(activity, "");
            // The singleton is obtained with the application context rather than the activity.
            LocationUtils.getInstance(activity.getApplicationContext()).startLocation();
        } else {
            ToastUtils2.showToast(activity, "");
            activity.finish();
        }

    }
}
