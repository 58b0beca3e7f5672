/*
 * Gives the service and lifecycle methods it overrides empty or null-returning bodies, so a
 * subclass replaces only the steps it needs. The interstitial and video services in this package
 * extend it and override initialize, the two listener setters, initAd, getAdStatus and both
 * configuration getters. prepare, release, pause and resume stay empty unless a further subclass
 * overrides them.
 */
package me.elrania.baseadlibrary.ad.abstracts;

import android.content.Context;

import com.lifecycle.joybar.lifecyclelistener.interfaces.LifecycleListener;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.config.data.AdInstanceConfigKeyData;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

public abstract class AbstractAdInstanceService implements LifecycleListener, AdInstanceService {
    /**
     * Both services here compare the extra passed with a LOAD_READY status against this value. It
     * is public and not final, so assigning it elsewhere changes which extra matches.
     */
    public static String loadReadyTag = "ad_call_back_load_ready";

    @Override
    public void initialize(Context context, AdInstanceConfiguration configuration) {

    }

    @Override
    public void setLoadListener(AdLoadCallbackListener listener) {

    }

    @Override
    public void setPlayListener(AdPlayCallbackListener listener) {

    }
/*
以下方法提供默认实现
 */

    @Override
    public void prepare() {

    }

    @Override
    public void release() {

    }

    /**
     * Returns null until overridden; both services here return their own status field instead.
     */
    @Override
    public EnumAdStatus getAdStatus() {
        return null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void initAd() {

    }

    @Override
    public AdInstanceConfiguration getAdInstanceConfiguration() {
        return null;
    }

    @Override
    public AdInstanceConfigKeyData getAdInstanceConfigKeyData() {
        return null;
    }
}
