package me.vd.lib.vdutils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** A time in seconds (as MediaStore gives) becomes milliseconds; milliseconds stay. */
    public static long correctTime(long time) {
        return time > 0 && time < 100000000000L ? time * 1000 : time;
    }

    /** A duration in milliseconds as mm:ss, or HH:mm:ss from one hour. */
    public static String getMediaDurationHHMMSS(long durationMs) {
        long total = Math.max(0, durationMs / 1000);
        long h = total / 3600, m = total % 3600 / 60, s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String getTimeFormatMMDDHHMMSS(long time) {
        return new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date(time));
    }
}
