/*
 * Declares a listener interface with no methods, held by InterstitialStrategyManager as
 * cacheListener.
 */
package com.elrania.adcore.ad.scheme.watchvideo;

public interface InterstitialCacheListener {

}
