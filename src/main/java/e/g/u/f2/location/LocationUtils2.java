package e.g.u.f2.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Whether the device can locate itself (GPS or network provider on, permission granted), and
 * the way to the system's location settings.
 */
public class LocationUtils2 {

    public static boolean isGpsEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    /** True when either the GPS or the network provider is on. */
    public static boolean isLocationEnabled(Context context) {
        return isGpsEnabled(context) || isNetworkProviderEnabled(context);
    }

    /** True when a provider is on and the app may use the location. */
    public static boolean isLocationAvailable(Context context) {
        return isLocationEnabled(context) && hasLocationPermission(context);
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the location settings; the activity hears back under requestCode. */
    public static void openLocationSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(provider);
    }
}
