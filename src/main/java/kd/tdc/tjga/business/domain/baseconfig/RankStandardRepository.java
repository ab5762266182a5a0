/*
 * Reads rank standards of entity tjga_rankstandardinfo by key or by filters. In both cases an
 * empty property list loads whole records and any other list queries just those fields.
 */
package kd.tdc.tjga.business.domain.baseconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 职级标准存储层
 */
public class RankStandardRepository {
    private static final HRBaseServiceHelper RANKSTANDARDINFO_HELPER = new HRBaseServiceHelper("tjga_rankstandardinfo");

    /**
     * The key is typed Object, so callers pass whatever key value they hold and it reaches the
     * helper unchanged.
     */
    public static DynamicObject queryRankStandardById(String selectProperties, Object id) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return RANKSTANDARDINFO_HELPER.loadSingle(id);
        }
        return RANKSTANDARDINFO_HELPER.queryOne(selectProperties, id);
    }

    public static DynamicObject[] queryRankStandards(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return RANKSTANDARDINFO_HELPER.loadDynamicObjectArray(filters);
        }
        return RANKSTANDARDINFO_HELPER.query(selectProperties, filters);
    }
}
