// Stand-in for the platform class kd.bos.metadata.AbstractMetadata: a form's or entity's design as read by
// MetadataDao (its row of t_meta_formdesign or t_meta_entitydesign, its items and their per-locale names).
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractMetadata {
    private String id;
    private String key;
    private String modelType;
    private String isv;
    private String bizappId;
    private long version;
    private String data;
    private LocaleString name = new LocaleString();

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getModelType() {
        return modelType;
    }

    public String getIsv() {
        return isv;
    }

    public String getBizappId() {
        return bizappId;
    }

    public LocaleString getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }

    /** The design JSON as stored (fdata). */
    public String getData() {
        return data;
    }

    /** The localized names: rows {key, id, name} of the metadata itself and of its items. */
    public List<Object[]> texts() {
        List<Object[]> texts = new ArrayList<>();
        texts.add(new Object[]{key, id, name});
        return texts;
    }
}
