package me.vd.android.lib_router.task

import android.os.Bundle

/**
 * Input of a task: the router link's parameters as strings.
 */
class TaskParam {
    val inParams = Bundle()
}
