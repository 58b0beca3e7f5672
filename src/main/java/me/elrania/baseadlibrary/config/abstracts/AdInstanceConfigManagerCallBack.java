/*
 * Callbacks for the end of a manager run, given the run's data with its counters.
 */
package me.elrania.baseadlibrary.config.abstracts;

import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;

/** End of a manager run. */
public interface AdInstanceConfigManagerCallBack {
    void onLoadEnd(AdInstanceLoadAndPlayManagerData data);

    void onPlayEnd(AdInstanceLoadAndPlayManagerData data);
}
