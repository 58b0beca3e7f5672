package video.downloaderbrowser.app.gpbilling

/** Asks the home page to refresh the subscription state, e.g. after registration. */
class CheckPremiumEvent
