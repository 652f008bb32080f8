// Stand-in for the platform class kd.bos.util.ConfigurationUtil: configuration items are system properties,
// which nothing in the stand-in changes while it runs, so an observer is never called.
package kd.bos.util;

public class ConfigurationUtil {

    public static void observeChange(String key, ConfigurationChangeListener listener) {
    }
}
