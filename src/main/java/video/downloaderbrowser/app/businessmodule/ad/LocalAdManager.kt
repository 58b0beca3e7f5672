package video.downloaderbrowser.app.businessmodule.ad

import video.downloaderbrowser.app.model.vo.AppAdConfig

class LocalAdManager {
    /** The ad part of the last app config from the server. */
    var appAdConfig: AppAdConfig? = null

    fun updateAdConfig(config: AppAdConfig) {
        appAdConfig = config
    }

    companion object {
        /**
         * Created on first access; synchronized lazy ensures concurrent first reads get one
         * instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocalAdManager() }
    }
}
