/*
 * Decides whether a URL is blocked by testing it against a list of domain strings. The list comes
 * from VDApplication.getAdultUrls() when that list is non-empty; otherwise the built-in
 * BLOCKED_DOMAINS is used.
 */
package video.downloaderbrowser.app.util;

import java.util.ArrayList;
import java.util.List;

import video.downloaderbrowser.app.VDApplication;

public class CheckUtil {

    public static boolean isBlockedUrl(String url) {
        if (url == null) {
            return false;
        }
        VDApplication.getInstance();
        List<String> adultUrls = VDApplication.getAdultUrls();
        List<String> blockedDomains = adultUrls != null && !adultUrls.isEmpty() ? adultUrls : BLOCKED_DOMAINS;
        for (String domain : blockedDomains) {
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filled once by the static block below when the class loads.
     */
    public static final List<String> BLOCKED_DOMAINS = new ArrayList<>();

    static {
        BLOCKED_DOMAINS.add("pornhub.com");
        BLOCKED_DOMAINS.add("youporn.com");
        BLOCKED_DOMAINS.add("redtube.com");
        BLOCKED_DOMAINS.add("xvideo.com");
        BLOCKED_DOMAINS.add("xnxx.com");
        BLOCKED_DOMAINS.add("porn.com");
        BLOCKED_DOMAINS.add("xhamster.com");
        BLOCKED_DOMAINS.add("desilady.mobi");
    }
}
