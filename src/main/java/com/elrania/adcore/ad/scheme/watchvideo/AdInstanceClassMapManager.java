/*
 * Maps integer ad provider-type codes to the ad instance service class that handles each code. A
 * static initializer fills one shared table when the class is first used, and the table is only
 * read after that. InterstitialStrategyManager looks up a class here when it builds each
 * configuration, so a code with no entry leaves that configuration without an instance class. Both
 * lookup methods read the same table, so they always agree on whether a code is mapped.
 */
package com.elrania.adcore.ad.scheme.watchvideo;

import android.util.SparseArray;

import com.elrania.adcore.ad.adinstance.adcolony.AdColonyInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.adcolony.AdColonyVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.admob.AdmobInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.admob.AdmobVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.applovin.AppLovinInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.applovin.AppLovinVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.fb.FbInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.fb.FbVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.inmobi.InmobiInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.inmobi.InmobiVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.mintegral.MintegralInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.mintegral.MintegralVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.mopub.MopubInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.mopub.MopubVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.tapjoy.TapjoyInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.tt.TtInterstitial;
import com.elrania.adcore.ad.adinstance.tt.TtRewardVideo;
import com.elrania.adcore.ad.adinstance.unityAds.UnityAdsInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.unityAds.UnityAdsVideoServiceImpl;
import com.elrania.adcore.ad.adinstance.vungle.VungleInterstitialServiceImpl;
import com.elrania.adcore.ad.adinstance.vungle.VungleVideoServiceImpl;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;

public class AdInstanceClassMapManager {
    /**
     * Keys are provider-type codes and values are concrete AbstractAdInstanceService subclasses. A
     * SparseArray stores the int keys without boxing them.
     */
    private static SparseArray<Class<? extends AbstractAdInstanceService>> instanceClasses;

    static {
        instanceClasses = new SparseArray<>();
        // The table holds interstitial and video classes from several networks, keyed by distinct
        // codes, 21 entries in all. Calling put again with an existing key would replace the old
        // class, so each code must stay unique to keep its mapping.
        instanceClasses.put(1238, AdColonyInterstitialServiceImpl.class);
        instanceClasses.put(4, AdColonyVideoServiceImpl.class);
        instanceClasses.put(1, TapjoyInterstitialServiceImpl.class);

        instanceClasses.put(1241, InmobiInterstitialServiceImpl.class);
        instanceClasses.put(1242, InmobiVideoServiceImpl.class);
        instanceClasses.put(1252, TtRewardVideo.class);
        instanceClasses.put(1253, TtInterstitial.class);


        instanceClasses.put(28, AdmobInterstitialServiceImpl.class);
        instanceClasses.put(118, AdmobVideoServiceImpl.class);
        instanceClasses.put(1237, FbVideoServiceImpl.class);
        instanceClasses.put(1236, FbInterstitialServiceImpl.class);
        instanceClasses.put(326, UnityAdsInterstitialServiceImpl.class);
        instanceClasses.put(327, UnityAdsVideoServiceImpl.class);
        instanceClasses.put(111, MopubInterstitialServiceImpl.class);
        instanceClasses.put(110, MopubVideoServiceImpl.class);
        instanceClasses.put(36, AppLovinVideoServiceImpl.class);
        instanceClasses.put(1239, AppLovinInterstitialServiceImpl.class);
        instanceClasses.put(130, VungleInterstitialServiceImpl.class);
        instanceClasses.put(120, VungleVideoServiceImpl.class);
        //Mintegral adprovider_type mapping
        instanceClasses.put(1250, MintegralVideoServiceImpl.class);
        instanceClasses.put(1251, MintegralInterstitialServiceImpl.class);
    }

    /**
     * Returns a raw Class so callers can store it without generics. SparseArray.get returns null
     * when the code was never put, so callers receive null for unmapped codes rather than an
     * exception.
     */
    public static Class getInstanceClass(int adtype) {
        return instanceClasses.get(adtype);
    }

    /**
     * Does the same lookup as getInstanceClass and turns it into a presence test, for example true
     * for 28 and false for an unmapped code such as 0.
     */
    public static boolean hasInstanceClass(int adtype) {
        return instanceClasses.get(adtype) != null;
    }
}
