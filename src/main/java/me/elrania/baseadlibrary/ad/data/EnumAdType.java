package me.elrania.baseadlibrary.ad.data;

/** Kind of ad an instance shows. */
public enum EnumAdType {
    AD_TYPE_INTERSTITIAL,
    AD_TYPE_VIDEO
}
