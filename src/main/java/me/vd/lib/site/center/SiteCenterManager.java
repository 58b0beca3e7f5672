/*
 * Fetches the site-centre config for a country, parses it and caches it in memory per country.
 * getConfigFromService builds the request URL from a host stored under KEY_HOST in MMKV and hands
 * it to ConfigService. On a good reply it stores the parsed WebsiteCentre, then calls onSuccess,
 * and getWebsitesConfigVO reads from that cache. Both touch the map while holding this instance's
 * lock.
 */
package me.vd.lib.site.center;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import me.dt.libbase.mmkv.MMKVManager;
import me.vd.lib.site.center.api.ConfigCallback;
import me.vd.lib.site.center.listener.SiteCenterCallback;
import me.vd.lib.site.center.model.WebsiteCentre;

/** Holds the site-centre config per country: fetched from the app's config service, then kept in memory. */
public class SiteCenterManager {
    private static final SiteCenterManager INSTANCE = new SiteCenterManager();
    private static final int CONFIG_TYPE_SITE_CENTER = 2;

    private final Map<String, WebsiteCentre> configs = new HashMap<>();
    private SiteCenterCallback siteCenterCallback;
    private boolean dn;

    public interface DataCallback {
        void onSuccess(WebsiteCentre data);

        void onFail(int code, String msg);
    }

    public static SiteCenterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until a fetch for this country has succeeded; a later success replaces the entry.
     */
    public synchronized WebsiteCentre getWebsitesConfigVO(String country) {
        return configs.get(country);
    }

    public void getConfigFromService(Context context, final String country, String lan, final DataCallback callback) {
        String host = MMKVManager.getInstance().getString(null, "KEY_HOST", "https://api.example/vu/");
        String url;
        try {
            // Country and language are URL-encoded; any exception while building the URL is
            // reported as onFail(-1, message) and no request is sent.
            url = host + "common/config?configType=" + CONFIG_TYPE_SITE_CENTER
                    + "&country=" + URLEncoder.encode(country, "UTF-8") + "&lang=" + URLEncoder.encode(lan, "UTF-8");
        } catch (Exception e) {
            callback.onFail(-1, String.valueOf(e.getMessage()));
            return;
        }
        ConfigService.INSTANCE.get(context, url, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String data) {
                WebsiteCentre centre;
                try {
                    JsonObject resp = JsonParser.parseString(data).getAsJsonObject();
                    // A reply is accepted only when Result equals 1 and a data member is present.
                    // For example, {"Result":0,"ErrCode":5,"Reason":"x"} gives onFail(5, "x"), and
                    // Result 1 without data gives onFail(-1, "").
                    if (resp.get("Result").getAsInt() != 1 || !resp.has("data")) {
                        callback.onFail(resp.has("ErrCode") ? resp.get("ErrCode").getAsInt() : -1, resp.has("Reason") ? resp.get("Reason").getAsString() : "");
                        return;
                    }
                    centre = new Gson().fromJson(resp.get("data"), WebsiteCentre.class);
                } catch (Exception e) {
                    // Text that isn't a JSON object, a missing Result member, or data Gson can't
                    // map all end here with code -1.
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                    return;
                }
                synchronized (SiteCenterManager.this) {
                    configs.put(country, centre);
                }
                callback.onSuccess(centre);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public void setDn(boolean dn) {
        this.dn = dn;
    }

    public SiteCenterCallback getSiteCenterCallback() {
        return siteCenterCallback;
    }

    public void setSiteCenterCallback(SiteCenterCallback siteCenterCallback) {
        this.siteCenterCallback = siteCenterCallback;
    }
}
