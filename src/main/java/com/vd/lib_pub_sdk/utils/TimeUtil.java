package com.vd.lib_pub_sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time values for analytics: UTC timestamps and day, and the device's zone offset.
 */
public class TimeUtil {

    public static long getUTCTimestampLong() {
        return System.currentTimeMillis();
    }

    public static String getUTCTimestamp() {
        return String.valueOf(getUTCTimestampLong());
    }

    /** The UTC date, yyyy-MM-dd. */
    public static String getUTCDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The device zone's current offset from UTC, e.g. +08:00. */
    public static String getZone() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
