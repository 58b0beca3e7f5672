/*
 * Reports a successful restore and the end of restoring.
 */
package me.tz.gpbilling.callback

interface RestoreSubsCallback {
    fun onRestoreSuccess()
    fun onRestoreComplete()
}
