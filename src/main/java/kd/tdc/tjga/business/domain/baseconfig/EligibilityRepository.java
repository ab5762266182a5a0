/*
 * Reads eligibility conditions of entity tjga_eligibility, singly or in bulk, and flattens their
 * eligibilityentry rows into one array. An empty property list loads whole records, otherwise only
 * the listed fields are queried.
 */
package kd.tdc.tjga.business.domain.baseconfig;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 资格条件存储层
 */
public class EligibilityRepository {
    private static final HRBaseServiceHelper ELIGIBILITY_HELPER = new HRBaseServiceHelper("tjga_eligibility");

    public static DynamicObject queryEligibility(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return ELIGIBILITY_HELPER.loadDynamicObject(filters);
        }
        return ELIGIBILITY_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * Both branches receive the same filters; only the projection differs.
     */
    public static DynamicObject[] queryEligibilitys(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return ELIGIBILITY_HELPER.loadDynamicObjectArray(filters);
        }
        return ELIGIBILITY_HELPER.query(selectProperties, filters);
    }

    /**
     * 资格条件分录行：符合条件的资格条件的 eligibilityentry 行
     */
    public static DynamicObject[] queryEligibilityEntrys(String selectProperties, QFilter[] filters) {
        // Rows keep the order of their parents, each parent's rows in collection order; when no
        // condition matches, the result is an empty array.
        return Arrays.stream(queryEligibilitys(selectProperties, filters))
                .flatMap(eligibility -> eligibility.getDynamicObjectCollection("eligibilityentry").stream())
                .toArray(DynamicObject[]::new);
    }
}
