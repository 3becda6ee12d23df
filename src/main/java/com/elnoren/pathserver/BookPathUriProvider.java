package com.elnoren.pathserver;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Where a path book's request goes: the path server that the book protocol names ("book://host/path?ssid=..." is
 * asked as "http://host/path?ssid=..."), with the protocol's query in GBK, as the pages encode it.
 */
public class BookPathUriProvider implements AsynPathRequest.RequestUriProvider {

    @Override
    public URI buildUri(String path) {
        try {
            return new URI(path.startsWith("book://") ? "http://" + path.substring("book://".length()) : path);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String charset() {
        return "GBK";
    }
}
