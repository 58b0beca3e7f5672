/*
 * Serialises any value to JSON, RSA-encrypts it with GooglePlayBillingLib.publicKey, and encodes
 * the result with Coder; any failure yields "".
 */
package me.tz.gpbilling.utils.encrypt

import com.google.gson.Gson
import me.tz.gpbilling.GooglePlayBillingLib

fun Any?.encryptToString(): String {
    return try {
        val data = Gson().toJson(this)
        encryptRsa(data)
    } catch (e:Exception) {
        ""
    }
}

private fun encryptRsa(data:String) :String {
    return try {
        // Kotlin's toByteArray encodes the JSON as UTF-8.
        val result = RSACoder.encrypt(data.toByteArray(), GooglePlayBillingLib.publicKey)
        return Coder.encode(result)
    }catch (e:Exception) {
        ""
    }
}
