// Stand-in for the Adjust SDK's attribution (com.adjust.sdk.AdjustAttribution).
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;

    static AdjustAttribution organic() {
        AdjustAttribution a = new AdjustAttribution();
        a.trackerName = "Organic";
        a.network = "Organic";
        return a;
    }
}
