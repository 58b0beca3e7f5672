package me.vd.lib.file.manager;

import android.content.Context;

/** Holds the application context for the file library; the app sets it at start. */
public class ContextRef {
    private static final ContextRef instance = new ContextRef();
    private Context context;

    public static ContextRef getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
