/*
 * Stand-in for the Landi (Lakala) smart-band SDK (com.landicorp), which no registry serves: the band is
 * a Bluetooth device that is not available here. This is a plain stand-in that lets the app's band code
 * run: no band is ever found or connected, and values the app sets are kept and read back.
 */
package com.landicorp.android.band.bean;

import java.io.Serializable;

/** A record of the band, handed to the page as JSON. */
public class LDPersonalInfo implements Serializable {
}
