/*
 * Holds the ad configuration parsed from the server's JSON: network keys and ids as strings,
 * per-type show limits as maps, and nested lists that map ad types and positions to placement ids.
 * AdConfigCallback builds it with Gson and hands it to AdConfigManager, whose getters read its
 * fields and fall back to defaults when no bean has loaded. Every class here hand-writes equals,
 * hashCode and toString over its fields, so beans and nested entries compare by value, and each
 * hashCode folds the same fields its equals checks.
 */
package com.elrania.adcore.adConfig

class AdConfigBean
/**
 * Both constructors are private and there is no factory, so the instances in this code come from
 * Gson in AdConfigCallback. The limit maps go from an ad type string to a count, read through
 * AdConfigManager's limit getters.
 */
private constructor(val BytedanceAppKey: String, val GDTMobSDKAppId: String,
            val MintegralAppKey: String, val MintegralInterstitialVideoPlacementId: String,
            val MintegralRewardedVideoPlacementId: String, val UnityAdsGameID: String,
            val VungleAppID: String, val interstitialAdLimit: Map<String, Int>,
            val interstitialAdPlacement: List<InterstitialAdPlacement>,
            val interstitialLimitPeriodList:String,val unitTypeList: List<UnitType>,
            val videoAdLimit: Map<String, Int>,
            val videoAdPlacementIdList: List<VideoAdPlacementId>,  val videoLimitPeriodList:String) {

    // Starts at 1, the value AdConfigManager's interstitialAdEnable getter treats as on; that
    // getter also answers 1 when no bean has loaded.
    val interstitialAdEnable:Int = 1
    val videoAdEnable:Int = 1
    val adPlayInterval:Int = 2     // 开启插屏广告时，播放插屏广告，相隔播放的次数
    // AdConfigManager.isEnableAdPlayInterval returns this flag, but answers false, not this true
    // default, while no bean has loaded.
    val enableAdPlayInterval:Boolean = true        //是否开启插屏广告的频次控制

    // Fills every constructor field with an empty string, list or map; Gson calls a no-argument
    // constructor when the class has one, so fields the JSON leaves out keep these empties.
    private constructor() : this("","","","","","","", emptyMap(),emptyList(),"",emptyList(),emptyMap(),emptyList(),"")

    // One ad type's video placements: adType names the type and adPositionList gives an id pair
    // per numbered position. Both are nullable vars, left null when the JSON omits them.
    class VideoAdPlacementId {

        var adPositionList: List<AdPosition>? = null
        var adType: String? = null

        class AdPosition {
            override fun toString(): String {
                return "AdPosition(adPosition=$adPosition, normalPlacementId=$normalPlacementId, trackPlacementId=$trackPlacementId)"
            }

            /**
             * Equal only to another VideoAdPlacementId.AdPosition with the same position and both
             * ids, nulls included; an InterstitialAdPlacement.AdPosition with identical values is
             * a different type and never matches.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is AdPosition) return false

                if (adPosition != other.adPosition) return false
                if (normalPlacementId != other.normalPlacementId) return false
                if (trackPlacementId != other.trackPlacementId) return false

                return true
            }

            override fun hashCode(): Int {
                // Seeds with the position number itself; position 3 with both ids null gives 3 *
                // 31 * 31 = 2883.
                var result = adPosition
                result = 31 * result + (normalPlacementId?.hashCode() ?: 0)
                result = 31 * result + (trackPlacementId?.hashCode() ?: 0)
                return result
            }

            var adPosition: Int = 0
            var normalPlacementId: String? = null
            var trackPlacementId: String? = null
        }

        override fun toString(): String {
            return "VideoAdPlacementId(adPositionList=$adPositionList, adType=$adType)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoAdPlacementId) return false

            // Lists compare element by element, so the same positions in a different order make
            // the entries unequal.
            if (adPositionList != other.adPositionList) return false
            if (adType != other.adType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = adPositionList?.hashCode() ?: 0
            result = 31 * result + (adType?.hashCode() ?: 0)
            return result
        }
    }

    // Also prints the four body fields, so AdConfigCallback's log line shows the enable flags and
    // play interval as parsed.
    override fun toString(): String {
        return "AdConfigBean(BytedanceAppKey=$BytedanceAppKey, GDTMobSDKAppId=$GDTMobSDKAppId, MintegralAppKey=$MintegralAppKey, MintegralInterstitialVideoPlacementId=$MintegralInterstitialVideoPlacementId, MintegralRewardedVideoPlacementId=$MintegralRewardedVideoPlacementId, UnityAdsGameID=$UnityAdsGameID, VungleAppID=$VungleAppID," +
                " interstitialAdEnable=$interstitialAdEnable, interstitialAdLimit=$interstitialAdLimit, interstitialAdPlacement=$interstitialAdPlacement, interstitialLimitPeriodList=$interstitialLimitPeriodList, unitTypeList=$unitTypeList, videoAdEnable=$videoAdEnable, videoAdLimit=$videoAdLimit, videoAdPlacementIdList=$videoAdPlacementIdList, videoLimitPeriodList=$videoLimitPeriodList, adPlayInterval=$adPlayInterval, enableAdPlayInterval=$enableAdPlayInterval)"
    }

    // Covers all 18 fields, the 14 constructor values and the four declared in the body.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdConfigBean) return false

        if (BytedanceAppKey != other.BytedanceAppKey) return false
        if (GDTMobSDKAppId != other.GDTMobSDKAppId) return false
        if (MintegralAppKey != other.MintegralAppKey) return false
        if (MintegralInterstitialVideoPlacementId != other.MintegralInterstitialVideoPlacementId) return false
        if (MintegralRewardedVideoPlacementId != other.MintegralRewardedVideoPlacementId) return false
        if (UnityAdsGameID != other.UnityAdsGameID) return false
        if (VungleAppID != other.VungleAppID) return false
        if (interstitialAdEnable != other.interstitialAdEnable) return false
        if (interstitialAdLimit != other.interstitialAdLimit) return false
        if (interstitialAdPlacement != other.interstitialAdPlacement) return false
        if (interstitialLimitPeriodList != other.interstitialLimitPeriodList) return false
        if (unitTypeList != other.unitTypeList) return false
        if (videoAdEnable != other.videoAdEnable) return false
        if (videoAdLimit != other.videoAdLimit) return false
        if (videoAdPlacementIdList != other.videoAdPlacementIdList) return false
        if (videoLimitPeriodList != other.videoLimitPeriodList) return false
        if (adPlayInterval != other.adPlayInterval) return false
        if (enableAdPlayInterval != other.enableAdPlayInterval) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same 18 fields in the same order as equals, so equal beans hash alike; Int
        // fields go in as they are and the Boolean as 1 or 0.
        var result = BytedanceAppKey?.hashCode() ?: 0
        result = 31 * result + (GDTMobSDKAppId?.hashCode() ?: 0)
        result = 31 * result + (MintegralAppKey?.hashCode() ?: 0)
        result = 31 * result + (MintegralInterstitialVideoPlacementId?.hashCode() ?: 0)
        result = 31 * result + (MintegralRewardedVideoPlacementId?.hashCode() ?: 0)
        result = 31 * result + (UnityAdsGameID?.hashCode() ?: 0)
        result = 31 * result + (VungleAppID?.hashCode() ?: 0)
        result = 31 * result + interstitialAdEnable
        result = 31 * result + (interstitialAdLimit?.hashCode() ?: 0)
        result = 31 * result + (interstitialAdPlacement?.hashCode() ?: 0)
        result = 31 * result + (interstitialLimitPeriodList?.hashCode() ?: 0)
        result = 31 * result + (unitTypeList?.hashCode() ?: 0)
        result = 31 * result + videoAdEnable
        result = 31 * result + (videoAdLimit?.hashCode() ?: 0)
        result = 31 * result + (videoAdPlacementIdList?.hashCode() ?: 0)
        result = 31 * result + (videoLimitPeriodList?.hashCode() ?: 0)
        result = 31 * result + adPlayInterval
        result = 31 * result + if (enableAdPlayInterval) 1 else 0
        return result
    }


    // Same shape as VideoAdPlacementId; this is the list
    // AdConfigManager.getInterstitialPlacementId reads to turn an ad type and position number into
    // a placement id.
    class InterstitialAdPlacement {

        var adPositionList: List<AdPosition>? = null
        var adType: String? = null

        class AdPosition {

            var adPosition: Int = 0
            /**
             * Returned to callers not flagged as free users, who get trackPlacementId instead; a
             * null id is passed back as is.
             */
            var normalPlacementId: String? = null
            var trackPlacementId: String? = null

            override fun toString(): String {
                return "AdPosition(adPosition=$adPosition, normalPlacementId=$normalPlacementId, trackPlacementId=$trackPlacementId)"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is AdPosition) return false

                if (adPosition != other.adPosition) return false
                if (normalPlacementId != other.normalPlacementId) return false
                if (trackPlacementId != other.trackPlacementId) return false

                return true
            }

            override fun hashCode(): Int {
                var result = adPosition
                result = 31 * result + (normalPlacementId?.hashCode() ?: 0)
                result = 31 * result + (trackPlacementId?.hashCode() ?: 0)
                return result
            }
        }

        override fun toString(): String {
            return "InterstitialAdPlacement(adPositionList=$adPositionList, adType=$adType)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InterstitialAdPlacement) return false

            if (adPositionList != other.adPositionList) return false
            if (adType != other.adType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = adPositionList?.hashCode() ?: 0
            result = 31 * result + (adType?.hashCode() ?: 0)
            return result
        }
    }

    // adPosition is a String here, unlike the Int positions above; AdConfigManager.getUnitTypeAdId
    // matches it against its adIndex and returns videoTypeAdList or interstitialTypeAdList.
    class UnitType {
        var adPosition: String? = null
        var interstitialTypeAdList: String? = null
        var videoTypeAdList: String? = null
        var typeList: String? = null

        override fun toString(): String {
            return "UnitType(adPosition=$adPosition, interstitialTypeAdList=$interstitialTypeAdList, typeList=$typeList, videoTypeAdList=$videoTypeAdList)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UnitType) return false

            if (adPosition != other.adPosition) return false
            if (interstitialTypeAdList != other.interstitialTypeAdList) return false
            if (typeList != other.typeList) return false
            if (videoTypeAdList != other.videoTypeAdList) return false

            return true
        }

        override fun hashCode(): Int {
            var result = adPosition?.hashCode() ?: 0
            result = 31 * result + (interstitialTypeAdList?.hashCode() ?: 0)
            result = 31 * result + (typeList?.hashCode() ?: 0)
            result = 31 * result + (videoTypeAdList?.hashCode() ?: 0)
            return result
        }
    }
}
