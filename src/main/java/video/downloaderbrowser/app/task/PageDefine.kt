package video.downloaderbrowser.app.task

import me.vd.android.lib_router.page.PagePool

/**
 * The app's pages opened by router name; the app opens none by name yet.
 */
class PageDefine : PagePool() {

    override fun registerPages() {
    }
}
