/*
 * Reads, counts, saves and deletes the nomination middle table (tjga_nominationmid). A query with
 * a row limit returns the rows ordered by id, so callers can page with "id > last id".
 */
package kd.tdc.tjga.business.domain.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 提名中间表存储层
 */
public class NominationMidRepository {
    private static final HRBaseServiceHelper NOMINATION_MID_HELPER = new HRBaseServiceHelper("tjga_nominationmid");

    public static Object[] save(DynamicObjectCollection nominationMidDys) {
        return NOMINATION_MID_HELPER.save(nominationMidDys);
    }

    public static Object[] save(DynamicObject[] nominationMidDys) {
        return NOMINATION_MID_HELPER.save(nominationMidDys);
    }

    public static DynamicObject[] queryNominationMids(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return NOMINATION_MID_HELPER.loadDynamicObjectArray(filters);
        }
        return NOMINATION_MID_HELPER.query(selectProperties, filters);
    }

    public static DynamicObject[] queryNominationMids(String selectProperties, QFilter[] filters, int count) {
        return NOMINATION_MID_HELPER.query(selectProperties, filters, "id asc", count);
    }

    public static int count(QFilter[] filters) {
        return NOMINATION_MID_HELPER.count(filters);
    }

    public static int delete(QFilter[] filters) {
        return NOMINATION_MID_HELPER.deleteByFilter(filters);
    }
}
