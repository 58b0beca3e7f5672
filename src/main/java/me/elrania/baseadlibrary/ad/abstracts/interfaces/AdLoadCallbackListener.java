/*
 * A listener gets the instance's configuration on start and on success, but only an ErrorMsg on
 * failure.
 */
package me.elrania.baseadlibrary.ad.abstracts.interfaces;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

/** Load events of an ad instance. */
public interface AdLoadCallbackListener {
    void onLoadStart(AdInstanceConfiguration adInstanceConfiguration);

    void onLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration);

    void onLoadError(ErrorMsg errorMsg);
}
