package me.vd.lib.service.loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the implementation registered for a service interface: the first class named in a
 * META-INF/services/<interface name> resource that can be made; made once, on first load.
 */
public class ServicesLoader {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    /** Null when nothing is registered for the interface or no registered class can be made. */
    public static synchronized <T> T load(Class<T> service) {
        Object impl = SERVICES.get(service);
        if (impl == null) {
            ClassLoader loader = service.getClassLoader();
            try {
                Enumeration<URL> urls = loader.getResources("META-INF/services/" + service.getName());
                while (impl == null && urls.hasMoreElements()) {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), "UTF-8"))) {
                        for (String line; impl == null && (line = in.readLine()) != null; ) {
                            line = line.replaceAll("#.*", "").trim();
                            if (line.isEmpty()) continue;
                            try {
                                Object o = create(Class.forName(line, true, loader));
                                if (service.isInstance(o)) impl = o;
                            } catch (Throwable ignored) {
                                // not built into this app
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return null;
            }
            if (impl == null) return null;
            SERVICES.put(service, impl);
        }
        return service.cast(impl);
    }

    // A singleton's own instance is used (static getInstance/INSTANCE, or a Kotlin companion's instance).
    private static Object create(Class<?> c) throws Exception {
        try {
            return c.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException | NullPointerException ignored) {
        }
        try {
            return c.getField("INSTANCE").get(null);
        } catch (NoSuchFieldException | NullPointerException ignored) {
        }
        try {
            Field companion = c.getField("Companion");
            Object holder = companion.get(null);
            Method m = holder.getClass().getMethod("getInstance");
            return m.invoke(holder);
        } catch (NoSuchFieldException | NoSuchMethodException ignored) {
        }
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
