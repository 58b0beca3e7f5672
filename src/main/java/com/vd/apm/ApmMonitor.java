/*
 * One shared monitor, reached through Single.INSTANCE, holds a debug flag and a Config of context
 * and string parameters; Builder carries the same three values as public fields.
 */
package com.vd.apm;

import android.content.Context;

import java.util.Map;

/**
 * App performance monitor settings: one shared monitor (Single.INSTANCE) configured from a Builder.
 */
public class ApmMonitor {

    public boolean debug;
    public final Config config = new Config();

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * INSTANCE is created when Single is first used.
     */
    public static class Single {
        public static final ApmMonitor INSTANCE = new ApmMonitor();
    }

    public static class Config {
        public Context context;
        public Map<String, String> params;
    }

    public static class Builder {
        public Context context;
        public boolean debug;
        public Map<String, String> params;
    }
}
