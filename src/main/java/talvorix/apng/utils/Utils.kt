package talvorix.apng.utils

/**
 * Byte helpers for PNG chunks.
 */
class Utils {
    companion object {
        private val PNG_SIGNATURE = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)

        enum class BlendOp { APNG_BLEND_OP_SOURCE, APNG_BLEND_OP_OVER }

        enum class DisposeOp { APNG_DISPOSE_OP_NONE, APNG_DISPOSE_OP_BACKGROUND, APNG_DISPOSE_OP_PREVIOUS }

        /** True when the bytes start with the 8-byte PNG signature. */
        fun isPng(bytes: ByteArray): Boolean =
            bytes.size >= 8 && bytes.copyOfRange(0, 8).contentEquals(PNG_SIGNATURE)

        /** Reads 4 bytes as a big-endian Int. */
        fun bytesToInt(bytes: ByteArray): Int =
            ((bytes[0].toInt() and 0xff) shl 24) or ((bytes[1].toInt() and 0xff) shl 16) or
                ((bytes[2].toInt() and 0xff) shl 8) or (bytes[3].toInt() and 0xff)

        /** Writes an Int as 4 big-endian bytes. */
        fun intToBytes(i: Int): ByteArray =
            byteArrayOf((i ushr 24).toByte(), (i ushr 16).toByte(), (i ushr 8).toByte(), i.toByte())

        fun ihdr(): ByteArray = "IHDR".toByteArray(Charsets.US_ASCII)

        fun idat(): ByteArray = "IDAT".toByteArray(Charsets.US_ASCII)
    }
}
