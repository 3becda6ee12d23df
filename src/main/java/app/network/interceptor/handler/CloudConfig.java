package app.network.interceptor.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The response handlers a DeviceInfo2 interceptor starts with.
 */
public class CloudConfig {

    public final List<CloudManager> handlers = new ArrayList<>();
}
