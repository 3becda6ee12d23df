/*
 * Cancel handler of the location-services dialog. It checks network positioning again: if it is
 * now on, it shows a toast and starts locating; if it is still off, it only shows a toast.
 */
package app.webapp.bridge;

import android.content.DialogInterface;

import com.elnoren.mobile.sign.util.LocationUtils;

import e.g.u.f2.location.LocationUtils2;
import app.widget.ToastUtils2;

public class LocationRetryClickListener implements DialogInterface.OnClickListener {

    public final LocationProtocol owner;

    public LocationRetryClickListener(LocationProtocol owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean isNetworkOpen = LocationUtils2.isNetworkProviderEnabled(owner.getFragment().getContext());
        if (isNetworkOpen) {
            String tip = "";
            ToastUtils2.showToast(owner.getFragment().getContext(), tip);
            LocationUtils.getInstance(owner.getFragment().getContext().getApplicationContext()).startLocation();
        } else {
            // When network positioning stays off, nothing is sent to the page.
            String tip = "";
            ToastUtils2.showToast(owner.getFragment().getContext(), tip);
        }
    }
}
