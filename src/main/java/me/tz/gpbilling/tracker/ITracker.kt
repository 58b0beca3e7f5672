/*
 * Hook that sendEvent calls after each billing event; the default does nothing.
 */
package me.tz.gpbilling.tracker

interface ITracker {
    fun defaultHandle(){

    }
}
