// Stand-in for the platform class kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation ("save") on data objects in the entity store.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new UnsupportedOperationException(operationKey);
        }
        for (DynamicObject entity : dataEntities) {
            Store.save(entity);
        }
        return new OperationResult();
    }
}
