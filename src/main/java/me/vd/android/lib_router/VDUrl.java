/*
 * Parses a router link into a type, a name and decoded parameters. Any other scheme, or any parse
 * error, leaves type empty, so neither isPageRouter nor isTaskRouter is true.
 */
package me.vd.android.lib_router;

import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A router link: vdrouter://task/<name>?k=v&... runs a task, vdrouter://page/<name>?k=v&... opens a page.
 */
public class VDUrl {

    public static final String SCHEME = "vdrouter";
    private static final String TASK = "task";
    private static final String PAGE = "page";

    private String type = "";
    private String routerName = "";
    private final Map<String, String> params = new LinkedHashMap<>();

    public VDUrl(String url) {
        try {
            URI uri = new URI(url.trim());
            if (!SCHEME.equalsIgnoreCase(uri.getScheme())) return;
            type = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
            String path = uri.getPath() == null ? "" : uri.getPath();
            // Drops only the first slash, so "/a/b" becomes "a/b".
            routerName = path.startsWith("/") ? path.substring(1) : path;
            String query = uri.getRawQuery();
            if (query == null) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // "a=1&b" gives a="1" and b=""; URLDecoder turns '+' into a space, and a repeated
                // key keeps its last value.
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (Exception e) {
            type = "";
        }
    }

    public boolean isPageRouter() {
        return PAGE.equals(type) && !routerName.isEmpty();
    }

    public boolean isTaskRouter() {
        return TASK.equals(type) && !routerName.isEmpty();
    }

    public String getRouterName() {
        return routerName;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
