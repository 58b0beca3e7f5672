/*
 * Checks that the router's task channel runs the task named in the URL path and hands it the
 * decoded query. A test pool registers RecordTask under "record". RecordTask writes its msg
 * parameter into the shared ran field, which the test reads after each start.
 */
package me.vd.android.lib_router

import me.vd.android.lib_router.task.BaseTask
import me.vd.android.lib_router.task.TaskParam
import me.vd.android.lib_router.task.TaskPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouterTaskTest {

    class RecordTask(param: TaskParam) : BaseTask(param) {
        override fun execute() {
            // The null-safe reads leave ran null when the task has no params or no msg.
            ran = params?.inParams?.getString("msg")
        }
    }

    @Test
    fun startRunsTheTaskNamedInTheUrlWithItsParams() {
        Router.task().injectPool(object : TaskPool() {
            override fun registerTasks() {
                mTaskMap["record"] = RecordTask::class.java
            }
        })
        // ran lives in the companion object and outlives a single run, so it is cleared first.
        ran = null
        // No task is registered as "other", so nothing runs and ran stays null.
        Router.task().start("vdrouter://task/other?msg=no")
        assertNull(ran)
        Router.task().start("vdrouter://task/record?msg=Hello%20there")
        // The %20 in the query reaches the task decoded as a space.
        assertEquals("Hello there", ran)
    }

    companion object {
        var ran: String? = null
    }
}
