// Stand-in for the platform class kd.bos.form.plugin.utils.LocalCacheUtils: the in-JVM local cache, which
// nothing in the stand-in fills, so there is nothing to remove.
package kd.bos.form.plugin.utils;

public final class LocalCacheUtils {
    private LocalCacheUtils() {
    }

    public static void remove(String key) {
    }
}
