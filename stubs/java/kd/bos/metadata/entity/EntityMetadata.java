// Stand-in for the platform class kd.bos.metadata.entity.EntityMetadata: an entity design and its items.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
    private List<EntityItem<?>> items = new ArrayList<>();

    public List<EntityItem<?>> getItems() {
        return items;
    }

    @Override
    public List<Object[]> texts() {
        List<Object[]> texts = super.texts();
        for (EntityItem<?> item : items) {
            texts.add(new Object[]{item.getKey(), item.getId(), item.getName()});
        }
        return texts;
    }
}
