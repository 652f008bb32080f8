// Stand-in for the platform class kd.bos.data.BusinessDataReader: loads data objects by primary key from the entity store.
package kd.bos.data;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataReader {

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type, boolean flag) {
        return BusinessDataServiceHelper.loadFromCache(pks, type);
    }
}
