/*
 * Gets the device location for a web page and replies with coordinates or an error. handle calls
 * locate, which asks for coarse and fine location permission through RxPermissions and registers a
 * LocationUtils callback bound to the fragment's lifecycle. When permission is granted, locating
 * starts if GPS or network positioning is on; otherwise a dialog offers the system location
 * settings or a network retry. A denial shows a dialog leading to the app's settings page. Replies
 * are posted to the main thread and sent under the protocol name, and onActivityResult resumes the
 * flow when the user returns from a settings screen.
 */
package app.webapp.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import e.g.u.f2.location.LocationUtils2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_USER_LOCATION")
public class LocationProtocol extends BaseProtocol {

    /**
     * Request code used when opening the app details settings; returning from there asks for the
     * permission again.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 16529;

    public LocationProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String data) {
        // A finishing activity gets no location request, and the page gets no reply.
        if (activity.isFinishing()) {
            return;
        }
        locate();
    }

    private void locate() {
        final LocationUtils locationUtils = LocationUtils.getInstance(activity);
        // 请求权限
        requestLocationPermission();
        locationUtils.bindLifecycle(getFragment(), new LocationUtils.LocationCallback() {
            @Override
            public boolean shouldStop() {
                return true;
            }

            @Override
            public void onLocationUpdated(BDLocation location) {
                try {
                    final JSONObject jsonObject = new JSONObject();
                    // A non-null location gives result 1 with latitude, longitude and address; a
                    // null one gives result 0 with an error message.
                    if (null != location) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        jsonObject.put("result", 1);
                        jsonObject.put("latitude", latitude);
                        jsonObject.put("longitude", longitude);

                        // The address is the location's address string followed directly by the
                        // name of the first point of interest, if any. For example, "X Road" plus
                        // the POI "Library" gives "X RoadLibrary". With no address string, the
                        // field is empty.
                        if (null != location && !StringUtils3.isEmpty(location.getAddrStr())) {
                            StringBuilder addBuilder = new StringBuilder(location.getAddrStr());
                            if (!CommonUtils2.isAnyCollectionEmpty(location.getPoiList())) {
                                addBuilder.append(location.getPoiList().get(0).getName());
                            }
                            jsonObject.put("address", addBuilder.toString());
                        } else {
                            jsonObject.put("address", "");
                        }
                    } else {
                        jsonObject.put("result", 0);
                        jsonObject.put("errMsg", "无法获取到位置信息");
                    }
                    // Posting to the main-looper handler sends the reply on the main thread,
                    // whatever thread delivered the location.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendResult(protocolName, jsonObject.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLocation(BDLocation location) {
                // Reports a failed fix as result 0. errorType holds the location's type code, and
                // errMsg holds its description, or a fixed Chinese message when the description is
                // empty.
                try {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    jsonObject.put("errorType", location.getLocType());
                    if (CommonUtils2.isEmpty(location.getLocTypeDescription())) {
                        jsonObject.put("errMsg", "无法获取到位置信息");
                    } else {
                        jsonObject.put("errMsg", location.getLocTypeDescription());
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendResult(protocolName, jsonObject.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 停止定位
                locationUtils.stopLocation();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10500 is the request code LocationSettingsClickListener uses to open the system location
        // settings. On return, GPS is preferred and network positioning, with a toast, is the
        // fallback; with neither, only a toast is shown.
        if (requestCode == 10500) {
            // 判断是否开启GPS
            boolean isGPSOpen = LocationUtils2.isGpsEnabled(getFragment().getContext());
            if (isGPSOpen) {
                LocationUtils.getInstance(getFragment().getContext().getApplicationContext()).startLocation();
            } else if (LocationUtils2.isNetworkProviderEnabled(getFragment().getContext())) { // 判断是否开启网络定位
                String tip = "";
                ToastUtils2.showToast(getFragment().getContext(), tip);
                LocationUtils.getInstance(activity.getApplicationContext()).startLocation();
            } else {
                String tip = "";
                ToastUtils2.showToast(getFragment().getContext(), tip);
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // Returning from the app settings page re-runs the permission request, which either
            // starts locating or shows the dialogs again.
            requestLocationPermission();
        } else if (requestCode == 10501) {
            // For this result code, locating starts only if permission is now held; otherwise a
            // permission-failed toast is shown.
            boolean hasLocationPermission = LocationUtils2.hasLocationPermission(activity);
            if (hasLocationPermission) {
                LocationUtils.getInstance(activity.getApplicationContext()).startLocation();
            } else {
                ToastUtils2.showToast(activity, com.fanzhou.R.string.public_permission_get_location_failed);
            }
        }
    }

    /**
     * Returns false as soon as one permission is denied, and true otherwise, including for a null
     * or empty list. For example, coarse granted and fine denied gives false.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (null != perms && perms.length != 0) {
            for (String perm : perms) {
                if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns true if any permission needs a rationale, and false when none does or the list is
     * null or empty.
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String... params) {
        if (null != params && params.length != 0) {
            for (String param : params) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, param)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void destory() {
        // Stops any running location updates before the superclass tears down.
        LocationUtils.getInstance(getFragment().getContext()).stopLocation();
        super.destory();
    }

    /**
     * Shown when location permission is refused. Confirm opens the app settings; cancel shows a
     * toast and replies result -1 so the page learns the request was declined.
     */
    private void showPermissionDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleRes(R.string.request_permission);
        dialog.setMessageRes(R.string.request_permission_location);
        dialog.setConfirmButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialog.setCancelButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils2.showToast(getFragment().getContext(), R.string.request_permission_location_failed);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", -1);
                    jsonObject.put("errMsg", "");
                    sendResult(protocolName, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog cannot be dismissed by touch or back, so one of its two buttons decides the
        // outcome.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the details screen at this app, and REQUEST_LOCATION_SETTINGS
            // routes the return to onActivityResult.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLocationPermission() {
        // The host activity is cast to a support FragmentActivity for RxPermissions. granted is
        // true only when both coarse and fine location are granted.
        new com.tbruyelle.rxpermissions2.RxPermissions((android.support.v4.app.FragmentActivity) getActivity())
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
            // 获取到了权限
            if (granted) {
                // 判断是否开启GPS
                boolean isGPSOpen = LocationUtils2.isGpsEnabled(getFragment().getContext());
                if (isGPSOpen) {
                    LocationUtils.getInstance(getFragment().getContext().getApplicationContext()).startLocation();
                } else if (LocationUtils2.isNetworkProviderEnabled(getFragment().getContext())) { // 判断是否开启网络定位
                    String tip = "";
                    ToastUtils2.showToast(getFragment().getContext(), tip);
                    LocationUtils.getInstance(getFragment().getContext().getApplicationContext()).startLocation();
                } else {
                    // With both GPS and network positioning off, OK opens the location settings
                    // for result 10500, and Cancel checks network positioning again.
                    CustomerDialog dialog = new CustomerDialog(getFragment().getContext());
                    dialog.setMessageText("请开启位置信息服务，开启后如果依然无法定位，请检查位置信息服务为高精度模式后重试");
                    dialog.setConfirmButton(android.R.string.ok, new LocationSettingsClickListener(this));
                    dialog.setCancelButton(android.R.string.cancel, new LocationRetryClickListener(this));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } else {
                showPermissionDialog();
            }
        });
    }

    /**
     * Main-thread handler shared by the location callbacks to deliver replies.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
}
