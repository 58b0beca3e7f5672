/*
 * Hostname verifier for the coroutine API client that defers every check to the platform's default
 * HttpsURLConnection verifier.
 */
package video.downloaderbrowser.app.http

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal object CoroutineHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
