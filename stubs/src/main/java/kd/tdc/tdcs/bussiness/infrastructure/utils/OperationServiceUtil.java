/*
 * Stand-in for the talent platform's operation helper: runs the operation on the stored records
 * of the given ids (standin.Operations).
 */
package kd.tdc.tdcs.bussiness.infrastructure.utils;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;
import standin.Store;

public class OperationServiceUtil {

    public static OperationResult executeOperate(Object[] pks, String entity, String opKey, OperateOption option) {
        DynamicObject[] records = Arrays.stream(pks).map(pk -> Store.load(entity, pk)).filter(Objects::nonNull).toArray(DynamicObject[]::new);
        return Operations.execute(opKey, entity, records, option);
    }
}
