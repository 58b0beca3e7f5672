/*
 * Implements both run-end callbacks with empty bodies, so a subclass overrides only the one it
 * needs.
 */
package me.elrania.baseadlibrary.config.abstracts;

import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;

/** Adapter with empty run-end callbacks. */
public abstract class AbstractAdInstanceConfigManagerCallbackListener implements AdInstanceConfigManagerCallBack {
    @Override
    public void onLoadEnd(AdInstanceLoadAndPlayManagerData data) {
    }

    @Override
    public void onPlayEnd(AdInstanceLoadAndPlayManagerData data) {
    }
}
