package me.elrania.baseadlibrary.ad.generator;

import android.util.Log;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/** Builds the ad instance a configuration names by its instanceClass. */
public class AdInstanceGenerator {
    private static final AdInstanceGenerator INSTANCE = new AdInstanceGenerator();

    public static AdInstanceGenerator getInstance() {
        return INSTANCE;
    }

    /** Null when the configuration has no class, or the class is no AdInstanceService or can't be made. */
    public AdInstanceService generate(AdInstanceConfiguration configuration) {
        if (configuration == null || configuration.instanceClass == null
                || !AdInstanceService.class.isAssignableFrom(configuration.instanceClass)) {
            return null;
        }
        try {
            return (AdInstanceService) configuration.instanceClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("AdInstanceGenerator", "generate " + configuration.instanceClass + " failed: " + e);
            return null;
        }
    }
}
