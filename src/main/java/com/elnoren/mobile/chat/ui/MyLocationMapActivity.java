/*
 * Builds its layout in code: a map filling the space above an address line and a send button. A
 * location callback bound to this activity's lifecycle keeps the latest fix in lastLocation,
 * centres the map on it and shows its address. Sending turns that fix into a one-item attachment
 * list. Location updates are started here only when location is on; otherwise the dialog's
 * listener takes over. The map view is handed resume, pause and destroy so it follows the
 * activity's lifecycle.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.sign.util.LocationUtils;

import java.util.ArrayList;

import app.chat.adapter.LocationDialogClickListener;
import app.lifecycle.BaseActivity;
import e.g.u.f2.location.LocationUtils2;

/**
 * Shows the user's position on the map; sending returns it as a location attachment (result
 * "attachmentList"). Without location turned on, a dialog offers to turn it on.
 */
public class MyLocationMapActivity extends BaseActivity {
    private MapView mapView;
    private TextView addressText;
    /**
     * Latest fix received; it stays null until the first non-null update, and while it is null the
     * send button does nothing.
     */
    private BDLocation lastLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(this);
        // Height 0 with weight 1 gives the map all the space that the address line and the button
        // leave.
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addressText = new TextView(this);
        root.addView(addressText);
        Button send = new Button(this);
        send.setText(R.string.rp_send);
        send.setOnClickListener(v -> sendLocation());
        root.addView(send);
        setContentView(root);

        final BaiduMap map = mapView.getMap();
        map.setMyLocationEnabled(true);
        LocationUtils.getInstance(getApplicationContext()).bindLifecycle(this, new LocationUtils.LocationCallback() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                // Updates that arrive after finish() or carry no fix are dropped, so lastLocation
                // only ever holds a real fix.
                if (isFinishing() || location == null) {
                    return;
                }
                lastLocation = location;
                map.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius()).direction(0)
                        .latitude(location.getLatitude()).longitude(location.getLongitude()).build());
                // Each update re-centres the map at zoom level 18 on the new fix, so the map
                // follows the user and any panning is undone.
                map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), 18));
                addressText.setText(location.getAddrStr());
            }

            @Override
            public void onLocation(BDLocation location) {
            }

            @Override
            public boolean shouldStop() {
                return false;
            }
        });
        // With location off, updates are not started here; the dialog's button listener is what
        // acts on it.
        if (!LocationUtils2.isLocationEnabled(this)) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(R.string.public_permission_get_location_failed)
                    .setPositiveButton(R.string.ok_button, new LocationDialogClickListener(this))
                    .show();
        } else {
            LocationUtils.getInstance(getApplicationContext()).startLocation();
        }
    }

    private void sendLocation() {
        if (lastLocation == null) {
            return;
        }
        AttMapLocation location = new AttMapLocation();
        // The address string fills both the name and the address, because the fix carries no
        // separate place name.
        location.setName(lastLocation.getAddrStr());
        location.setAddress(lastLocation.getAddrStr());
        location.setLatitude(lastLocation.getLatitude());
        location.setLongitude(lastLocation.getLongitude());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_MAP_LOCATION);
        attachment.setAtt_map_location(location);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("attachmentList", attachments);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has its own lifecycle, and resume, pause and destroy must be forwarded to
        // it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view's resources when the screen goes away.
        mapView.onDestroy();
    }
}
