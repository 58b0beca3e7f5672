/*
 * Checks that Frame splits a real PNG into its IHDR and IDAT parts and rejects input that is not a
 * complete PNG. The first test compresses a random-noise bitmap with Robolectric's native
 * graphics, parses it and inflates the joined IDAT data to prove the whole image is there. It then
 * rebuilds an IHDR chunk at a new size through APNGDisassembler and checks the CRC and the fields
 * that must carry over.
 */
package talvorix.apng

import android.graphics.Bitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import talvorix.apng.chunks.IHDR
import talvorix.apng.exceptions.NotPngException
import talvorix.apng.utils.Utils
import talvorix.apng.utils.Utils.Companion.BlendOp
import talvorix.apng.utils.Utils.Companion.DisposeOp
import java.io.ByteArrayOutputStream
import java.util.Random
import java.util.zip.CRC32
import java.util.zip.Inflater

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameTest {
    /**
     * Only the PNG bytes vary between calls; every other constructor argument is fixed.
     */
    private fun frame(bytes: ByteArray) =
        Frame(bytes, 0f, 0, 0, BlendOp.APNG_BLEND_OP_SOURCE, DisposeOp.APNG_DISPOSE_OP_NONE, null, null)

    @Test
    fun parsesPngFromBitmapCompress() {
        // Noise does not compress, so the image data spans several IDAT chunks.
        val w = 64
        val h = 48
        val rnd = Random(1)
        val bmp = Bitmap.createBitmap(IntArray(w * h) { rnd.nextInt() }, w, h, Bitmap.Config.ARGB_8888)
        val png = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

        val f = frame(png)
        assertEquals(w, f.pngWidth)
        assertEquals(h, f.pngHeight)
        // Byte 9 of the IHDR body is the PNG colour type, mapped here to bytes per pixel at 8-bit
        // depth; a palette image (type 3) has no entry, so the !! fails.
        val channels = mapOf(0 to 1, 2 to 3, 4 to 2, 6 to 4)[f.ihdr.body[9].toInt()]!!
        val inflater = Inflater()
        inflater.setInput(f.idat.data.reduce { a, b -> a + b })
        // Each row is one filter byte plus w*channels bytes, and one spare byte is added: for RGBA
        // that is 48*(1+64*4)+1 = 12337. Inflating exactly 12336 bytes then shows the stream holds
        // the whole image and nothing more.
        val raw = ByteArray(h * (1 + w * channels) + 1)
        assertEquals(raw.size - 1, inflater.inflate(raw))

        val chunk = APNGDisassembler.builtIhdrChunk(f.ihdr, 7, 9)
        // The PNG CRC covers the chunk type and data only, so the 4-byte length at the front and
        // the 4-byte CRC at the end are left out.
        val crc = CRC32().apply { update(chunk, 4, chunk.size - 8) }
        assertEquals(crc.value.toInt(), Utils.bytesToInt(chunk.copyOfRange(chunk.size - 4, chunk.size)))
        val rebuilt = IHDR().apply { parse(chunk) }
        assertEquals(7, rebuilt.width)
        assertEquals(9, rebuilt.height)
        assertArrayEquals(f.ihdr.body.copyOfRange(8, 13), rebuilt.body.copyOfRange(8, 13))
    }

    @Test
    fun refusesNonPng() {
        assertThrows(NotPngException::class.java) { frame("GIF89a not a png".toByteArray()) }
        // The PNG signature followed by an IHDR length and type, with no body or CRC after them.
        val truncated = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82)
        assertThrows(NotPngException::class.java) { frame(truncated) }
    }
}
