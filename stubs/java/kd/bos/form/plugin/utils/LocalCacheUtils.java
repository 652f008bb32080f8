// Stand-in for the platform class kd.bos.form.plugin.utils.LocalCacheUtils: the in-JVM local cache.
package kd.bos.form.plugin.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalCacheUtils {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private LocalCacheUtils() {
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
