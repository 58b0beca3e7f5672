/*
 * Gives the six play callbacks it overrides empty bodies, so a caller can subclass it and handle
 * only the play events it needs.
 */
package me.elrania.baseadlibrary.ad.abstracts;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

public abstract class AbstractAdPlayCallbackListener implements AdPlayCallbackListener {
    @Override
    public void onPlaying(AdInstanceConfiguration adInstanceConfiguration) {

    }

    /**
     * The services here build this ErrorMsg from an error code, its message, the configuration and
     * the extra passed to setStatus, while the other callbacks get only the configuration.
     */
    @Override
    public void onPlayError(ErrorMsg errorMsg) {

    }

    @Override
    public void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onPlayStart(AdInstanceConfiguration adInstanceConfiguration) {

    }

    @Override
    public void onPlayComplete(AdInstanceConfiguration adInstanceConfiguration) {

    }

}
