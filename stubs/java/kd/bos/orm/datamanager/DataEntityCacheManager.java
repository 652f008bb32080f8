// Stand-in for the platform class kd.bos.orm.datamanager.DataEntityCacheManager: caches an entity's primary keys per filter set until the entity is saved.
package kd.bos.orm.datamanager;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DataEntityCacheManager {
    private static final Map<String, Map<String, Object[]>> PKS = new ConcurrentHashMap<>();
    private final String entity;

    public DataEntityCacheManager(DynamicObjectType type) {
        entity = type.getName().toLowerCase();
    }

    /** The cached keys, or null when these filters have not been cached. */
    public Object[] getCachePks(QFilter[] filters) {
        return PKS.getOrDefault(entity, Map.of()).get(Arrays.toString(filters));
    }

    public void putCachePks(QFilter[] filters, Object[] pks) {
        PKS.computeIfAbsent(entity, key -> new ConcurrentHashMap<>()).put(Arrays.toString(filters), pks);
    }

    /** Drops the cached keys of an entity (of all entities when null); host.Store calls it on every change. */
    public static void removeCache(String entityName) {
        if (entityName == null) {
            PKS.clear();
        } else {
            PKS.remove(entityName.toLowerCase());
        }
    }
}
