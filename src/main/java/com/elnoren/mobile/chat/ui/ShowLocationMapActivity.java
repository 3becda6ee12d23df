/*
 * Shows one received location on a Baidu map and offers navigation to it. onCreate reads an
 * AttMapLocation from the intent extra "mapLocation" and closes if it is absent. Otherwise initMap
 * centers the map on that point at zoom 18, adds a marker, and binds the shared LocationUtils
 * singleton so each update redraws the user's own position. onResume runs the GPS and permission
 * check that starts location updates, and onPause stops them, so updates run only while the screen
 * is in front. The navigation text tries Baidu Map first, then Amap, then a Baidu web page.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.lifecycle.BaseActivity;
import app.widget.ToastUtils2;
import app.base.util.ViewFinder;
import e.g.u.f2.location.LocationUtils2;
import app.util2.ImageLoader2;

/**
 * 显示地理位置的活动
 */
public class ShowLocationMapActivity extends BaseActivity implements View.OnClickListener {
    
    public MapView mapView;
    public ImageView locateButton;
    public TextView toNameView;
    public TextView toAddressView;
    public TextView navigationView;
    public TitleBarView titleBar;
    
    /**
     * Set in initMap from mapView. The location callback (through getBaiduMap) and moveToLocation
     * both read it, so they depend on initMap having run.
     */
    public BaiduMap baiduMap;
    
    /**
     * Target point taken from the intent. initMap and all three navigation methods dereference it,
     * which is only reached after the null check in onCreate.
     */
    public AttMapLocation mapLocation;
    
    /**
     * Baidu Map counts as usable only when OpenClientUtil reports a version of at least 830. Any
     * lower result makes onClick fall through to Amap or the web page.
     */
    private boolean isBaiduMapInstalled() {
        return OpenClientUtil.getBaiduMapVersion(this) >= 830;
    }
    
    /**
     * Must run after initViews has bound the views and after mapLocation is set, because it fills
     * the name and address text and places the map on the target.
     */
    private void initMap() {
        toNameView.setText(mapLocation.getName());
        toAddressView.setText(mapLocation.getAddress());
        
        baiduMap = mapView.getMap();
        // The my-location layer has to be enabled, or the MyLocationData pushed by the callback
        // below is not drawn.
        baiduMap.setMyLocationEnabled(true);
        
        LatLng latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        
        // 移动到目标
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
        // Zoom 18 is used only for this first view; moveToLocation later keeps whatever zoom the
        // user has reached.
        baiduMap.setMapStatus(mapStatusUpdate);
        
        // 标记目标地点
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_sel_location);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
        baiduMap.addOverlay(markerOptions);
        
        LocationUtils locationUtils = LocationUtils.getInstance(getApplicationContext());
        // The callback only draws updates. Starting location happens in checkLocationPermission
        // and onActivityResult, and stopping happens in onPause. shouldStop returns false, so the
        // callback itself does not ask for updates to end.
        locationUtils.bindLifecycle(this, new LocationUtils.LocationCallback() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                // An update can still arrive after the activity is destroyed; it is dropped so the
                // map is not touched then.
                if (ImageLoader2.isActivityDestroyed(ShowLocationMapActivity.this)) {
                    return;
                }
                // Accuracy comes from the fix radius and direction is fixed at 0, so the marker
                // shows an accuracy circle with no heading.
                MyLocationData locationData = new MyLocationData.Builder().accuracy(location.getRadius())
                        .direction(0).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                getBaiduMap(ShowLocationMapActivity.this).setMyLocationData(locationData);
            }
            
            @Override
            public void onLocation(BDLocation location) {
            }
            
            @Override
            public boolean shouldStop() {
                return false;
            }
        });
        
        // The locate button is wired here, so it only responds once the map exists.
        locateButton.setOnClickListener(this);
    }
    
    private void initViews() {
        titleBar = ViewFinder.findView(this, R.id.viewTitleBar);
        mapView = ViewFinder.findView(this, R.id.bmapView);
        locateButton = ViewFinder.findView(this, R.id.ivStartLocated);
        toNameView = ViewFinder.findView(this, R.id.tvToName);
        toAddressView = ViewFinder.findView(this, R.id.tvToAddress);
        navigationView = ViewFinder.findView(this, R.id.tvNavigation);
    }
    
    /**
     * Hands the target to Baidu Map through its baidumap navi URI. %f writes each coordinate with
     * six decimals, for example 31.2 becomes 31.200000.
     */
    private void openBaiduNavi() {
        Intent intent = new Intent();
        Uri data = Uri.parse(String.format("baidumap://map/navi?location=%f,%f",
                mapLocation.getLatitude(), mapLocation.getLongitude()));
        intent.setData(data);
        startActivity(intent);
    }
    
    /**
     * Returns false and opens nothing while LocationUtils has no last fix yet. Otherwise it opens
     * Baidu's marker page for the target in WebAppViewerActivity and returns true. Name and
     * address are URI-encoded, and the coordinates are appended as plain doubles, for example lat
     * 31.2 and lon 121.5 give location=31.2,121.5.
     */
    private boolean openBaiduWebMap() {
        LocationUtils locationUtils = LocationUtils.getInstance(getApplicationContext());
        if (locationUtils.getLocation() == null) {
            return false;
        }
        
        double lat = mapLocation.getLatitude();
        double lon = mapLocation.getLongitude();
        String title = mapLocation.getName();
        String content = mapLocation.getAddress();
        String url = "http://api.map.baidu.com/marker?location=" + lat + "," + lon + "&title="
                + Uri.encode(title) + "&content=" + Uri.encode(content) + "&output=html";
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        
        Intent intent = new Intent();
        intent.putExtra("webViewerParams", params);
        intent.setClass(getApplicationContext(), WebAppViewerActivity.class);
        startActivity(intent);
        return true;
    }
    
    /**
     * Limiting the intent to the Amap package means only that app receives the androidamap URI.
     * This app's label is passed as sourceApplication and the target name as poiname, both
     * URI-encoded.
     */
    private void openAmapNavi() {
        Intent intent = new Intent();
        Uri data = Uri.parse(String.format(
                "androidamap://navi?sourceApplication=%s&poiname=%s&lat=%f&lon=%f&dev=1&style=2",
                Uri.encode(getAppName()), Uri.encode(mapLocation.getName()),
                mapLocation.getLatitude(), mapLocation.getLongitude()));
        intent.setData(data);
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Static accessor that the anonymous location callback uses to reach the map.
     */
    public static BaiduMap getBaiduMap(ShowLocationMapActivity activity) {
        return activity.baiduMap;
    }

    /**
     * Builds text in the form name:<addr>|latlng:<lat>,<lng>; for example "Park", 31.2, 121.5
     * gives name:Park|latlng:31.2,121.5.
     */
    private StringBuilder buildLocationInfo(String addr, double latitude, double longitude) {
        return new StringBuilder()
                .append("name:").append(addr).append("|latlng:")
                .append(latitude).append(",").append(longitude);
    }
    
    /**
     * Runs on every onResume. With GPS on and permission held, location starts at once. With GPS
     * on but no permission, it requests ACCESS_FINE_LOCATION and, on denial, shows a toast and
     * closes; both rationale branches act the same. With GPS off, it shows a dialog.
     */
    private void checkLocationPermission() {
        if (LocationUtils2.isGpsEnabled(this)) {
            if (LocationUtils2.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                RxPermissions permissionRequester = new RxPermissions(this);
                permissionRequester.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(r -> {
                            if (r.granted) {
                                LocationUtils.getInstance(getApplicationContext()).startLocation();
                            } else {
                                if (r.shouldShowRequestPermissionRationale) {
                                    ToastUtils2.showToast(this, R.string.public_permission_get_location_failed);
                                    finish();
                                } else {
                                    ToastUtils2.showToast(this, R.string.public_permission_get_location_failed);
                                    finish();
                                }
                            }
                        });
            }
        } else {
            // The dialog cannot be cancelled, so the user must choose. Cancel closes the screen,
            // and the positive button opens location settings with request code 10500, which
            // onActivityResult checks again.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.public_open_gps_tip)
                    .setNegativeButton(this.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setPositiveButton(this.getResources().getString(
                            R.string.positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            LocationUtils2.openLocationSettings(ShowLocationMapActivity.this, 10500);
                        }
                    }).setCancelable(false).show();
        }
    }
    
    /**
     * getPackageInfo throws for a package that is not installed. Any exception is swallowed and
     * reported as false.
     */
    public boolean isAmapInstalled() {
        boolean installed = false;
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
            if (info != null) {
                installed = true;
            }
        } catch (Exception e) {
        
        }
        return installed;
    }
    
    /**
     * Returns the app's label, or an empty string if the lookup fails. openAmapNavi sends it as
     * sourceApplication.
     */
    public String getAppName() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = this.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (ai == null) {
            return "";
        }
        return (String) pm.getApplicationLabel(ai);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10500 returns from the location settings screen. If GPS is still off, the screen shows a
        // toast and closes. Otherwise the same permission flow as checkLocationPermission runs.
        if (requestCode == 10500) {
            if (LocationUtils2.isGpsEnabled(this)) {
                if (LocationUtils2.hasLocationPermission(this)) {
                    LocationUtils.getInstance(getApplicationContext()).startLocation();
                } else {
                    RxPermissions permissionRequester = new RxPermissions(this);
                    permissionRequester.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(r -> {
                                if (r.granted) {
                                    LocationUtils.getInstance(getApplicationContext()).startLocation();
                                } else {
                                    if (r.shouldShowRequestPermissionRationale) {
                                        ToastUtils2.showToast(this, R.string.public_permission_get_location_failed);
                                        finish();
                                    } else {
                                        ToastUtils2.showToast(this, R.string.public_permission_get_location_failed);
                                        finish();
                                    }
                                }
                            });
                }
            } else {
                ToastUtils2.showToast(this, R.string.public_permission_get_location_failed);
                finish();
            }
        } else if (requestCode == 10501) {
            if (LocationUtils2.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                finish();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Recenters on the user's last known fix while keeping the current zoom. It does nothing
        // until a first fix exists.
        if (v == locateButton) {
            LocationUtils locationUtils = LocationUtils.getInstance(getApplicationContext());
            BDLocation lastLocation = locationUtils.getLocation();
            if (lastLocation != null) {
                moveToLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            }
        } else if (navigationView == v) {
            // The order sets the priority: Baidu Map app, then Amap, then the web page.
            if (isBaiduMapInstalled()) {
                openBaiduNavi();
            } else if (isAmapInstalled()) {
                openAmapNavi();
            } else {
                openBaiduWebMap();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location_map);
        
        initViews();
        
        // Without the target there is nothing to show. The activity closes before initMap, which
        // would dereference mapLocation.
        mapLocation = getIntent().getParcelableExtra("mapLocation");
        if (mapLocation == null) {
            finish();
            return;
        }
        initMap();
        titleBar.leftIv.setVisibility(View.VISIBLE);
        titleBar.tvTitle.setText(R.string.location_info);
        // The navigation listener is attached only after initMap, so the navigation methods always
        // find mapLocation set.
        navigationView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Baidu MapView must get the activity's lifecycle calls forwarded; here it is
        // destroyed with the activity.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping here keeps updates from running in the background; checkLocationPermission
        // starts them again in onResume.
        LocationUtils.getInstance(getApplicationContext()).stopLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        checkLocationPermission();
    }

    /**
     * Reuses the current zoom from getMapStatus, so the user's zoom level is kept.
     */
    public void moveToLocation(LatLng latLng) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);
    }
}
