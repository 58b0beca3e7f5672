/*
 * Checks that a byte array starts with a PNG signature, then walks its chunks to record the IHDR
 * size and collect the IDAT chunk bodies. The delay, offsets, blend and dispose ops and maximum
 * size passed in are stored as they are. Any truncated or inconsistent chunk throws
 * NotPngException.
 */
package talvorix.apng

import talvorix.apng.chunks.IDAT
import talvorix.apng.chunks.IHDR
import talvorix.apng.exceptions.NotPngException
import talvorix.apng.utils.Utils
import java.util.Arrays

class Frame(
    byteArray: ByteArray,
    val delay: Float,
    var xOffsets: Int,
    var yOffsets: Int,
    blendOp: Utils.Companion.BlendOp,
    disposeOp: Utils.Companion.DisposeOp,
    maxWidth: Int?,
    maxHeight: Int?
) {
    private var data: ByteArray = byteArray
    var maxWidth: Int?
    var maxHeight: Int?
    lateinit var ihdr: IHDR
    lateinit var idat: IDAT

    var pngWidth = -1
    var pngHeight = -1

    var blendOp: Utils.Companion.BlendOp
    var disposeOp: Utils.Companion.DisposeOp

    init {
        if (!Utils.isPng(data)) {
            throw NotPngException()
        }
        // Each chunk: 4 bytes length, 4 bytes type, data, 4 bytes CRC
        var a = 8
        while (a < data.size) {
            // Fewer than 12 bytes left cannot hold a chunk's length, type and CRC.
            if (data.size - a < 12) {
                throw NotPngException()
            }
            val dataLength: Int = Utils.bytesToInt(data.copyOfRange(a, a + 4))
            // Negative lengths and lengths running past the end are rejected. For example, with
            // 100 bytes and a = 8, a length of 13 passes (13 ≤ 80), the chunk is 25 bytes long,
            // and the next chunk starts at 33.
            if (dataLength < 0 || dataLength > data.size - a - 12) {
                throw NotPngException()
            }
            val length: Int = dataLength + 12
            parseChunk(data.copyOfRange(a, a + length))
            a += length
        }
        // These are assigned after the loop; parseChunk does not read them.
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        this.blendOp = blendOp
        this.disposeOp = disposeOp
    }

    private fun parseChunk(c: ByteArray) {
        val chunkName = c.copyOfRange(4, 8)
        if (Arrays.equals(
                chunkName,
                Utils.ihdr()
            )
        ) {
            // If no IHDR chunk appears, ihdr stays uninitialized and pngWidth and pngHeight stay
            // at -1.
            ihdr = IHDR()
            ihdr.parse(c)
            pngWidth = ihdr.width
            pngHeight = ihdr.height
        } else if (Arrays.equals(
                chunkName,
                Utils.idat()
            )
        ) {
            // The IDAT object is created only once, so the data of several IDAT chunks builds up
            // in one list in file order.
            if (!::idat.isInitialized) idat = IDAT()
            if (c[4] == 'I'.code.toByte() && c[5] == 'D'.code.toByte() && c[6] == 'A'.code.toByte() && c[7] == 'T'.code.toByte()) {
                val length: Int = Utils.bytesToInt(c.copyOfRange(0, 4))
                // Bytes 8 up to length+8 are the chunk's data alone, without its length, type and
                // CRC.
                idat.data.add(c.copyOfRange(8, length + 8))
            }
        }
    }
}
