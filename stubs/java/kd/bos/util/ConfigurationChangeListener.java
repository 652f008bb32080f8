// Stand-in for the platform class kd.bos.util.ConfigurationChangeListener: called when a configuration item changes.
package kd.bos.util;

public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
