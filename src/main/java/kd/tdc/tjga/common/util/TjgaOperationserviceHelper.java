/*
 * Forwards to the platform's OperationServiceHelper.executeOperate so callers can pass the objects
 * first, and returns its OperationResult as it is.
 */
package kd.tdc.tjga.common.util;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 操作服务工具
 */
public class TjgaOperationserviceHelper {

    /**
     * 执行操作（对象在前，与平台的参数顺序不同）
     */
    public static OperationResult executeOperate(DynamicObject[] dys, String opKey, String entityNumber, OperateOption option) {
        // Only the order changes: the platform takes opKey and entityNumber before the objects.
        return OperationServiceHelper.executeOperate(opKey, entityNumber, dys, option);
    }
}
