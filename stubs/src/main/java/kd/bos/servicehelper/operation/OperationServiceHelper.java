/*
 * Stand-in for the host platform's operation service: runs the operation on the given records
 * (standin.Operations).
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] records, OperateOption option) {
        return Operations.execute(opKey, entity, records, option);
    }
}
