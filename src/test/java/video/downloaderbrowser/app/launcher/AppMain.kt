/*
 * Prints each failure's stack trace and exits with status 0 only when every LaunchApp test passed,
 * otherwise 1.
 */
package video.downloaderbrowser.app.launcher

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** Plain entry point: runs LaunchApp with JUnit. */
object AppMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
