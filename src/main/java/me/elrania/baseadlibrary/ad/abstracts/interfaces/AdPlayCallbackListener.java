/*
 * Events of playback and clicks; each one passes the ad's configuration, except onPlayError, which
 * passes only an ErrorMsg.
 */
package me.elrania.baseadlibrary.ad.abstracts.interfaces;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

/** Play events of an ad instance. */
public interface AdPlayCallbackListener {
    void onPlayStart(AdInstanceConfiguration adInstanceConfiguration);

    void onPlaying(AdInstanceConfiguration adInstanceConfiguration);

    void onPlayComplete(AdInstanceConfiguration adInstanceConfiguration);

    void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration);

    void onAdClick(AdInstanceConfiguration adInstanceConfiguration);

    void onPlayError(ErrorMsg errorMsg);
}
