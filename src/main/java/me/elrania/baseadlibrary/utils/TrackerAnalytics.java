package me.elrania.baseadlibrary.utils;

/** Holder of the ad library's analytics; the library only asks for the instance. */
public class TrackerAnalytics {
    private static final TrackerAnalytics INSTANCE = new TrackerAnalytics();

    public static TrackerAnalytics getInstance() {
        return INSTANCE;
    }
}
