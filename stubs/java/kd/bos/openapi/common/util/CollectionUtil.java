// Stand-in for the platform class kd.bos.openapi.common.util.CollectionUtil: null-safe collection checks.
package kd.bos.openapi.common.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
