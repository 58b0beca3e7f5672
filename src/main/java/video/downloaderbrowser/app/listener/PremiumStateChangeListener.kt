/*
 * Listener told, with no arguments, that the premium state has changed.
 */
package video.downloaderbrowser.app.listener

interface PremiumStateChangeListener {
    fun onPremiumStateChanged()
}
