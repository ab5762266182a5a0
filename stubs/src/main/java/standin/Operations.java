/*
 * Part of the host stand-in: runs operations. "save" checks the fields that the entity's metadata
 * declares "required", stores each record that passes and reports an error for each that does
 * not. Any other operation key runs on the records and reports success. Each call is recorded as
 * a bos_operation record (entity, opkey, pks, variables as JSON).
 */
package standin;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;

public final class Operations {

    private Operations() {
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] records, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject record : records) {
            String missing = "save".equals(opKey) ? missingField(record) : null;
            if (missing != null) {
                result.addErrorInfo(new OperateErrorInfo(record.getPkValue(), String.format("“%s”不能为空。", missing)));
                continue;
            }
            if ("save".equals(opKey)) {
                Store.save(record);
            }
            result.getSuccessPkIds().add(record.getPkValue());
        }
        DynamicObject log = Store.newObject("bos_operation");
        log.set("entity", entity);
        log.set("opkey", opKey);
        log.set("pks", JSON.toJSONString(Arrays.stream(records).map(DynamicObject::getPkValue).toArray()));
        log.set("variables", JSON.toJSONString(option == null ? null : option.getVariables()));
        log.set("success", result.isSuccess());
        Store.save(log);
        return result;
    }

    private static String missingField(DynamicObject record) {
        for (String field : record.getDynamicObjectType().getRequired()) {
            if (Values.isBlank(Values.normalize(record.get(field)))) {
                return field;
            }
        }
        return null;
    }
}
