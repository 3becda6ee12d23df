/*
 * Confirm handler of the location-services dialog. It opens the system location settings with
 * request code 10500, which LocationProtocol.onActivityResult handles to retry locating.
 */
package app.webapp.bridge;

import android.content.DialogInterface;

import e.g.u.f2.location.LocationUtils2;

public class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    public final LocationProtocol owner;

    public LocationSettingsClickListener(LocationProtocol owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LocationUtils2.openLocationSettings(owner.getActivity(), 10500);
    }
}
