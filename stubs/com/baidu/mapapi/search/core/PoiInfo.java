// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only the members the app calls.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A place found by a nearby search. */
public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
