// Stand-in for the platform class kd.bos.metadata.lang.LangWriter: fills the locale values of a metadata's
// names; each name filled from the source language is reported as "itemId.Name" in the output list.
package kd.bos.metadata.lang;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;

public class LangWriter {
    private final AbstractMetadata meta;
    private final List<Object> filled;

    public LangWriter(Class<? extends AbstractMetadata> binder, AbstractMetadata meta, List<Object> filled) {
        this.meta = meta;
        this.filled = filled;
    }

    public void setLoaceValue(List<String> langs) {
        for (Object[] text : meta.texts()) {
            for (String lang : langs) {
                ((LocaleString) text[2]).putIfAbsent(lang, null);
            }
        }
    }

    public void setNullLoaceValue(String lang, String sourceLang) {
        for (Object[] text : meta.texts()) {
            LocaleString name = (LocaleString) text[2];
            String value = name.get(lang);
            if ((value == null || value.trim().isEmpty()) && name.get(sourceLang) != null) {
                name.put(lang, name.get(sourceLang));
                filled.add(text[1] + ".Name");
            }
        }
    }
}
