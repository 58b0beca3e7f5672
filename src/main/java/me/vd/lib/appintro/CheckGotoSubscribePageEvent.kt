/*
 * Carries no data and is posted when the intro closes from its last page with the check requested.
 */
package me.vd.lib.appintro

class CheckGotoSubscribePageEvent {
}
