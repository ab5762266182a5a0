/*
 * Reads and writes result approval bills of entity tjga_resultapproval through one shared static
 * helper: by primary key, by bill number, by a key list, a count by key, and a batch save.
 */
package kd.tdc.tjga.business.domain.resultapproval.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 结果报批存储层
 */
public class ResultApprovalEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_resultapproval");

    public DynamicObject querySimpleDynamicObject(Long pkId) {
        return HELPER.loadSingle(pkId);
    }

    public DynamicObject querySimpleDataByBillNo(String billNo) {
        return HELPER.loadDynamicObject(new QFilter("billno", "=", billNo));
    }

    public int count(Long pkId) {
        return HELPER.count(new QFilter[]{new QFilter("id", "=", pkId)});
    }

    public void updateSimpleData(DynamicObject[] dys) {
        HELPER.save(dys);
    }

    public DynamicObject[] queryDynamicObjects(List<Long> pkIds) {
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", pkIds)});
    }
}
