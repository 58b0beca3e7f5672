package com.elrania.adcore.ad.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/** Small helpers of the ad core: the cached server config and the fetch mode. */
public class ToolsForAd {
    private static final String SP_NAME = "elrania_ad_config";
    private static final String KEY_AD_CONFIG = "ad_config";
    private static final String KEY_FETCH_AD_MODE = "fetch_ad_mode";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** The last config response saved, or "". */
    public static String getAdConfig(Context context) {
        return sp(context).getString(KEY_AD_CONFIG, "");
    }

    public static void saveAdConfig(Context context, String json) {
        sp(context).edit().putString(KEY_AD_CONFIG, json).apply();
    }

    /** 1 loads ads on the calling thread, any other value on a background thread. */
    public static int getFetchAdMode(Context context) {
        return sp(context).getInt(KEY_FETCH_AD_MODE, 1);
    }
}
