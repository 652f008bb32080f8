/*
 * In-memory cache of a format plan's formats by subcategory, as read from T_INT_FORMATLOCALE.
 */
package kd.bos.inte.service.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormatCache {
    private static final Map<Long, Map<String, List<String>>> FORMATS = new ConcurrentHashMap<>();

    public static Map<String, List<String>> getFormatByPlanId(Long planId) {
        return FORMATS.get(planId);
    }

    public static void putFormatByPlanId(Long planId, Map<String, List<String>> format) {
        FORMATS.put(planId, format);
    }
}
