// Stand-in for the platform class kd.bos.util.CollectionUtils: null-safe collection checks.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }
}
