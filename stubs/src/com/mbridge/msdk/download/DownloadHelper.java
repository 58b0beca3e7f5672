// Stand-in for the Mintegral SDK's download helper (com.mbridge.msdk.download.DownloadHelper).
package com.mbridge.msdk.download;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadHelper {
    static final Set<DownloadListener> listeners = new CopyOnWriteArraySet<>();

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }
}
