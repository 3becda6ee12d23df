/*
 * Abstract source of request headers; each subclass builds a HeaderMap in `create`.
 */
package app.network;

import app.network.http.header.HeaderMap;

public abstract class HeaderFactory {

    public abstract HeaderMap create();
}
