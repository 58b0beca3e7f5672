// Stand-in for the Tapjoy SDK's placement (com.tapjoy.TJPlacement): content is ready at once, show reports shown and dismissed.
package com.tapjoy;

import android.util.Log;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private volatile boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public boolean isContentReady() {
        return ready;
    }

    /**
     * Same flag as isContentReady here; the SDK can report available before ready.
     */
    public boolean isContentAvailable() {
        return ready;
    }

    public void requestContent() {
        Log.i(Tapjoy.TAG, "requestContent " + name);
        Tapjoy.MAIN.post(() -> {
            ready = true;
            Log.i(Tapjoy.TAG, "loaded " + name);
            if (listener == null) return;
            listener.onRequestSuccess();
            listener.onContentReady();
        });
    }

    public void showContent() {
        if (!ready) return;
        ready = false;
        Log.i(Tapjoy.TAG, "showContent " + name);
        // Video listener never called; dismissed at once.
        Tapjoy.MAIN.post(() -> {
            if (listener == null) return;
            listener.onContentShow();
            Log.i(Tapjoy.TAG, "dismissed " + name);
            listener.onContentDismiss();
        });
    }
}
