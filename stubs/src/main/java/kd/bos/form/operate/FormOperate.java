/*
 * Stand-in for the host platform's form operation: its key, entity, selected list rows and option.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate {
    private final String entityId;
    private final String operateKey;
    private final ListSelectedRowCollection listSelectedData;
    private final OperateOption option = OperateOption.create();

    public FormOperate(String entityId, String operateKey, ListSelectedRowCollection listSelectedData) {
        this.entityId = entityId;
        this.operateKey = operateKey;
        this.listSelectedData = listSelectedData;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public OperateOption getOption() {
        return option;
    }
}
