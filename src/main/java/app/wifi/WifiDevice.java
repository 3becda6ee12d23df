package app.wifi;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A device on the same Wi-Fi that can receive books: its user's name and its address. Its JSON
 * text ({@link #toString()}) is what the device list stores; equal name and address are the same
 * device.
 */
public class WifiDevice {
    private final String userName;
    private final InetAddress address;

    public WifiDevice(String userName, InetAddress address) {
        this.userName = userName;
        this.address = address;
    }

    public String getUserName() {
        return userName;
    }

    public InetAddress getAddress() {
        return address;
    }

    /** The device from its JSON text, or null when the text is not a device. */
    public static WifiDevice fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new WifiDevice(object.optString("userName"), InetAddress.getByName(object.getString("address")));
        } catch (JSONException | UnknownHostException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("userName", userName);
            object.put("address", address == null ? null : address.getHostAddress());
        } catch (JSONException e) {
            // both values are plain strings
        }
        return object.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WifiDevice)) {
            return false;
        }
        WifiDevice other = (WifiDevice) o;
        return String.valueOf(userName).equals(String.valueOf(other.userName))
                && String.valueOf(address).equals(String.valueOf(other.address));
    }

    @Override
    public int hashCode() {
        return String.valueOf(userName).hashCode() * 31 + String.valueOf(address).hashCode();
    }
}
