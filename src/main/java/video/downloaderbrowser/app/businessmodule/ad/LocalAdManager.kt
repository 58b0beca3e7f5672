package video.downloaderbrowser.app.businessmodule.ad

class LocalAdManager {
    companion object {
        /**
         * Created on first access; synchronized lazy ensures concurrent first reads get one
         * instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocalAdManager() }
    }
}
