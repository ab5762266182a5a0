/*
 * Stand-in for the host platform's operation service: runs an operation on the records of their
 * entity through the stand-in's operations engine (standin.Operations).
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String opKey, DynamicObject[] dataEntities, OperateOption option) {
        String entity = dataEntities.length == 0 ? null : dataEntities[0].getDynamicObjectType().getName();
        return Operations.execute(opKey, entity, dataEntities, option);
    }
}
