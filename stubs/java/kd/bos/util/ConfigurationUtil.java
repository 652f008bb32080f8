// Stand-in for the platform class kd.bos.util.ConfigurationUtil: configuration items are system properties; a change set through setProperty reaches the observers.
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationUtil {
    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Changes a configuration item and tells its observers: the host runner's hook. */
    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
        LISTENERS.getOrDefault(key, List.of()).forEach(listener -> listener.onChange(key, value));
    }
}
