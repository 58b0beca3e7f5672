/*
 * Encrypts bytes with an RSA public key block by block, and Coder converts between Base64 text and
 * bytes.
 */
package me.tz.gpbilling.utils.encrypt

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/** RSA/ECB/PKCS1 with an X.509 public key given in Base64 (plain or URL-safe); long data goes in blocks. */
object RSACoder {
    fun encrypt(data: ByteArray, publicKey: String): ByteArray {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Coder.decode(publicKey))) as RSAPublicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 padding takes 11 bytes of each block. A 2048-bit key gives 256 - 11 = 245 bytes,
        // so 500 bytes of input make 3 blocks and 768 bytes of output, while empty input gives
        // empty output.
        val block = (key.modulus.bitLength() + 7) / 8 - 11
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < data.size) {
            out.write(cipher.doFinal(data, i, minOf(block, data.size - i)))
            i += block
        }
        return out.toByteArray()
    }
}

object Coder {
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /**
     * Maps the URL-safe '-' and '_' to '+' and '/', so both alphabets decode.
     */
    fun decode(text: String): ByteArray = Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT)
}
