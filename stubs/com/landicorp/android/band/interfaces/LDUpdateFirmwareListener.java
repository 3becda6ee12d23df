/*
 * Stand-in for the Landi (Lakala) smart-band SDK (com.landicorp), which no registry serves: the band is
 * a Bluetooth device that is not available here. This is a plain stand-in that lets the app's band code
 * run: no band is ever found or connected, and values the app sets are kept and read back.
 */
package com.landicorp.android.band.interfaces;

/** Progress of a firmware update of the band. */
public interface LDUpdateFirmwareListener {
    void updateProgress(int progress);

    void updateError(int code);

    void updateComplete();
}
