/*
 * Returns the display height in pixels from the context's resources.
 */
package me.dt.util.common.screem;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
