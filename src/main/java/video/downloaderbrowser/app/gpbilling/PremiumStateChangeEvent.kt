/*
 * Empty marker event whose posting makes a subscribed SubscribeIntroActivity finish.
 */
package video.downloaderbrowser.app.gpbilling

class PremiumStateChangeEvent
