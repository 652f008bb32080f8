// Stand-in for the platform class kd.bos.dataentity.entity.LocaleString: texts keyed by locale; the current
// value is the zh_CN text, else the first one.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    public static final String DEFAULT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(DEFAULT_LOCALE, value);
    }

    @Override
    public String getLocaleValue() {
        String value = get(DEFAULT_LOCALE);
        return value != null || isEmpty() ? value : values().iterator().next();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
