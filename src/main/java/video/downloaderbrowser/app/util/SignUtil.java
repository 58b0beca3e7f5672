/*
 * Builds uppercase MD5 request signatures from parameter maps, and makes random nonce strings.
 * sign adds the nonce and timestamp to the map, joins the sorted key=value pairs with the secret
 * key last, and hashes the result with md5.
 */
package video.downloaderbrowser.app.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SignUtil {

    private static final Random secureRandom = new SecureRandom();

    /**
     * Adds nonceStr and timestamp to params itself. Keys are sorted, "sign" and blank values are
     * skipped, values are trimmed, and "key=" goes last. Example: {b=2, a=1}, nonce n, timestamp 9
     * give "a=1&b=2&nonceStr=n&timestamp=9&key=K".
     */
    public static String sign(Map<String, String> params, String key, String nonceStr, String timestamp) throws Exception {
        // These calls replace any values already stored under those keys; a read-only map throws
        // UnsupportedOperationException here.
        params.put("nonceStr", nonceStr);
        params.put("timestamp", timestamp);

        // 1. 把key重新以字典排序
        Set<String> keys = params.keySet();
        String[] keySet = keys.toArray(new String[keys.size()]);
        // String sorting compares UTF-16 code units, so uppercase keys come before lowercase ones,
        // for example "Z" before "a".
        Arrays.sort(keySet);

        // 2. 把数组所有元素按照 key=value&key=value 的格式拼接在一起
        StringBuilder builder = new StringBuilder();
        for (String k : keySet) {
            if (k.equals("sign")) continue;

            if (params.get(k) != null && params.get(k).trim().length() > 0) {
                builder.append(k).append("=").append(params.get(k).trim()).append("&");
            }
        }
        // A map whose values are all blank still signs the string "key=K".
        builder.append("key=").append(key);

        // 3. 计算 md5，并把结果转为大写
        return md5(builder.toString()).toUpperCase();
    }

    /**
     * Returns 32 characters, each drawn with SecureRandom from 62 symbols, which gives about 190
     * bits of randomness.
     */
    public static String randomNonce() {
        String ret = "";
        char[] array = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        char[] results = new char[32];
        for (int i = 0; i < 32; i++) {
            results[i] = array[secureRandom.nextInt(array.length)];
        }
        ret = new String(results);
        return ret;
    }

    public static String md5(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps a leading zero:
            // the byte 0x0A becomes "10a", which yields "0a".
            sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }
        // The result is already uppercase, so the toUpperCase in sign leaves it unchanged.
        return sb.toString().toUpperCase();
    }
}
