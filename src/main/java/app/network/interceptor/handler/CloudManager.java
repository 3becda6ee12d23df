package app.network.interceptor.handler;

import transport.ResponseChain;

/**
 * A handler that a DeviceInfo2 interceptor shows each response to (e.g. to spot a server
 * challenge in its body). Runs on the thread that made the request.
 */
public abstract class CloudManager {

    public abstract void intercept(ResponseChain chain);
}
