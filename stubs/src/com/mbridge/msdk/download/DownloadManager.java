// Stand-in for the Mintegral SDK's download manager (com.mbridge.msdk.download.DownloadManager).
package com.mbridge.msdk.download;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    public final Object lock = new Object();
    public final Map<String, DownloadTask> tasks = new HashMap<>();
}
