package video.downloaderbrowser.app.ad.listener

/** App-side receiver of the ad events ADListener fans out; ad is the AdInstanceConfiguration. */
interface VideoStategyListener {
    fun onAdShowing(ad: Any?)

    fun onAdAllFailed()

    fun onAdCached(ad: Any?)

    fun onAdClick(ad: Any?)

    fun onAdStartLoading(ad: Any?)

    fun onAdPlayError(ad: Any?)

    fun onAdComplete(ad: Any?)

    fun onAdLoadError(ad: Any?)

    fun onAdClosed(ad: Any?)
}
