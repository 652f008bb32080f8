// Stand-in for the platform class kd.bos.entity.EntityMetadataCache: entity types known by their number.
package kd.bos.entity;

import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }

    public static DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties) {
        return new DynamicObjectType(entityNumber);
    }
}
