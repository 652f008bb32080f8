// Stand-in for the platform class kd.bos.metadata.dao.MetadataWriter: turns read metadata into its stored
// form, the design plus one text meta per locale that has names.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;

public class MetadataWriter {
    private final String modelType;

    public MetadataWriter(String modelType) {
        this.modelType = modelType;
    }

    public List<AbstractDesignMeta> convertToDesignMeta(AbstractMetadata meta) {
        boolean entity = meta instanceof EntityMetadata;
        List<AbstractDesignMeta> metas = new ArrayList<>();
        metas.add((entity ? new DesignEntityMeta() : new DesignFormMeta()).init(meta, modelType, null, meta.getData(), null));
        // locale -> {texts by item key, texts by "itemId.Name"}
        Map<String, JSONObject[]> locales = new TreeMap<>();
        for (Object[] text : meta.texts()) {
            for (Map.Entry<String, String> value : ((LocaleString) text[2]).entrySet()) {
                if (text[0] != null && value.getValue() != null) {
                    JSONObject[] texts = locales.computeIfAbsent(value.getKey(), k -> new JSONObject[]{new JSONObject(true), new JSONObject(true)});
                    texts[0].put((String) text[0], value.getValue());
                    texts[1].put(text[1] + ".Name", value.getValue());
                }
            }
        }
        locales.forEach((locale, texts) -> metas.add((entity ? new DesignEntityMetaL() : new DesignFormMetaL())
                .init(meta, modelType, locale, texts[0].toJSONString(), texts[1].toJSONString())));
        return metas;
    }
}
