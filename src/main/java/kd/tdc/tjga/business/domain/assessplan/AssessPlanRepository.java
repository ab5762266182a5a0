/*
 * Reads and saves assessment plans (tjga_assessplan). An empty property list loads whole plans
 * with their entries; otherwise the named properties are queried.
 */
package kd.tdc.tjga.business.domain.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 评定计划存储层
 */
public class AssessPlanRepository {
    /**
     * One helper bound to tjga_assessplan is shared by every method of the class, so all reads and
     * the save go through the same entity.
     */
    private static final HRBaseServiceHelper ASSESSPLAN_HELPER = new HRBaseServiceHelper("tjga_assessplan");

    /**
     * The key is passed through as given; only the property list decides whether the whole plan is
     * loaded or just the named fields are read.
     */
    public static DynamicObject queryAssessPlanById(String selectProperties, Object pk) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return ASSESSPLAN_HELPER.loadSingle(pk);
        }
        return ASSESSPLAN_HELPER.queryOne(selectProperties, pk);
    }

    public static DynamicObject[] queryAssessPlans(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return ASSESSPLAN_HELPER.loadDynamicObjectArray(filters);
        }
        return ASSESSPLAN_HELPER.query(selectProperties, filters);
    }

    /**
     * Saves every plan in the array through the same helper in a single call.
     */
    public static void saveAssessPlanDys(DynamicObject[] assessPlanDys) {
        ASSESSPLAN_HELPER.save(assessPlanDys);
    }
}
