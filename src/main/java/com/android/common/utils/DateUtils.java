/*
 * Formats millisecond timestamps as date strings in the device's default locale and time zone,
 * with one fixed pattern per public method.
 */
package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳(毫秒)格式化为显示用的日期时间字符串
 */
public class DateUtils {

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat is built on each call because that class keeps mutable state, so
        // calls from several threads share nothing.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** yyyy-MM-dd HH:mm */
    public static String getDateTimeStr(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** yyyy-MM-dd */
    public static String getDateTimeByDay(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** yyyyMMddHHmmssSSS，用于接口签名的时间戳 */
    public static String getDateTimeMillis(long time) {
        return format("yyyyMMddHHmmssSSS", time);
    }
}
