/*
 * Stand-in for the Landi (Lakala) smart-band SDK (com.landicorp), which no registry serves: the band is
 * a Bluetooth device that is not available here. This is a plain stand-in that lets the app's band code
 * run: no band is ever found or connected, and values the app sets are kept and read back.
 */
package com.landicorp.android.band.bean;

import java.io.Serializable;

/** One alarm clock of the band. */
public class LDAlarmClockRecord implements Serializable {

    /** Which of the band's alarm clocks. */
    public enum LDAlarmIdEnum {
        ALARM_1, ALARM_2, ALARM_3
    }
}
