/*
 * Stand-in for the HR platform's history model parameter: the entity and the new version data.
 */
package kd.hr.hbp.common.model.history.param;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HisCreateVersionParam {
    private String entityNumber;
    private DynamicObjectCollection dataList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObjectCollection getDataList() {
        return dataList;
    }

    public void setDataList(DynamicObjectCollection dataList) {
        this.dataList = dataList;
    }
}
