/*
 * A class with no members, so an instance carries only its type.
 */
package me.vd.lib.site.center

class AdultWebsiteSwitchEvent
