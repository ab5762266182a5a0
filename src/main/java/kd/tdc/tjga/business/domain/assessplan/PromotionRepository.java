/*
 * Reads and saves promotion lists (tjga_promotion). An empty property list loads whole records.
 */
package kd.tdc.tjga.business.domain.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 晋升名单存储层
 */
public class PromotionRepository {
    /**
     * Shared helper for tjga_promotion; every method of this class reads or writes through it.
     */
    private static final HRBaseServiceHelper PROMOTION_HELPER = new HRBaseServiceHelper("tjga_promotion");

    /**
     * Saves all given promotions in one call and returns nothing, so no keys come back to the
     * caller.
     */
    public static void save(DynamicObject[] promotionDys) {
        PROMOTION_HELPER.save(promotionDys);
    }

    public static DynamicObject[] queryByQFilter(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return PROMOTION_HELPER.loadDynamicObjectArray(filters);
        }
        return PROMOTION_HELPER.query(selectProperties, filters);
    }

    /**
     * The key is a boxed Long, so a null id is handed straight to the helper without a check here.
     */
    public static DynamicObject queryById(String selectProperties, Long id) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return PROMOTION_HELPER.loadSingle(id);
        }
        return PROMOTION_HELPER.queryOne(selectProperties, id);
    }
}
