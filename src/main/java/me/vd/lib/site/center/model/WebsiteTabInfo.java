/*
 * Tab record with no setters; each getter turns a null field into an empty value, so a field left
 * null by deserialization reads as empty.
 */
package me.vd.lib.site.center.model;

import java.util.ArrayList;
import java.util.List;

/** One tab of the site centre: its title, analytics name and sites. */
public class WebsiteTabInfo {
    private String title = "";
    private String eventName = "";
    private boolean adult;
    private List<HomeWebsiteModel> websites = new ArrayList<>();

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getEventName() {
        return eventName == null ? "" : eventName;
    }

    public boolean isAdult() {
        return adult;
    }

    public List<HomeWebsiteModel> getWebsites() {
        // A null list yields a new empty list on each call, so adding to it changes nothing in the
        // tab.
        return websites == null ? new ArrayList<>() : websites;
    }

    @Override
    public String toString() {
        return "title = " + title + " websites = " + getWebsites().size();
    }
}
