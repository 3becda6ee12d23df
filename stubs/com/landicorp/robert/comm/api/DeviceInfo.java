/*
 * Stand-in for the Landi (Lakala) smart-band SDK (com.landicorp), which no registry serves: the band is
 * a Bluetooth device that is not available here. This is a plain stand-in that lets the app's band code
 * run: no band is ever found or connected, and values the app sets are kept and read back.
 */
package com.landicorp.robert.comm.api;

/** A band found by its Bluetooth address (identifier). */
public class DeviceInfo {
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
