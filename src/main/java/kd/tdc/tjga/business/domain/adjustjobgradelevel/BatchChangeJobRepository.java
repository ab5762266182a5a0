/*
 * Reads and saves batch job grade adjustment bills of entity tjga_batchjob through one shared
 * static helper. Reads take either a property list or nothing, and both save overloads write
 * through the same helper.
 */
package kd.tdc.tjga.business.domain.adjustjobgradelevel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 批量职级调整单存储层
 */
public class BatchChangeJobRepository {
    private static final HRBaseServiceHelper BATCHJOB_HELPER = new HRBaseServiceHelper("tjga_batchjob");

    /**
     * 无查询字段时整单加载（含分录）
     */
    public static DynamicObject[] queryBatchJob(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return BATCHJOB_HELPER.loadDynamicObjectArray(filters);
        }
        return BATCHJOB_HELPER.query(selectProperties, filters);
    }

    public static void updates(DynamicObject[] batchJobDys) {
        BATCHJOB_HELPER.save(batchJobDys);
    }

    /**
     * The list is copied into an array first, so an empty list reaches the helper as an empty
     * array.
     */
    public static void updates(List<DynamicObject> batchJobDys) {
        BATCHJOB_HELPER.save(batchJobDys.toArray(new DynamicObject[0]));
    }
}
