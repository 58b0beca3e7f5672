/*
 * Router task that shows its "msg" input parameter as a toast through the application context.
 */
package video.downloaderbrowser.app.task

import me.vd.android.lib_router.task.BaseTask
import me.vd.android.lib_router.task.TaskParam
import me.vd.lib.vdutils.utils.ToastUtil
import video.downloaderbrowser.app.VDApplication

class ToastTask(val param: TaskParam?) : BaseTask(param) {
    override fun execute() {
        val msg = param?.inParams?.getString("msg", "")
        // A null param, missing key or empty message shows nothing.
        if (!msg.isNullOrEmpty()) {
            ToastUtil.showMsg(VDApplication.getInstance(), msg)
        }
    }
}
