package video.downloaderbrowser.app.thirdpart.igsdk

class IGSdkInit {

    companion object {
        /**
         * Lets Java callers invoke IGSdkInit.init() as a static method.
         */
        @JvmStatic
        fun init() {
        }
    }
}
