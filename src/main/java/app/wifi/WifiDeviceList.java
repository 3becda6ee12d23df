/*
 * Keeps one static set of WifiDevice entries that can be filled from, and written back to, a JSON
 * array of per-device strings; "no_dev" stands for no saved list.
 */
package app.wifi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.log.Logger;

public class WifiDeviceList {

	public static final String NO_DEVICES = "no_dev";
	public static Set<WifiDevice> wifiDevices;

	public static void loadDevices(String jsonWifiDevices) {
		// Null, blank or no_dev input leaves the set untouched; a parse error stops the loop, and
		// devices added before it stay.
		if (jsonWifiDevices == null || "".equals(jsonWifiDevices.trim()) || NO_DEVICES.equals(jsonWifiDevices)) {
			return;
		}
		try {
			JSONArray jsonWifiDeviceList = new JSONArray(jsonWifiDevices);
			int len = jsonWifiDeviceList.length();
			for (int i = 0; i < len; i++) {
				WifiDevice wifiDevice = WifiDevice.fromJson(jsonWifiDeviceList.getString(i));
				addDevice(wifiDevice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String toJson(){
		if (wifiDevices == null) {
			return NO_DEVICES;
		}
		JSONArray jsonWifiDeviceList = new JSONArray();
		for (WifiDevice wifiDevice : wifiDevices) {
			jsonWifiDeviceList.put(wifiDevice.toString());
		}
		return jsonWifiDeviceList.toString();
	}

	public static void addDevice(WifiDevice wifiDevice) {
		Logger.debug("WifiDevList", "addWifiBean:" + wifiDevice);
		if (wifiDevices == null) {
			// The set is created lazily and synchronized, so getDevices() and toJson() see null
			// until the first add; duplicates collapse according to WifiDevice equality.
			wifiDevices = Collections.synchronizedSet(new HashSet<WifiDevice>());
		}
		if (null != wifiDevice) {
			wifiDevices.add(wifiDevice);
		}
	}
	
	public static Set<WifiDevice> getDevices() {
		return wifiDevices;
	}
	
	
}
