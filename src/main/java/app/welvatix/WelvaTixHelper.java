/*
 * Gathers the connectivity, GPS and location checks, text formatting and page launches used for
 * Wi-Fi and location punching. getCurrentWifiBean reads BSSID and SSID from WifiManager, falls
 * back to ConnectivityManager for the name and to the wlan0 interface for the MAC, and fills the
 * bean only when isPunchingAllowed holds; containsCurrentWifi compares scan results against it.
 * formatRecord, getMd5Tag and sendPunchRecord reuse the SIGN_APP and SIGN_SECRET constants. The
 * launch helpers clear or set the shared WfwUnitConfigHolder before opening WelvaTixMainActivity.
 */
package app.welvatix;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.elnoren.mobile.wifi.WelvaTixMainActivity;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.study.account.model.Account;

import app.device.UniqueIdStore;
import app.misavio.settings.ApiUrls;
import app.forward.AttachmentFactory;
import app.log.Logger;
import app.media.ListUtils;
import app.net.http2.StringUtils3;
import app.punch.daily.WfwFidResolver;
import app.punch.daily.WfwUnitConfigHolder;
import app.util2.CommonUtils2;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WelvaTixHelper {
  public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
  public static final String SIGN_APP = "officeApp";
  public static boolean isScanning = false;
  public static boolean isLocating = false;
  public static final String WIFI_STATE_CHANGE_ACTION = "com.elnoren.wifi.statechange";
  /**
   * Android reports this SSID when the app may not see the network name, and getCurrentWifiBean
   * treats it like a blank name and tries another source.
   */
  public static final String UNKNOWN_SSID = "<unknown ssid>";

  /**
   * True once more than 30,000 ms have passed since the last punch time kept by PunchPrefs. A
   * punch 20 seconds ago gives false, and exactly 30 seconds also gives false because the test is
   * strict.
   */
  public static boolean isScanIntervalExpired(Context context) {
      long interval = System.currentTimeMillis() - PunchPrefs.getLastPunchTime(context);
      return interval > 30 * 1000;
  }

  public static boolean isDeviceOnline(Context context) {
      return CommonUtils2.isNetworkConnected(context);
  }

  /**
   * Requires a Wi-Fi connection and a false isLocationReady; getCurrentWifiBean blanks the MAC and
   * name whenever this is false.
   */
  public static boolean isPunchingAllowed(Context context) {
      return CommonUtils2.isWifi(context.getApplicationContext()) && !isLocationReady(context
              .getApplicationContext());
  }
  

    /**
     * The result comes only from CommonUtils2.isMobileConnected. No location provider is consulted
     * here, unlike isGpsEnabled.
     */
    public static boolean isLocationReady(Context context) {
        return CommonUtils2.isMobileConnected(context.getApplicationContext());
    }

    /**
     * True on Android 9.0 or later while GPS is off.
     */
    public static boolean isPNeedOpenGPS(Context context) {
        return Build.VERSION.SDK_INT >= 28 && !WelvaTixHelper.isGpsEnabled(context);
    }

    /**
     * A missing LocationManager or any exception from the location service is reported as GPS off
     * rather than thrown.
     */
    public static boolean isGpsEnabled(Context context) {

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports whether the Wi-Fi radio is enabled, not whether it is connected. A missing
     * WifiManager or any exception counts as off.
     */
    public static boolean isWifiOpen(Context context) {

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null)
                return wifiManager.isWifiEnabled();
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears the shared unit config, then relaunches WelvaTixMainActivity and finishes the caller.
     * context must be an Activity, because the cast happens after the start call and a
     * non-Activity context throws ClassCastException.
     */
    public static void restartPunchActivity(Context context) {
        WfwUnitConfigHolder.getInstance().setConfig(null);
        Intent intent = new Intent(context, WelvaTixMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static String getWifiMacOf(WiFiBean wiFiBean) {
        if (null == wiFiBean) {
            return "";
        }
        return wiFiBean.getWifiMacAddress();
    }

    /**
     * Removes separators and lowercases, so "AA:BB:CC" and "AA-BB-CC" both become "aabbcc". When
     * both kinds appear only colons are removed, and input that is empty or has neither separator
     * returns an empty string.
     */
    public static String normalizeMacAddress(String from) {
        if (!StringUtils3.isEmpty(from) && from.contains(":")) {
            return from.replaceAll(":", "").toLowerCase();
        }
        if (!StringUtils3.isEmpty(from) && from.contains("-")) {
            return from.replaceAll("-", "").toLowerCase();
        }
        return "";
    }

    /**
     * Returns "latitude,longitude" using default double formatting. A null poi gives an empty
     * string, but a poi with a null location throws.
     */
    public static String formatPoiLatLng(PoiInfo poi) {
        if (poi == null) return "";
        return poi.location.latitude + "," + poi.location.longitude;
    }

    /**
     * Builds bracketed key=value segments in a fixed field order, with sign set to SIGN_APP and
     * the same final bracketed SIGN_SECRET segment that getMd5Tag returns. Changing the order, a
     * key or a bracket changes the output for the same record.
     */
    public static String formatRecord(PunchRecord record) {
        return "[address=" + record.getClockinAddress() + "][automatic=" + record.getAutomatic() + "][datetime=" + record.getDatetime() + "][deptId=" +
                "" + record.getDeptId() + "][device=" + record.getDevice() + "][duty=" + record.getDuty() + "][lngLat=" + record.getClockinLngLat() + "][msign" +
                "=" + record.getMsign() + "][seq=" + record.getSeq() + "][sign=" + SIGN_APP + "][uid=" + record.getUid() + "][wifiMac=" + record.getWifiMac() +
                "][wifiName=" + record.getWifiName() + "][" + SIGN_SECRET + "]";
    }

    /**
     * Turns "aa:bb:cc" into "aa-bb-cc" without changing case. Input that is empty or has no colon
     * becomes an empty string, so an already dashed MAC is lost.
     */
    public static String toDashedMac(String from) {
        if (!StringUtils3.isEmpty(from) && from.contains(":")) {
            return from.replaceAll(":", "-");
        }
        return "";
    }

    /**
     * Removes every double quote, so a quoted "Office" SSID becomes Office; empty input is
     * returned unchanged.
     */
    public static String removeQuotes(String from) {
        if (!StringUtils3.isEmpty(from) && from.contains("\"")) {
            from = from.replaceAll("\"", "");
        }
        return from;
    }

    public static String getMd5Tag() {
        return "[" + SIGN_SECRET + "]";
    }

    /**
     * Checks only the top activity of the first running task and returns true when it belongs to
     * another package. A missing ActivityManager or an empty task list returns false.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am)
            return false;
        
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ActivityManager.RunningTaskInfo ti = tasks.get(0);
            ComponentName cn = ti.topActivity;
            if (!cn.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the first POI's name directly after the address with no separator, so "X Road" and
     * "Y Tower" yield "X RoadY Tower". Without an address the result is empty even when POIs
     * exist.
     */
    public static String getFullAddress(BDLocation location) {
        if (null == location || StringUtils3.isEmpty(location.getAddrStr())) {
            return "";
        }
        StringBuilder builder = new StringBuilder().append(location.getAddrStr());
        if (!ListUtils.isEmpty(location.getPoiList())) {
            builder.append(location.getPoiList().get(0).getName());
        }
        return builder.toString();
    }

    /**
     * Prefers the first POI's name and falls back to the address. It returns an empty string when
     * there is no location or no address.
     */
    public static String getLocationName(BDLocation location) {
        if (null == location || StringUtils3.isEmpty(location.getAddrStr())) {
            return "";
        }
        return ListUtils.isEmpty(location.getPoiList()) ? location.getAddrStr() : location.getPoiList().get(0).getName();
    }

    /**
     * Chooses the same text as getLocationName, but the no-address case returns the localized
     * location-failed message.
     */
    public static String getLocationNameOrFailed(BDLocation location, Context context) {
        if (null == location || StringUtils3.isEmpty(location.getAddrStr())) {
            return context.getApplicationContext().getResources().getString(R.string.punch_location_failed);
        }
        return ListUtils.isEmpty(location.getPoiList()) ? location.getAddrStr() : location.getPoiList().get(0).getName();
    }

    /**
     * Only API 27 takes the first branch, because it needs an SDK above O (26) and below P (28).
     * There the SSID comes from the active network's extra info with quotes removed, and it stays
     * UNKNOWN_SSID if nothing is connected or no extra info exists. Other versions read
     * WifiInfo.getSSID and keep the quotes below API 19; in that branch a null WifiManager throws.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ssid = UNKNOWN_SSID;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {
                        ssid = networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
        } else {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (Build.VERSION.SDK_INT < 19) {
                ssid = wifiInfo.getSSID();
            } else {
                ssid = wifiInfo.getSSID().replace("\"", "");
            }
        }
        return ssid;
    }

    /**
     * Formats wlan0's hardware address as uppercase colon-separated hex, printing each byte
     * unsigned, so bytes 0x0A and 0xFF give "0A:FF". It returns an empty string if wlan0 has no
     * hardware address, and 02:00:00:00:00:00 if wlan0 is absent or enumeration throws.
     */
    public static String getWlan0MacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }
                // Drops the colon left after the last byte.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            Logger.error("WelvaTixHelper", Log.getStackTraceString(ex));
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Returns "latitude,longitude" only when the location has an address, so coordinates without
     * an address still yield an empty string.
     */
    public static String getLatLngString(BDLocation location) {
        if (null == location || StringUtils3.isEmpty(location.getAddrStr())) {
            return "";
        }
        StringBuilder builder = new StringBuilder().append(String.valueOf(location.getLatitude())).append(",").append(String.valueOf(location.getLongitude()));
        return builder.toString();
    }

    public static WiFiBean getCurrentWifiBean(Context context) {
        WifiInfo mInfo = null;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifiMacAddress = null;
        String wifiName = null;
        if (null != wm) {
            mInfo = wm.getConnectionInfo();
            if (null != mInfo) {
                wifiMacAddress = mInfo.getBSSID();
                wifiName = removeQuotes(mInfo.getSSID());
            }
        }
        // A blank name or UNKNOWN_SSID falls back to the Wi-Fi NetworkInfo's extra info. That
        // value may still carry quotes, which are stripped below.
        if (StringUtils3.isBlank(wifiName) || wifiName.equals(UNKNOWN_SSID)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (null != connectivityManager) {
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            if (null != networkInfo) {
                wifiName = networkInfo.getExtraInfo();
            }
        }
        // A missing BSSID, an all-zero value or 02:00:00:00:00:00 is replaced by the wlan0 MAC.
        // That value can itself be 02:00:00:00:00:00 or empty.
        if (StringUtils3.isEmpty(wifiMacAddress) || wifiMacAddress.equals("02:00:00:00:00:00") || wifiMacAddress.equals("00:00:00:00:00:00")) {
            wifiMacAddress = WelvaTixHelper.getWlan0MacAddress();
        }

        WiFiBean wiFiBean = new WiFiBean();
        // The MAC is stored dashed, so a value without colons ends up empty, and an empty name is
        // left unset. When punching is not allowed, both fields are forced to empty strings.
        if (WelvaTixHelper.isPunchingAllowed(context)) {
            wiFiBean.setWifiMacAddress(WelvaTixHelper.toDashedMac(wifiMacAddress));
            if (!TextUtils.isEmpty(wifiName)) {
                wiFiBean.setWifiName(WelvaTixHelper.removeQuotes(wifiName));
            }
        } else {
            wiFiBean.setWifiMacAddress("");
            wiFiBean.setWifiName("");
        }

        return wiFiBean;
    }

    public static String getWifiNameOf(WiFiBean wiFiBean) {
        if (null == wiFiBean) {
            return "";
        }
        return wiFiBean.getWifiName();
    }

    /**
     * Returns a three-element array in fixed order: unique device id, Build.MODEL,
     * Build.VERSION.RELEASE.
     */
    public static String[] getDeviceInfo() {
        String[] deviceInfo = new String[3];
        deviceInfo[0] = UniqueIdStore.peekInstance().getUniqueId();
        deviceInfo[1] = Build.MODEL;
        deviceInfo[2] = Build.VERSION.RELEASE;
        return deviceInfo;
    }

    public static boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a start from a non-Activity context. The viewRecord value 1
     * and the card travel as extras.
     */
    public static void openRecordPage(Context context, AttWifiCard card) {
        Intent intent = new Intent(context, WelvaTixMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("viewRecord", 1);
        intent.putExtra("wifiCard", card);
        context.startActivity(intent);
    }

    /**
     * Fetches the current network once, then returns true at the first scan entry whose MAC string
     * matches ignoring case. An empty list returns false and a null list throws.
     */
    public static boolean containsCurrentWifi(Context context, List<WiFiBean> scanResultList) {
        boolean contains = false;
        WiFiBean wiFiBean = getCurrentWifiBean(context);
        for (WiFiBean bean : scanResultList) {
            if (bean.getWifiMacAddressString().equalsIgnoreCase(wiFiBean.getWifiMacAddressString())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Non-null with a non-empty address, the same test the location helpers apply; coordinates
     * alone do not count.
     */
    public static boolean hasValidLocation(BDLocation location) {
        return null != location && !StringUtils3.isEmpty(location.getAddrStr());
    }

    /**
     * Stores the config in the shared holder before launching, so it is already set when
     * WelvaTixMainActivity starts; restartPunchActivity clears the same holder.
     */
    public static void openPunchPage(Context context, WfwUnitConfig wfwUnitConfig) {
        WfwUnitConfigHolder.getInstance().setConfig(wfwUnitConfig);
        Intent intent = new Intent(context, WelvaTixMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Does nothing without an account or a statistics date. Otherwise it fills an AttWifiCard from
     * the account, the resolved department id and the current time. The title and the subject
     * title get the same formatted string naming the account holder.
     */
    public static void sendPunchRecord(Context context, Account account, String statisticsDate) {
        if (null == account || StringUtils3.isEmpty(statisticsDate)) {
            return;
        }
        AttWifiCard card = new AttWifiCard();

        card.setClockinDate(statisticsDate);
        card.setDeptId(String.valueOf(WfwFidResolver.resolveFid()));
        card.setUid(account.getPuid());
        card.setDatetime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        card.setIconUrl(account.getPic());
        card.setUrl(ApiUrls.punchDayStatisticsPlainUrl());
        card.setUser(account.getName());
        card.setSign(WelvaTixHelper.SIGN_APP);
        card.setSubjectTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), account.getName()));
        card.setMd5key(WelvaTixHelper.SIGN_SECRET);
        card.setTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), account.getName()));
        card.setSubjectContent(statisticsDate);

        
        // The card is wrapped in an Attachment inside SourceData, and the same type code 43 is set
        // on the attachment, on the source data and in the forward call.
        Attachment attachment = new Attachment();
        attachment.setAtt_ClockIn(card);
        SourceData data = new SourceData();
        data.setChatAttachment(attachment);
        attachment.setAttachmentType(43);
        data.setSourceType(43);
        AttachmentFactory.forward(context, data, 43);
    }

    /**
     * Starts from an empty list, so a missing WifiManager or a logged exception from
     * getScanResults returns an empty list instead of failing.
     */
    public static List<ScanResult> getScanResults(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = new ArrayList<>();
        if (wm != null) {
            try {
                scanResults = wm.getScanResults();
            } catch (Exception exception) {
                Logger.error("WelvaTixHelper", Log.getStackTraceString(exception));
            }
        }
        return scanResults;
    }
}
