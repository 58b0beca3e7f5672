package me.tz.gpbilling.callback

/** When set, the library shows no loading dialog of its own. */
interface UICallback
