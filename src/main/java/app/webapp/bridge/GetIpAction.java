package app.webapp.bridge;

import android.app.Activity;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Tells the page the IP address of the device.
 */
@Protocol(name = "CLIENT_GET_IP")
public class GetIpAction extends BaseProtocol {

    public GetIpAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Replies {"ip": the device's IPv4 address, "" when it has none}. */
    @Override
    public void execute(String data) {
        try {
            JSONObject json = new JSONObject();
            json.put("ip", localIp());
            triggerEvent(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String localIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
