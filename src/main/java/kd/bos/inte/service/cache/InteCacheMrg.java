/*
 * A small in-memory string cache, by type and key, whose entries expire after their timeout.
 */
package kd.bos.inte.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class InteCacheMrg {
    private static class Entry {
        private final String value;
        private final long expiresAt;

        private Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Keys join type and key with "/". So type "a/b" with key "c" and type "a" with key "b/c" both
     * use the entry "a/b/c".
     */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    public static String getCache(String type, String key) {
        String cacheKey = type + "/" + key;
        Entry entry = CACHE.get(cacheKey);
        // An expired entry is removed only when it is read, so entries that are never read again
        // stay in the map. remove(cacheKey, entry) removes only that same entry, so a newer put
        // made meanwhile survives.
        if (entry != null && entry.expiresAt < System.currentTimeMillis()) {
            CACHE.remove(cacheKey, entry);
            return null;
        }
        return entry == null ? null : entry.value;
    }

    public static void putCache(String type, String key, String value, long timeout, TimeUnit unit) {
        // Expiry is now plus the timeout in milliseconds, e.g. 5 MINUTES gives now + 300000.
        // Because the read check is strictly less-than, an entry is still returned at exactly
        // expiresAt.
        CACHE.put(type + "/" + key, new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout)));
    }
}
