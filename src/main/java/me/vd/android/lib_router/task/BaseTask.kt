package me.vd.android.lib_router.task

/**
 * A unit of work the router builds by reflection through a public (TaskParam) constructor.
 */
abstract class BaseTask(val params: TaskParam?) {
    abstract fun execute()
}
