/*
 * Plain bean of shared event fields: the three strings stay null until set, while userId is a
 * primitive and reads 0 when no user has been set.
 */
package me.vd.lib.log.api.model;

/** Common fields sent (as JSON) with every analytics event. */
public class BaseDT {
    private String appFlyerInfo;
    private long userId;
    private String videoUrl;
    private String websiteType;

    public String getAppFlyerInfo() { return appFlyerInfo; }
    public void setAppFlyerInfo(String appFlyerInfo) { this.appFlyerInfo = appFlyerInfo; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getWebsiteType() { return websiteType; }
    public void setWebsiteType(String websiteType) { this.websiteType = websiteType; }
}
