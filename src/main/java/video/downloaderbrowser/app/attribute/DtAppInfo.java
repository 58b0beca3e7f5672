/*
 * Holds shared constants for attribution reporting: an integer report code for each of three
 * sources, split into before-register and after-register variants, plus the preference file names
 * and keys under which report state is recorded, and the source-type labels naming the sources. It
 * has no state or logic of its own.
 */
package video.downloaderbrowser.app.attribute;

/**
 * Log 归因报活埋点需要的属性
 */
public class DtAppInfo {
    /**
     * A ready-made key=value string whose key is idfa.
     */
    public static final String INFO_NOT_AD_USER = "idfa=info_not_ad_user";
    /**
     * Codes come in before/after-register pairs per source, and each after-register code is its
     * before-register code plus one (6/7, 2/3, 8/9).
     */
    public static final int REPORT_ADJUST_DEEP_LINK_BEFORE_REGISTER = 6;
    public static final int REPORT_ADJUST_DEEP_LINK_AFTER_REGISTER = 7;
    public static final int REPORT_APPSFLYER_BEFORE_REGISTER = 2;
    public static final int REPORT_APPSFLYER_AFTER_REGISTER = 3;
    public static final int REPORT_FBDEEPLINK_BEFORE_REGISTER = 8;
    public static final int REPORT_FBDEEPLINK_AFTER_REGISTER = 9;
    /**
     * Only AppsFlyer and FB get a dedicated file name; the Adjust keys below have no matching file
     * constant.
     */
    public static final String SP_AF_REPORT_FILE = "sp_af_report_file";
    public static final String SP_FB_REPORT_FILE = "sp_fb_report_file";
    public static final String SP_ADJUST_REPORT_BEFORE_REGISTER_KEY = "sp_adjust_report_before_register_key";
    public static final String SP_ADJUST_REPORT_AFTER_REGISTER_KEY = "sp_adjust_report_after_register_key";
    public static final String SP_AF_REPORT_BEFORE_REGISTER_KEY = "sp_af_report_before_register_key";
    public static final String SP_AF_REPORT_AFTER_REGISTER_KEY = "sp_af_report_after_register_key";
    public static final String SP_FB_REPORT_BEFORE_REGISTER_KEY = "sp_fb_report_before_register_key";
    public static final String SP_FB_REPORT_AFTER_REGISTER_KEY = "sp_fb_report_after_register_key";
    public static final String AF_SOURCE_TYPE = "AppsFlyer";
    public static final String FB_SOURCE_TYPE = "FBDeepLink";
    public static final String ADJUST_SOURCE_TYPE = "adjust";
}
