// Stand-in for the platform class kd.bos.dataentity.resource.cache.PromptResourceUtils: a project's prompt words of a locale (T_INT_PromptWordTran_L) as a ResourceBundle.
package kd.bos.dataentity.resource.cache;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PromptResourceUtils {

    /** The bundle of the project's rows for that locale, or null when there are none. */
    public static ResourceBundle getResourceBundle(String projectName, Locale locale) {
        Map<String, String> words = PromptWordCacheNew.words(projectName, locale.toString(), key -> DB.query(DBRoute.basedata,
                "select FResID, FTranslation from T_INT_PromptWordTran_L where FProjectNumber = ? and FLocaleID = ?",
                new Object[]{projectName, key}, rs -> {
                    Map<String, String> rows = new LinkedHashMap<>();
                    while (rs.next()) {
                        rows.put(rs.getString(1), rs.getString(2));
                    }
                    return rows;
                }));
        return words.isEmpty() ? null : new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                return words.get(key);
            }

            @Override
            public Enumeration<String> getKeys() {
                return Collections.enumeration(words.keySet());
            }
        };
    }
}
