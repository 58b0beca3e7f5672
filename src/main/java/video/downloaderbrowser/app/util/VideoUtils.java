/*
 * Maps a URL to a platform label by substring tests run in a fixed order, where the first match
 * wins; a null or empty URL, or one that matches nothing, gives "".
 */
package video.downloaderbrowser.app.util;

import android.text.TextUtils;

public class VideoUtils {

    public static String getPlatformName(String url) {
        // This first branch needs both "youtube" and "watch?v=", so other links on that site fall
        // through. Tests are case-sensitive, and a URL containing both "instagram" and "facebook"
        // gets the earlier label.
        if (!TextUtils.isEmpty(url)
                && url.contains("youtube")
                && url.contains("watch?v=")) {
            return "Youtube";
        } else if (!TextUtils.isEmpty(url)
                && url.contains("instagram")) {
            return "Instagram";
        } else if (!TextUtils.isEmpty(url)
                && url.contains("facebook")) {
            return "Facebook";
        } else if (!TextUtils.isEmpty(url)
                && url.contains("twitter")) {
            return "Twitter";
        } else if (!TextUtils.isEmpty(url)
                && url.contains("dailymotion")) {
            return "Dailymotion";
        } else if (!TextUtils.isEmpty(url)
                && url.contains("tiktok")) {
            return "Tiktok";
        } else if (!TextUtils.isEmpty(url)
                && url.contains("vimeo")) {
            return "Vimeo";
        } else {
            return "";
        }
    }
}
