/*
 * Builds a new header map on each call, with User-Agent taken from the http.agent system property
 * and Accept-Language from the system's first locale, both read through NetworkManager.
 */
package app.network;

import app.network.http.header.HeaderMap;

import java.util.HashMap;
import java.util.Map;

public class DefaultHeaderFactory extends HeaderFactory {

    @Override
    public HeaderMap create() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", NetworkManager.getUserAgent());
        headers.put("Accept-Language", NetworkManager.getSystemLanguage());
        return new HeaderMap(headers);
    }
}
