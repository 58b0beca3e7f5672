/*
 * Sends debug messages to the Android log under a prefixed tag, with the current thread name put
 * before the message.
 */
package me.dt.gpsub.test.log;

import android.util.Log;

public class LLog {
    private static boolean enabled = true;
    private static boolean showThreadName=true;

    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }
        msg=(showThreadName?Thread.currentThread().getName()+"___":"")+msg ;
        Log.d("lisub_"+tag, msg);
    }
}
