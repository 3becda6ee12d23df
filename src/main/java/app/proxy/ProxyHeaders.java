/*
 * Supplies the proxy with the same static header map for every URL, as last filled by
 * setDataSource, logging its size on each request.
 */
package app.proxy;

import com.android.common.utils.LogUtils;

import com.danikula.videocache.headers.HeaderInjector;

import java.util.HashMap;
import java.util.Map;

public class ProxyHeaders implements HeaderInjector {

    public static final Map<String, String> HEADERS = new HashMap<>();

    @Override
    public Map<String, String> addHeaders(String url) {
        LogUtils.log("****** proxy addHeaders ****** " + HEADERS.size());
        return HEADERS;
    }
}
