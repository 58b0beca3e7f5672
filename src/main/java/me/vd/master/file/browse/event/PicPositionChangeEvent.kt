/*
 * Event holding a picture position; the private no-argument constructor sets it to -1.
 */
package me.vd.master.file.browse.event

class PicPositionChangeEvent(private var picPosition: Int) {
    private constructor() : this(-1)
}
