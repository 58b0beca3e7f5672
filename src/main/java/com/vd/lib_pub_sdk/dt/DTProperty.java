/*
 * Plain holder of analytics event fields; callers set the public strings directly, and a static
 * scene value is shared across instances.
 */
package com.vd.lib_pub_sdk.dt;

/**
 * Fields of one analytics event; unset fields stay null and are left out when sent.
 */
public class DTProperty {

    /**
     * Private and static, so getCurrentScene returns one value shared by every event; it starts as
     * an empty string rather than null.
     */
    private static String currentScene = "";

    public String file_type;
    public String file_size;
    public String file_from;
    public String video_name;
    public String page;
    public String content_type;
    public String page_ID;
    public String channelID;
    public String item_ID;
    public String item_type;
    public String item_name;
    public String abtestID;
    public String randomStr;
    public String movie_name;
    public String play_state;
    public String item_duration;
    public String resolution;
    public String sound;
    public String light;
    public String speed;
    public String cc_stype;
    public String day;
    public String data;
    public String online;
    public String videoSource;
    public String fromWebView;
    /**
     * Per-event scene, separate from the static currentScene.
     */
    public String scene;

    public static String getCurrentScene() {
        return currentScene;
    }
}
