/*
 * Contract for a single ad of one network, which gets its configuration through initialize and
 * reports load and play events to the listeners set on it; getAdStatus exposes its state, and the
 * two getters its configuration data.
 */
package me.elrania.baseadlibrary.ad.abstracts.interfaces;

import android.content.Context;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.config.data.AdInstanceConfigKeyData;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/** One ad of one network: set up with its configuration, loaded and played through listeners. */
public interface AdInstanceService {
    void initialize(Context context, AdInstanceConfiguration configuration);

    void initAd();

    void setLoadListener(AdLoadCallbackListener listener);

    void setPlayListener(AdPlayCallbackListener listener);

    void prepare();

    void release();

    void pause();

    void resume();

    EnumAdStatus getAdStatus();

    AdInstanceConfiguration getAdInstanceConfiguration();

    AdInstanceConfigKeyData getAdInstanceConfigKeyData();
}
