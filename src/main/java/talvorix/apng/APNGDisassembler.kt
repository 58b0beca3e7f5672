package talvorix.apng

import talvorix.apng.chunks.IHDR
import talvorix.apng.utils.Utils
import java.util.zip.CRC32

internal class APNGDisassembler {
	lateinit var chunkBytes: ArrayList<Byte>
	lateinit var outputBytes: ArrayList<Byte>
	lateinit var frameBytes: ByteArray
	lateinit var previousFrameBytes: ByteArray
	var frameWidth = 0
	var frameHeight = 0
	var hasAnimationControl = false
	var frameDelay = -1f
	var frameCount = -1
	var loopCount = -1
	var blendOp = Utils.Companion.BlendOp.APNG_BLEND_OP_SOURCE
	var disposeOp = Utils.Companion.DisposeOp.APNG_DISPOSE_OP_NONE
	var ihdrChunk: IHDR = IHDR()
	var apng: Apng = Apng()

	companion object{
		// The length field comes from ihdr.body.size, not from the bytes written here. Width and
		// height replace the source values, and bytes 8..12 of ihdr.body are copied after them.
		fun builtIhdrChunk(ihdr: IHDR, width: Int, height: Int): ByteArray {

			val outBytes = ArrayList<Byte>()
			val idatBytes = ArrayList<Byte>()

			// Chunk data size
			outBytes.addAll(Utils.intToBytes(ihdr.body.size).asList())

			// Chunk type "IHDR"
			for (b in byteArrayOf(73, 72, 68, 82)){
				idatBytes.add(b)
			}

			for (b in Utils.intToBytes(width)){
				idatBytes.add(b)
			}

			for (b in Utils.intToBytes(height)){
				idatBytes.add(b)
			}

			for (b in ihdr.body.copyOfRange(8,13)){
				idatBytes.add(b)
			}
			// The CRC covers the type and data bytes only, not the length field, as PNG requires.
			val crc = CRC32()
			crc.update(idatBytes.toByteArray())
			outBytes.addAll(idatBytes)
            outBytes.addAll(Utils.intToBytes(crc.value.toInt()).asList())
			return outBytes.toByteArray()
		}
	}
}
