// Stand-in for the platform class kd.bos.dataentity.resource.cache.PromptWordCacheNew: the in-memory cache of prompt words per project and locale.
package kd.bos.dataentity.resource.cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PromptWordCacheNew {
    /** project -> locale -> resource id -> translation */
    private static final Map<String, Map<String, Map<String, String>>> WORDS = new ConcurrentHashMap<>();

    static Map<String, String> words(String project, String locale, Function<String, Map<String, String>> loader) {
        return WORDS.computeIfAbsent(project, key -> new ConcurrentHashMap<>()).computeIfAbsent(locale, loader);
    }

    public boolean removeAll() {
        WORDS.clear();
        return true;
    }

    public void removeProjectKey(Collection<String> projectNumbers) {
        WORDS.keySet().removeAll(projectNumbers);
    }

    /** The stand-in keeps no default language per account, so there is nothing to clear. */
    public static void removeAccountDefaultLang() {
    }
}
