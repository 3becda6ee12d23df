/* Stand-in for AndroidVideoCache's header hook (com.danikula:videocache, not served): headers for the origin request. */
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {

    Map<String, String> addHeaders(String url);
}
