/*
 * Encrypts a string with an RSA public key given as URL-safe Base64 of X.509 key bytes. It uses
 * PKCS#1 v1.5 padding and returns the ciphertext as URL-safe Base64.
 */
package video.downloaderbrowser.app.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    public static final byte[] PART_SEPARATOR = "#PART#".getBytes();
    /**
     * 用公钥加密
     *
     * @param source 要加密的字符串
     * @param base64PublicKey 公钥
     * @return  加密后的字符串
     */
    public static String encryptWithPublicKey(String source, String base64PublicKey) throws Exception {
        // The whole input goes through a single doFinal, so it must fit in one RSA block; with a
        // 2048-bit key that is at most 245 bytes (256 - 11), and larger input throws.
        byte[] data = source.getBytes();
        byte[] keyBytes = Base64.decode(base64PublicKey.getBytes(), Base64.URL_SAFE);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // NO_WRAP is not among the flags, so the encoded text is broken into lines and ends with a
        // newline.
        byte[] cipherData = Base64.encode(cipher.doFinal(data), Base64.URL_SAFE);
        String result = new String(cipherData);
        return result;
    }

}
