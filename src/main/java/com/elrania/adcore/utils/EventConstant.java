/*
 * Writes analytics events to the Android log under the tag AdEvent and builds their labels;
 * buildEventParams returns the plain label, and buildEventParamsByType returns the same label
 * prefixed with type_.
 */
package com.elrania.adcore.utils;

import android.util.Log;

/** Analytics events of the ad strategies: category, action and a label naming provider, position and placement. */
public class EventConstant {
    public static void logEvent(String category, String action, String label) {
        Log.i("AdEvent", category + " " + action + " " + label);
    }

    public static String buildEventParams(int adProviderType, int adPosition, String placementId) {
        return buildLabel(adProviderType, adPosition, placementId);
    }

    public static String buildEventParamsByType(int adProviderType, int adPosition, String placementId) {
        return "type_" + buildLabel(adProviderType, adPosition, placementId);
    }

    /**
     * Example: provider 3, position 1 and placement abc give 3_1_abc; a null placement shows as
     * the text null.
     */
    public static String buildLabel(int adProviderType, int adPosition, String placementId) {
        return adProviderType + "_" + adPosition + "_" + placementId;
    }
}
