/*
 * Stand-in for the Landi (Lakala) smart-band SDK (com.landicorp), which no registry serves: the band is
 * a Bluetooth device that is not available here. This is a plain stand-in that lets the app's band code
 * run: no band is ever found or connected, and values the app sets are kept and read back.
 */
package com.landicorp.android.band.bean;

/** A day of the band's stored records: 0 today, 1 yesterday, up to 6 days ago. */
public enum LDSportDayEnum {
    DAY_0(0), DAY_1(1), DAY_2(2), DAY_3(3), DAY_4(4), DAY_5(5), DAY_6(6);

    private final int value;

    LDSportDayEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LDSportDayEnum fromValue(int value) {
        for (LDSportDayEnum day : values()) {
            if (day.value == value) {
                return day;
            }
        }
        throw new IllegalArgumentException("no day " + value);
    }
}
