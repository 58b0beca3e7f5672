// Stand-in for the Mintegral SDK's download listener (com.mbridge.msdk.download.DownloadListener).
package com.mbridge.msdk.download;

public interface DownloadListener {
}
