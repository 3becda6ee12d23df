// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate;

/** Told when the IM connection comes up or goes down (error codes of {@link EMError}). */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
