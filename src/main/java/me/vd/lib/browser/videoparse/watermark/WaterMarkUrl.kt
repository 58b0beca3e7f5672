/*
 * Holds two mutable, nullable video URLs: one with a watermark and one without.
 */
package me.vd.lib.browser.videoparse.watermark

data class WaterMarkUrl(var waterMarkUrl: String?, var noWaterMarkUrl: String?)
