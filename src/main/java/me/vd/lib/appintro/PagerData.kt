/*
 * Resource IDs for one intro page: title text, image, raw animation and action-button label.
 */
package me.vd.lib.appintro

data class PagerData(
    val titleRes: Int,
    val backgroundRes: Int,
    val animationRaw: Int,
    val actionRes: Int
)
