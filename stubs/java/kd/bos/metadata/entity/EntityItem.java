// Stand-in for the platform class kd.bos.metadata.entity.EntityItem: an item (field) of an entity design.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public abstract class EntityItem<T> {
    private String id;
    private String key;
    private LocaleString name = new LocaleString();

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }
}
