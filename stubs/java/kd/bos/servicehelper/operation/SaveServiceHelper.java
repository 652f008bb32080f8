// Stand-in for the platform class kd.bos.servicehelper.operation.SaveServiceHelper: saves data objects in the
// stand-in's entity store (host.Store), giving new ones an id.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject entity : dataEntities) {
            Store.save(entity);
        }
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
