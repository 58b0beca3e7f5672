/*
 * Base class that implements every AdLoadCallbackListener method with an empty body, so a subclass
 * overrides only the load events it needs.
 */
package me.elrania.baseadlibrary.ad.abstracts;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

/** Adapter with empty load callbacks. */
public abstract class AbstractAdLoadCallbackListener implements AdLoadCallbackListener {
    @Override
    public void onLoadStart(AdInstanceConfiguration adInstanceConfiguration) {
    }

    @Override
    public void onLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration) {
    }

    /**
     * Errors are ignored unless a subclass overrides this.
     */
    @Override
    public void onLoadError(ErrorMsg errorMsg) {
    }
}
