/*
 * Checks request signing and RSA encryption.
 */
package video.downloaderbrowser.app.util

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class RequestSecurityTest {

    @Test
    fun signSortsKeysSkipsBlankAndSignAndTrimsValues() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SignUtil.md5("abc"))
        val params = mutableMapOf("b" to " 2 ", "a" to "1", "c" to "  ", "sign" to "old")
        // The blank c and the old sign are dropped and b is trimmed to 2. Keys are then sorted,
        // nonceStr and timestamp join them, and key=K goes last before hashing.
        val sign = SignUtil.sign(params, "K", "n", "9")
        assertEquals(SignUtil.md5("a=1&b=2&nonceStr=n&timestamp=9&key=K"), sign)
        // sign also writes the nonce back into params.
        assertEquals("n", params["nonceStr"])
    }

    @Test
    fun rsaEncryptionOpensWithThePrivateKey() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        // URL-safe, unwrapped Base64 of the encoded public key is the form passed to
        // encryptWithPublicKey. Decoding with URL_SAFE and decrypting with PKCS1 padding must
        // recover the plaintext.
        val publicKey = Base64.encodeToString(pair.public.encoded, Base64.URL_SAFE or Base64.NO_WRAP)
        val encrypted = RSAUtil.encryptWithPublicKey("me@example.org", publicKey)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        assertEquals("me@example.org", String(cipher.doFinal(Base64.decode(encrypted, Base64.URL_SAFE))))
    }
}
