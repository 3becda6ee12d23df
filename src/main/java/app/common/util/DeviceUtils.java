package app.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.base.AppContext;

/**
 * Facts about the device: whether it is a low-memory device, and its IPv4 address.
 */
public class DeviceUtils {

    public static boolean isLowEndDevice() {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }

    /** The first IPv4 address that is not the loopback, or "" without a network. */
    public static String getIpAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interfaces to read
        }
        return "";
    }
}
