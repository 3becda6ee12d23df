// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the members the app calls.
package com.baidu.location;

/** Receives the fixes of a LocationClient, and its notes on the connection and on failed fixes. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    /** The state of the Wi-Fi hot spot the device is connected to (the stand-in reports none). */
    public void onConnectHotSpotMessage(String message, int state) {
    }

    /** Why a fix failed (the stand-in reports failures through the fix's location type only). */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
