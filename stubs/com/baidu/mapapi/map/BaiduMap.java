// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The state of a map view: centre, zoom, markers and the user's position. */
public class BaiduMap {
    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    final List<MarkerOptions> overlays = new ArrayList<>();
    boolean myLocationEnabled;
    MyLocationData myLocation;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = new MapStatus(update.target, update.zoom);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
        view.invalidate();
    }
}
