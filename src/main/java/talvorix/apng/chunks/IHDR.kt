package talvorix.apng.chunks

import talvorix.apng.utils.Utils

/**
 * The PNG header chunk: body holds its 13 data bytes, width and height come from them.
 */
class IHDR {
    var body = ByteArray(0)
    var width = -1
    var height = -1

    /** Reads a whole chunk: length, type, data and CRC. */
    fun parse(chunk: ByteArray) {
        val length = Utils.bytesToInt(chunk.copyOfRange(0, 4))
        body = chunk.copyOfRange(8, 8 + length)
        width = Utils.bytesToInt(body.copyOfRange(0, 4))
        height = Utils.bytesToInt(body.copyOfRange(4, 8))
    }
}
