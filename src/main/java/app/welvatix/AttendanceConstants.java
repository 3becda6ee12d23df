/*
 * Shared attendance constants: codes 1 and 2 for punching in and out, and string keys naming four
 * attendance feature types.
 */
package app.welvatix;

public class AttendanceConstants {
    public static final int PUNCH_IN_CODE = 1;
    public static final int PUNCH_OUT_CODE = 2;
    public static final String TYPE_FACE_PUNCH = "facePunch";
    public static final String TYPE_RANGE_RESTRICTION = "rangeRestriction";
    public static final String TYPE_VIEW_RECORD = "viewRecord";
    public static final String TYPE_WIFI_CARD = "wifiCard";
}
